/*
 * Lets the user configure a floating action button action for a plug-in host, then packs the
 * entered icon, color, command and side into a result bundle when the activity closes. onCreate
 * reads the theme and purchase state from preferences, asks for overlay permission when it is
 * missing, and refills the fields from a previously saved bundle. The allowed flag is cleared by
 * the permission, purchase and update paths, and finish() uses it to decide whether a result is
 * returned. Variable picking goes through a context menu whose target field is chosen by
 * variableField. Icon, advanced and permission choices come back through onActivityResult, keyed
 * by the request codes.
 */
package com.yourcompany.yoursetting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.TaskerPlugin;
import com.yourcompany.yoursetting.bundle.BundleScrubber;
import com.yourcompany.yoursetting.bundle.PluginBundleManager;

/**
 * This is the "edit" activity for the FAB plug-in.
 */
public final class FABDialogEditActivity extends AbstractPluginActivity
{
    /**
     * Request code for AdvancedSectionActivity; onActivityResult copies the returned separator and
     * divider color into the fields below.
     */
    private static final int REQ_CODE_ADVANCED=80;
    public EditText iconText;
    /**
     * Label of the field that the next variable menu pick appends to. The getSVariables handlers
     * set it and the menu listener reads it; the empty starting value falls to the default branch,
     * sheetTitleText.
     */
    private String variableField="";
    /**
     * Request code for the multi-icon manager; a RESULT_OK reply replaces the text of iconText.
     */
    private static final int REQ_CODE_MANAGE_ICONS=8;
    /**
     * Request code for the single-item picker; a RESULT_OK reply writes its URI into message_icon.
     */
    private static final int REQ_CODE_SINGLE=880;
    /**
     * Request code for the system overlay screen; on return, the permission is checked again,
     * whatever the result code.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE=88;
    public SharedPreferences settings;
    /**
     * Read from the preference file named "settings" in lower case, where checkForPurchasedApp
     * looks for the IAP AUTHORIZED flag; the theme flag is read from "Settings".
     */
    public SharedPreferences registerCheck;
    /**
     * Sent to the icon manager and the advanced screen, and replaced by the value the advanced
     * screen returns.
     */
    public String separator = ",";
    public String hint = "Not Set";
    /**
     * While true, finish() builds and sets a result for the host. The overlay denial, the update
     * prompt and the unlock button clear it so that the activity closes without one.
     */
    private boolean allowed = true;
    /**
     * Set to 2 by addSingleTwo and otherwise left at 0. onActivityResult handles only 0 and 2, and
     * both send the picked URI to message_icon.
     */
    private int selector = 0;
    /**
     * Set by checkForPurchasedApp in onCreate; decides whether the color field opens the color
     * picker or the purchase dialog.
     */
    private boolean pro = false;
    public EditText textColor;
    public String dividerColor = "Not Set";
    public String fieldColor = "Not Set";
    /**
     * Dark alert theme unless activateTheme switches it to light. The permission and purchase
     * dialogs use it; the color picker builder is created without it.
     */
    private int dialogTheme = R.style.Theme_AppCompat_Dialog_Alert_Dark;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        registerCheck = getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lightTheme = settings.getBoolean("light", false);
        // The theme has to be set before super.onCreate and setContentView so that the layout
        // inflates with it.
        activateTheme(lightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabdialog_edit);
        final Intent intent = getIntent();
        // Extras are scrubbed before anything is read from the intent.
        BundleScrubber.scrub(intent);
        // Must run after setContentView, because it looks up the update banner and the side seek
        // bar in the layout.
        checkForPurchasedApp();
        // The overlay prompt appears on API level 23 and later. It cannot be cancelled, so the
        // user either goes to the system overlay screen or leaves the dialog open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this, dialogTheme).setTitle("App Drawing Permission Needed")
                    .setMessage("Please enable drawing over apps so that the snackbar can be shown").setCancelable(false)
                    .setPositiveButton("LETS GO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            // The reply arrives in onActivityResult under
                            // OVERLAY_PERMISSION_REQ_CODE, where the permission is checked once
                            // more.
                            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                        }
                    }).show();
        }
        // The saved settings bundle sent by the host; it is absent when a new action is being
        // created.
        final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        iconText = (EditText) findViewById(R.id.tColor);
        // Buyers get the color picker on the color field. Everyone else gets a touch handler that
        // shows the purchase dialog instead.
        if (pro) {
            setColorPickerOn(iconText);
        } else {
            iconText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    // Only ACTION_DOWN is consumed, returning true, so that the field does not
                    // take focus from that touch; other events return false and pass on.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        needsPurchaseDialog();
                        result = true;
                    }
                    return result;
                }
            });
        }
        // The fields are filled only on first creation. After a restore, savedInstanceState is
        // non-null and the views keep the user's unsaved edits.
        if (savedInstanceState == null && PluginBundleManager.isBundleValid(localeBundle))
        {
            // Missing keys fall back to "Not Set" for icon and color, an empty command and side 0,
            // which becomes the seek bar position.
            final String tIconS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TICON, "Not Set");
            final String tColor = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TCOLOR, "Not Set");
            final String commandS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_COMMAND, "");
            final int side = localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_SIDE, 0);

            ((EditText) findViewById(R.id.message_icon)).setText(tIconS);
            ((EditText) findViewById(R.id.tColor)).setText(tColor);
            ((EditText) findViewById(R.id.sheetCommand)).setText(commandS);
            ((SeekBar) findViewById(R.id.side_picker_bar)).setProgress(side);
        }

    }

    @Override
    public void finish() {
        // There are three paths: a cancel closes with no result, allowed builds and sets one, and
        // a cleared allowed closes without this method setting any result.
        if (isCanceled())
        {
            super.finish();
            return;
        }
        else if (allowed){
        String message = ((EditText) findViewById(R.id.message_icon)).getText().toString();
        String tColor = ((EditText) findViewById(R.id.tColor)).getText().toString();
        String command = ((EditText) findViewById(R.id.sheetCommand)).getText().toString();
            int side=((SeekBar)findViewById(R.id.side_picker_bar)).getProgress();

        // Empty fields get defaults, so the bundle never carries an empty message, color or
        // command. For example, an empty command becomes "Item 1 Pressed" and the blurb reads
        // "Command: Item 1 Pressed".
        if (message.length()<=0||command.length()<=0||tColor.length()<=0) {
            if (message.length()<=0) {
                message = "Not Set";
            }
            if (command.length()<=0) {
                command = "Item 1 Pressed";
            }
            if (tColor.length()<=0) {
                tColor = "Not Set";
            }
        }
        final Intent resultIntent = new Intent();
        // The message text is passed twice, once for each of the first two text parameters. The
        // seek bar position is saved as the side.
        final Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(),
                "FAB",
                message,
                message,
                tColor,
                "",
                "",
                "",
                "",
                command,
                "",
                "",
                side,
                "",
                "",
                "",
                "");
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
        // The blurb is built from the command alone; message and button are passed as empty
        // strings.
        final String blurb = generateBlurb(getApplicationContext(),
                "",
                "",
                command);
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);

        // Tell the host which Tasker variables this plug-in may produce
        if (TaskerPlugin.hostSupportsRelevantVariables(getIntent().getExtras()))
        {
            // Advertises the fab_notes string as a variable name that this action can set in the
            // host.
            TaskerPlugin.addRelevantVariableList(resultIntent, new String[]
            {
                    getString(R.string.fab_notes)
            });
        }

        // if On Fire Variable Replacement is supported, then set the intent to perform variable replacement upon load
         if (TaskerPlugin.Setting.hostSupportsOnFireVariableReplacement(this))
        {
            // The host replaces variable references inside the values of these keys each time the
            // action fires.
            TaskerPlugin.Setting.setVariableReplaceKeys(resultBundle, new String[]
            {
                    PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_ITEMS,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_COLOR,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_COMMAND,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_BCOLOR,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_COMMAND,
                    PluginBundleManager.BUNDLE_EXTRA_STRING_TCOLOR
            });
        }
            if(TaskerPlugin.Setting.hostSupportsSynchronousExecution(getIntent().getExtras())) {
                // Asks the host to wait up to 100000 ms, which is 100 seconds, for this action to
                // finish.
                TaskerPlugin.Setting.requestTimeoutMS(resultIntent, 100000);
            }
        // The result has to be set before super.finish so that the host receives the bundle and
        // blurb.
        setResult(RESULT_OK, resultIntent);

        }
        super.finish();
    }

    /**
     * @param context Application context.
     * @return A blurb for the plug-in.
     */
    /* package */
    static String generateBlurb(final Context context, final String message, final String button, final String command)
    {
        // The largest blurb length the host allows, read from an integer resource.
        final int maxBlurbLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

        final String summary = "Command: " + command;

        if (summary.length() > maxBlurbLength)
        {
            // Longer summaries are cut to the limit. With a limit of 10, "Command: go now" (15
            // characters) becomes "Command: g".
            return summary.substring(0, maxBlurbLength);
        }

        return summary;
    }

    //Context Menu for Variables

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);


        // When the host offers no variable list, the menu has this header and no items added here.
        menu.setHeaderTitle("Tasker Variable Select");


        // List the variables offered by the host
        if (TaskerPlugin.hostSupportsRelevantVariables(getIntent().getExtras()))
        {
            // Each variable name gets its list index as both item id and order, so the menu keeps
            // the host's order.
            String[] passedNames = TaskerPlugin.getRelevantVariableList(getIntent().getExtras());
            for (int i = 0; i < passedNames.length; i++) {
                menu.add(Menu.NONE, i, i, passedNames[i]);

            }
        }

        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem selected) {
                // The context item handler runs first, and then the chosen variable name is
                // appended to the field picked by variableField.
                onContextItemSelected(selected);
                EditText et;

                switch (variableField) {
                    case "Message":
                        et = (EditText) findViewById(R.id.sheetTitleText);
                        break;
                    case "Button":
                        et = (EditText) findViewById(R.id.sheetItems);
                        break;
                    case "Button Color":
                        et = (EditText) findViewById(R.id.sheetItemColor);
                        break;
                    case "Command":
                        et = (EditText) findViewById(R.id.sheetCommand);
                        break;
                    case "Background Color":
                        et = (EditText) findViewById(R.id.sheetBackground);
                        break;
                    case "FAB Color":
                        et = (EditText) findViewById(R.id.tColor);
                        break;
                    case "FAB Command":
                        et = (EditText) findViewById(R.id.sheetCommand);
                        break;
                    // Any variableField value not listed here appends to sheetTitleText.
                    default:
                        et = (EditText) findViewById(R.id.sheetTitleText);
                        break;
                }
                // The variable name is appended to whatever the field holds. For example, "Hi "
                // plus the title "%var" becomes "Hi %var".
                String currentText = et.getText() + selected.getTitle().toString();
                et.setText(currentText);
                return true;
            }
        };

        // The same listener goes on every item in the menu, including any the superclass added.
        int size = menu.size();
        for (int i = 0; i < size; i++)
            menu.getItem(i).setOnMenuItemClickListener(listener);
    }
    //Activity Result Handler
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Each result is routed by request code. A RESULT_OK reply is expected to carry data,
         // because the intent is read without a null check.
         switch (requestCode){
             case REQ_CODE_MANAGE_ICONS:
                 if (resultCode == RESULT_OK){
                     iconText.setText(data.getStringExtra("FULL_ICON_STRING"));
                 }
                 break;
             case REQ_CODE_SINGLE:
                 if (resultCode == RESULT_OK){
                     String uri = data.getStringExtra("URI");
                     // Selectors 0 and 2 both write message_icon, so the two single-item buttons
                     // currently fill the same field.
                     if (selector==0){
                     ((EditText) findViewById(R.id.message_icon)).setText(uri);

                     }
                     else if(selector==2){
                         ((EditText) findViewById(R.id.message_icon)).setText(uri);
                     }
                 }

                 break;
            case OVERLAY_PERMISSION_REQ_CODE:
                // If the user comes back, with whatever result code, and overlay drawing is still
                // not allowed, allowed is cleared so that finish() closes without setting a result
                // for the host.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this,"This action will not work without permission",Toast.LENGTH_SHORT).show();
                    // Cleared before finish() so that no result bundle is set for the host.
                    allowed = false;
                    finish();
                }
                break;
            case REQ_CODE_ADVANCED:
                if (resultCode == RESULT_OK){
                    // getStringExtra returns null for a missing extra, so a reply without these
                    // keys sets both fields to null.
                    separator = data.getStringExtra("NEW_SEPARATOR");
                    dividerColor = data.getStringExtra("DIVIDER_COLOR");
                }
        }
    }

    //Advanced Option Manager
    public void advancedSection(View view){
        // The current separator, hint, divider and field colors are sent so the advanced screen
        // starts from them. Only the separator and divider color are read back.
        Intent intent = new Intent(this,AdvancedSectionActivity.class);
        intent.putExtra("separator",separator);
        intent.putExtra("hintText",hint);
        intent.putExtra("dividerColor",dividerColor);
        intent.putExtra("fieldColor",fieldColor);
        startActivityForResult(intent,REQ_CODE_ADVANCED);
    }

    //Open the variable menu for a field
    public void getSVariablesM(View view) {
        // The view has to be registered before openContextMenu, or onCreateContextMenu is not
        // called for it.
        registerForContextMenu(view);
        openContextMenu(view);
        // The menu click arrives later through user input, so variableField is already set by the
        // time the listener reads it.
        variableField = "Message";
    }

    /**
     * Same pattern as getSVariablesM; picks are appended to sheetItems.
     */
    public void getSVariablesBu(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "Button";
    }

    /**
     * Same pattern; picks are appended to sheetItemColor.
     */
    public void getSVariablesCo(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "Button Color";
    }

    /**
     * Same pattern; picks are appended to sheetCommand.
     */
    public void getSVariablesC(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "Command";
    }

    /**
     * Same pattern; picks are appended to sheetBackground.
     */
    public void getSVariablesB(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "Background Color";
    }

    /**
     * Same pattern; picks are appended to tColor, the FAB color field.
     */
    public void getSVariablesFB(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "FAB Color";
    }

    /**
     * Same pattern; like "Command", this label appends to sheetCommand.
     */
    public void getSVariablesFC(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        variableField = "FAB Command";
    }

    public void addIcon(View view){
        // The current icon text and separator are passed so the manager can show the icons already
        // chosen; the edited list comes back as FULL_ICON_STRING.
        String message = iconText.getText().toString();
        Intent intent = new Intent(this,IconManagerActivity.class);
        intent.putExtra("ICONS_SELECTED",message);
        intent.putExtra("SEPARATOR",separator);
        startActivityForResult(intent,REQ_CODE_MANAGE_ICONS);
    }

    public void addSingle(View view){
        // Leaves selector unchanged, so after addSingleTwo has run, this button also reports as
        // selector 2.
        Intent intent = new Intent(this, IconManagerActivity.class);
        intent.setAction("SINGLE ITEM");
        startActivityForResult(intent,REQ_CODE_SINGLE);
    }
    public void addSingleTwo(View view){
        Intent intent = new Intent(this, IconManagerActivity.class);
        intent.setAction("SINGLE ITEM");
        startActivityForResult(intent,REQ_CODE_SINGLE);
        // Set after starting the picker, which is still in time because the result is delivered
        // later in onActivityResult.
        selector = 2;
    }

    //Update Activity
    public void updatePrompt(View view){
        // Opens the main screen with the BUY IAP action, then clears allowed so that finish()
        // returns no result to the host.
        Intent intent = new Intent(this,MainActivity.class);
        intent.setAction("BUY IAP");
        startActivity(intent);
        allowed = false;
        finish();
    }

    //Purchase Handling
    public void checkForPurchasedApp(){
        // A missing flag counts as not purchased. When it is present, the update banner is hidden
        // and pro is set.
        if(registerCheck.getBoolean("IAP AUTHORIZED", false)){
            findViewById(R.id.update_banner).setVisibility(View.GONE);
            pro = true;
        }
        else{
            pro = false;
            SeekBar sidePicker = (SeekBar)findViewById(R.id.side_picker_bar);
            // The side seek bar gets a click listener whose body is empty.
            sidePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void needsPurchaseDialog(){
        // Not cancelable, so the user has to pick one of the two buttons.
        new AlertDialog.Builder(this,dialogTheme)
                .setTitle("No In App Purchase Found")
                .setMessage("This action requires one of the in app purchases for use")
                .setPositiveButton("UNLOCK FEATURES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cleared before finish() so the host gets no result. CLEAR_TOP and
                        // NEW_TASK then open the main screen on its purchase action.
                        allowed = false;
                        finish();
                        Intent intent = new Intent(FABDialogEditActivity.this,MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("BUY IAP");
                        startActivity(intent);
                    }
                })
                .setNegativeButton("NOT INTERESTED", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    //ColorBox Functions
    public int getColor(Context context, int id) {
        // From API 23 onward the color is read through ContextCompat, and before that through
        // Resources.getColor.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public void setColorPickerOn(final EditText textColor){
        // The picker opens each time the field gains focus. Select copies the hex label into the
        // field, and Cancel leaves the field as it is.
        textColor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog.Builder colorPicker = new AlertDialog.Builder(FABDialogEditActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A fresh color picker layout is inflated each time focus arrives, so the bars
                    // start from the layout's initial progress values.
                    final View layout = inflater.inflate(R.layout.color_picker, (ViewGroup) findViewById(R.id.color_picker_root_element));
                    colorPicker.setView(layout).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            TextView hex = (TextView) layout.findViewById(R.id.hex_val);
                            String hexVal = hex.getText().toString();
                            textColor.setText(hexVal);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    colorPicker.create();
                    final TextView tv = (TextView) layout.findViewById(R.id.textView);
                    final TextView redText = (TextView) layout.findViewById(R.id.redToolTip);
                    final TextView greenText = (TextView) layout.findViewById(R.id.greenToolTip);
                    final TextView blueText = (TextView) layout.findViewById(R.id.blueToolTip);
                    final TextView hexText = (TextView) layout.findViewById(R.id.hex_val);
                    final SeekBar red = (SeekBar) layout.findViewById(R.id.red);
                    final SeekBar green = (SeekBar) layout.findViewById(R.id.green);
                    final SeekBar blue = (SeekBar) layout.findViewById(R.id.blue);

                    // API 23 and later load the bar drawables through ContextCompat, and older
                    // versions through Resources.getDrawable.
                    final int version = Build.VERSION.SDK_INT;
                    //Seekbar color setup start
                    if (version >= Build.VERSION_CODES.M) {
                        red.setProgressDrawable(ContextCompat.getDrawable(FABDialogEditActivity.this, R.drawable.seek_bar_red));
                        green.setProgressDrawable(ContextCompat.getDrawable(FABDialogEditActivity.this, R.drawable.seek_bar_green));
                        blue.setProgressDrawable(ContextCompat.getDrawable(FABDialogEditActivity.this, R.drawable.seek_bar_blue));
                    } else {
                        red.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_red));
                        green.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_green));
                        blue.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_blue));
                    }
                    // mutate() gives each thumb its own drawable state, so tinting one thumb does
                    // not recolor others that share the same drawable.
                    red.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(FABDialogEditActivity.this, R.color.color_red), PorterDuff.Mode.SRC_IN));
                    blue.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(FABDialogEditActivity.this, R.color.color_blue), PorterDuff.Mode.SRC_IN));
                    green.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(FABDialogEditActivity.this, R.color.color_green), PorterDuff.Mode.SRC_IN));


                    //Seekbar color setup end

                    //Seekbar Text Positioning start
                    Integer r = red.getProgress();
                    Integer g = green.getProgress();
                    Integer b = blue.getProgress();
                    // Label offset is progress times whole pixels per step, using integer
                    // division. With a width of 510 and a max of 255 that is 2 px per step, so
                    // progress 100 gives 200 px; a width below max gives 0.
                    int redVal = r * (red.getWidth() / red.getMax());
                    int greenVal = g * (green.getWidth() / green.getMax());
                    int blueVal = b * (blue.getWidth() / blue.getMax());

                    redText.setText("" + r);
                    redText.setX(red.getX() + redVal + red.getThumbOffset());

                    greenText.setText("" + g);
                    greenText.setX(green.getX() + greenVal + green.getThumbOffset());

                    blueText.setText("" + b);
                    blueText.setX(blue.getX() + blueVal + blue.getThumbOffset());

                    tv.setBackgroundColor(Color.rgb(r, g, b));

                    // Each channel becomes two lowercase hex digits. For example, r=255, g=128,
                    // b=0 gives "#ff8000".
                    hexText.setText(String.format("#%02x%02x%02x", r, g, b));
                    colorPicker.show();
                    //Seekbar Text positioning end

                    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // All three bars are read on each change, so the swatch and hex label
                            // show the combined color and not just the bar that moved.
                            Integer r = red.getProgress();
                            Integer g = green.getProgress();
                            Integer b = blue.getProgress();
                            int newVal = progress * (seekBar.getWidth() / seekBar.getMax());
                            Paint measure = new Paint();

                            switch (seekBar.getId()) {
                                case R.id.red:
                                    redText.setText("" + progress);
                                    // The label is placed left of the thumb center by 1.2 times
                                    // its text width, measured with a default Paint.
                                    redText.setX(seekBar.getThumb().getBounds().centerX() - (measure.measureText(redText.getText().toString()) * 1.2f));
                                    break;
                                case R.id.green:
                                    greenText.setText("" + progress);
                                    greenText.setX(seekBar.getThumb().getBounds().centerX() - (measure.measureText(greenText.getText().toString()) * 1.2f));
                                    break;
                                case R.id.blue:
                                    blueText.setText("" + progress);
                                    blueText.setX(seekBar.getThumb().getBounds().centerX() - (measure.measureText(blueText.getText().toString()) * 1.2f));
                                    break;
                            }
                            hexText.setText(String.format("#%02x%02x%02x", r, g, b));
                            tv.setBackgroundColor(Color.rgb(r, g, b));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {}
                    };

                    //Attach the listener to all three seek bars
                    red.setOnSeekBarChangeListener(seekBarListener);
                    green.setOnSeekBarChangeListener(seekBarListener);
                    blue.setOnSeekBarChangeListener(seekBarListener);

                }
            }

        });
    }

    public void activateTheme(boolean light) {
        // Only the light case changes anything; otherwise the activity keeps its declared theme
        // and dialogs stay on the dark alert theme.
        if (light){
            this.setTheme(R.style.Theme_AppCompat_Light_Material);
            dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert_Material;
        }
    }
}
