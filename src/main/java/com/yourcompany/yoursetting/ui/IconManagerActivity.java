/*
 * Edits an ordered list of icon strings (resource URIs, content URIs or package names) and returns
 * them joined into one string. In list mode onCreate splits the ICONS_SELECTED extra on SEPARATOR
 * into rows; each row keeps its string as its view tag and can be reordered by dragging, replaced
 * or deleted through a long-press action mode, and new rows are appended. Adding and replacing
 * share one path: a source chooser gives an index, getSelectedItem starts a picker under a request
 * code, and onActivityResult turns the result into a string and passes it to createItem to append
 * or to editImage to replace the row tagged editedTag. In single mode, started with the action
 * "SINGLE ITEM", no rows are built; the first replacement result is returned as the "URI" extra
 * and the activity finishes. The menu's home and done items return the visible rows' tags, joined
 * by createFinalIconString, as FULL_ICON_STRING.
 */
package com.yourcompany.yoursetting.ui;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yourcompany.yoursetting.ListAdapter;
import com.yourcompany.yoursetting.MainInfo;
import com.yourcompany.yoursetting.PopupActivity;
import com.yourcompany.yoursetting.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IconManagerActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult routes on. 8, 888, 800 and 88 append a new row; 80, 808,
     * 880 and 26 replace the row tagged editedTag, or return the value in single mode. 44 and 880
     * also come back through onRequestPermissionsResult for the contacts permission.
     */
    private static final int REQ_CODE_MENU = 35;
    private static final int REQ_CODE_ICON_SELECT = 8;
    private static final int REQ_CODE_LOCAL_MEDIA_SELECT = 888;
    private static final int REQ_CODE_CONTACT_SELECT = 800;
    private static final int REQ_CODE_APPICON_SELECT = 88;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 44;
    private static final int REQ_CODE_EDIT_SELECT = 80;
    private static final int REQ_CODE_EDIT_LOCAL_MEDIA = 808;
    private static final int REQ_CODE_EDIT_CONTACT = 880;
    private static final int REQ_CODE_EDIT_APP_ICON = 26;
    /**
     * One row per icon, in output order; each row's tag is the string that createFinalIconString
     * emits.
     */
    public LinearLayout fillView;
    private FloatingActionButton fab;
    public CoordinatorLayout main;
    /**
     * Set only by the "SINGLE ITEM" action; then edit-path results end the activity instead of
     * changing a row.
     */
    private boolean single = false;
    /**
     * Tag of the row being replaced. It must be set before the chooser opens, because the picker
     * result arrives later and editImage finds the row by this value.
     */
    private String editedTag = "";
    /**
     * Overwritten in list mode by the SEPARATOR extra; used both for splitting the input and
     * joining the output.
     */
    private String separator = ",";
    /**
     * Row last long-pressed; the action mode callback edits, deletes and un-highlights this view.
     */
    public View newEditableView;
    /**
     * True while the popup chooser was opened for a replacement, so its REQ_CODE_MENU result is
     * shifted by 5 into getSelectedItem's edit cases; cleared after every menu result.
     */
    private boolean edited = false;
    /**
     * Restored on a row when its action mode ends; activateTheme swaps it for the light theme.
     */
    private String backgroundColor = "#FF303030";
    private int dialogTheme = R.style.Theme_AppCompat_Dialog_Alert_Dark;
    public SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // "light" defaults to false, which keeps the dark theme and dialog style.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean light = settings.getBoolean("light", false);
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        activateTheme(light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        if(getSupportActionBar() != null)getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // In single mode the source chooser opens at once with edit indices. Because single is
        // already true, createEditList takes its dialog branch, so the passed view is not used for
        // a transition.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("SINGLE ITEM")){
            single = true;
            createEditList(fab);
        }else {
            main = (CoordinatorLayout) findViewById(R.id.mainImageEditor);
            fillView = (LinearLayout) findViewById(R.id.fillLayout);
            fab = (FloatingActionButton) findViewById(R.id.managerFab);
            Intent intent = getIntent();
            String icons = intent.getStringExtra("ICONS_SELECTED");
            // createTheViews splits on this value as literal text, just as createFinalIconString
            // joins with it.
            separator = intent.getStringExtra("SEPARATOR");
            // An empty string or "Not Set" builds no rows.
            createTheViews(icons);
            // Registers the list-level drag listener that makes a dragged row visible again when
            // the drag ends anywhere.
            setupMainFillView(fillView);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_iconmanager,menu);
        return true;
    }

    /**
     * Home and done both return the joined string with RESULT_OK; cancel returns RESULT_CANCELED
     * with no extras. Clear all removes every row at once, including rows hidden while a delete
     * snackbar is pending, with no undo. mainApp opens MainActivity without finishing this one.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                Intent backIntent = new Intent();
                backIntent.putExtra("FULL_ICON_STRING",createFinalIconString());
                setResult(RESULT_OK,backIntent);
                finish();
                break;
            case R.id.advancedDone:
                Intent i = new Intent();
                i.putExtra("FULL_ICON_STRING", createFinalIconString());
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.iconmanageCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.clearAll:
                fillView.removeAllViews();
                break;
            case R.id.mainApp:
                Intent mainAppIntent = new Intent(this,MainActivity.class);
                startActivity(mainAppIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
            case REQ_CODE_EDIT_CONTACT:
                // On grant this opens the contact picker for the path that asked: the add entry
                // asks with MY_PERMISSIONS_REQUEST_READ_CONTACTS, the edit entry with
                // REQ_CODE_EDIT_CONTACT.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    Intent getContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    // The same picker is opened as in getSelectedItem, with the request code that
                    // decides whether the photo is appended or replaces the edited row.
                    startActivityForResult(getContactIntent,requestCode == REQ_CODE_EDIT_CONTACT ? REQ_CODE_EDIT_CONTACT : REQ_CODE_CONTACT_SELECT);
                }else {
                    // On denial nothing opens; the user has to pick the contacts source again.
                    Log.e("Permsion Request: ", "Permission for app denied");
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add codes append via createItem. Edit codes either return the value as "URI" and finish
        // (single mode) or replace the row tagged editedTag. Results other than RESULT_OK are
        // ignored, except that the menu case still clears edited.
        switch (requestCode){
            case REQ_CODE_ICON_SELECT:
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    Uri imgUri = Uri.parse("android.resource://" + uri.getHost() + "/" + data.getExtras().getInt("net.dinglisch.android.ipack.extras.ICON_ID"));
                    createItem(imgUri.toString());
                }
                break;
            case REQ_CODE_LOCAL_MEDIA_SELECT:
                if(resultCode == RESULT_OK){
                    createItem(data.getData().toString());
                }
                break;
            case REQ_CODE_CONTACT_SELECT:
                if(resultCode == RESULT_OK){
                    //noinspection ConstantConditions
                    Uri photoUri = Uri.withAppendedPath(data.getData(), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    createItem(photoUri.toString());
                }
                break;
            case REQ_CODE_APPICON_SELECT:
                if(resultCode == RESULT_OK){
                    // The selector returns its choice in ICON_SELECTED; if it is a package name,
                    // row rendering falls back to that app's icon.
                    String value = data.getStringExtra("ICON_SELECTED");
                    createItem(value);
                }
                break;
            case REQ_CODE_MENU:
                if(resultCode == RESULT_OK){
                    // POSITION is the chooser index 0 to 4, defaulting to 0. For a replacement 5
                    // is added, so position 2 becomes case 7, a local image for the edited row.
                    if (!edited) {
                    getSelectedItem(data.getIntExtra("POSITION", 0));
                        }else {
                            getSelectedItem(data.getIntExtra("POSITION", 0) + 5);
                        }
                }
                // Cleared even on cancel, so the next add starts at the add indices again.
                edited = false;
                break;
            case REQ_CODE_EDIT_SELECT:
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    Uri imgUri = Uri.parse("android.resource://" + uri.getHost() + "/" + data.getExtras().getInt("net.dinglisch.android.ipack.extras.ICON_ID"));
                    // Single mode hands the value straight back to the caller; no row exists to
                    // edit.
                    if(single){
                        Intent singleIntent = new Intent();
                        singleIntent.putExtra("URI", imgUri.toString());
                        setResult(RESULT_OK, singleIntent);
                        finish();
                    }else {
                        editImage(imgUri.toString(), editedTag);
                    }
                }
                break;
            case REQ_CODE_EDIT_LOCAL_MEDIA:
                if(resultCode == RESULT_OK){
                    if(single){
                        Intent singleIntent = new Intent();
                        singleIntent.putExtra("URI", data.getData().toString());
                        setResult(RESULT_OK, singleIntent);
                        finish();
                    }else {
                        editImage(data.getData().toString(), editedTag);
                    }
                }
                break;
            case REQ_CODE_EDIT_APP_ICON:
                if(resultCode == RESULT_OK){
                    String value = data.getStringExtra("ICON_SELECTED");
                    if(single){
                        Intent singleIntent = new Intent();
                        singleIntent.putExtra("URI", value);
                        setResult(RESULT_OK, singleIntent);
                        finish();
                    }else {
                        editImage(value, editedTag);
                    }
                }
                break;
            case REQ_CODE_EDIT_CONTACT:
                if(resultCode == RESULT_OK){
                    //noinspection ConstantConditions
                    Uri photoUri = Uri.withAppendedPath(data.getData(), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    if(single){
                        Intent singleIntent = new Intent();
                        singleIntent.putExtra("URI", photoUri.toString());
                        setResult(RESULT_OK, singleIntent);
                        finish();
                    }else {
                        editImage(photoUri.toString(), editedTag);
                    }
                }
                break;

        }
    }

    /**
     * Above KitKat the popup chooser opens with a shared-element transition from the tapped view,
     * and its index comes back through REQ_CODE_MENU with edited false. Otherwise a dialog lists
     * getDataList and passes the tapped index 0 to 4 straight to getSelectedItem.
     */
    public void addImage(View view){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent createMenu = PopupActivity.getStartIntent(this, "morph_type_fab");
            startActivityForResult(createMenu, REQ_CODE_MENU, ActivityOptions.makeSceneTransitionAnimation(this, view, getString(R.string.transition_morph_view)).toBundle());
        }else {
            ListAdapter adapter = new ListAdapter(this, R.layout.layout_donation_row, getDataList(), "Donation");
            AlertDialog.Builder builder = new AlertDialog.Builder(this,dialogTheme);
            builder.setTitle("Select Icon Source")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getSelectedItem(which);
                        }
                    })
                    .show();
        }
    }

    /**
     * Same chooser as addImage but leading to the replacement cases 5 to 9: the popup path sets
     * edited so onActivityResult adds 5, and the dialog path adds 5 itself. Single mode always
     * uses the dialog.
     */
    public void createEditList(View view){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !single) {
            edited = true;
            Intent createMenu = PopupActivity.getStartIntent(this, "morph_type_fab");
            startActivityForResult(createMenu, REQ_CODE_MENU, ActivityOptions.makeSceneTransitionAnimation(this, view, getString(R.string.transition_morph_view)).toBundle());
        }else {
            ListAdapter adapter = new ListAdapter(this, R.layout.layout_donation_row, getDataList(),"Donation");
            AlertDialog.Builder builder = new AlertDialog.Builder(this,dialogTheme);
            builder.setTitle("Select Icon Source")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getSelectedItem(which + 5);
                        }
                    })
                    .show();
        }
    }

    /**
     * Action mode started by a long press on a row. Edit stores the row's tag and opens the
     * replacement chooser; delete hands the row to deleteItem. Both close the mode, which restores
     * the row's background.
     */
    public ActionMode.Callback iconEditCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_iconmanager_edit, menu);
            // The title shows the 1-based position, so the third row, index 2, reads "Item 3
            // selected".
            mode.setTitle("Item " + (fillView.indexOfChild(newEditableView) + 1) + " selected");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu needs no change after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean toReturn = true;
            switch (item.getItemId()) {
                case R.id.editIcon:
                    editedTag = newEditableView.getTag().toString();
                    createEditList(newEditableView);
                    mode.finish();
                    break;
                case R.id.deleteIcon:
                    deleteItem(newEditableView);
                    mode.finish();
                    break;

                default:
                    toReturn = false;
                    break;
            }
            return toReturn;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes the highlight the long press set, with the theme's row colour.
            newEditableView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    };

    /**
     * Splits with Pattern.quote, so the separator is literal text: with "|" the input "a|b" gives
     * two rows rather than a regex alternation. String.split drops trailing empty pieces, so
     * "a,b," gives two rows, while "a,,b" keeps an empty middle row. Each piece gets a row with
     * its text, image, tag, and long-press, touch and drag listeners, appended in input order.
     */
    public void createTheViews(String icon){
        if(icon.length() > 0 && !icon.equals("Not Set")){
            String[] stringArray = icon.split(Pattern.quote(separator));
            for(String anUri : stringArray) {
                View child = getLayoutInflater().inflate(R.layout.custom_row_imagemanager,null, false);
                TextView name = (TextView) child.findViewById(R.id.icon_nameHolder);
                ImageView placeHolder = (ImageView) child.findViewById(R.id.icon_placeHolder);
                name.setText(anUri);
                Uri uri = Uri.parse(anUri);
                // The string is tried as an image URI first; if no drawable results, it is tried
                // as a package name for that app's icon. If both fail, the row shows only the text
                // and the exception is printed.
                placeHolder.setImageURI(uri);
                if(placeHolder.getDrawable() == null){
                    try {
                        placeHolder.setImageDrawable(getPackageManager().getApplicationIcon(anUri));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The tag is the row's value: createFinalIconString joins tags, and editImage and
                // deleteItem find rows by it.
                child.setTag(anUri);
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        newEditableView = v;
                        v.setBackgroundColor(getResources().getColor(R.color.accent_material_dark_selected));
                        // Marks this row as the action mode's target before the mode starts, since
                        // onCreateActionMode reads newEditableView for its title.
                        startActionMode(iconEditCallback);
                        return true;
                    }
                });
                child.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean toReturn = false;
                        switch (event.getAction()){
                            case MotionEvent.ACTION_MOVE:
                                //Start dragging once the touch reaches the move handle
                                int x = Math.round(event.getX());
                                if(x >= findViewById(R.id.icon_moveButton).getX()){
                                    ClipData data = ClipData.newPlainText("", "");
                                    View.DragShadowBuilder builder = new View.DragShadowBuilder(v);
                                    // The row itself is the drag's local state, so drop handlers
                                    // can find and move it. It stays invisible until a drop, or the
                                    // end of the drag, makes it visible again.
                                    v.startDrag(data,builder,v,0);
                                    v.setVisibility(View.INVISIBLE);
                                }
                                // Only move events are consumed; down and up still reach the row's
                                // own touch handling, which is what delivers long presses.
                                toReturn = true;
                                break;
                        }
                        return toReturn;
                    }
                });
                child.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        // Returning true for started, entered, exited and ended keeps this row
                        // receiving the drag's events, including the drop.
                        boolean toReturn = true;
                        switch (event.getAction()){
                            case DragEvent.ACTION_DRAG_STARTED:
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                break;
                            case DragEvent.ACTION_DROP:
                                //Gets the currently invisible view
                                View swappedView = (View) event.getLocalState();
                                LinearLayout owner = (LinearLayout)swappedView.getParent();
                                int targetY = Math.round(v.getY());
                                int draggedY = Math.round(swappedView.getY());
                                // The dragged row is removed before the target's index is read.
                                // For rows A,B,C, dropping A on C gives C index 1, and A, which
                                // came from above, is re-added after it: B,C,A.
                                owner.removeViewInLayout(swappedView);
                                try {
                                    owner.addView(swappedView,getNewViewPosition(owner.indexOfChild(v),targetY,draggedY));
                                }catch (IllegalStateException e){
                                    Toast.makeText(IconManagerActivity.this,"You flung the item too fast and it disappeared",Toast.LENGTH_SHORT).show();
                                }
                                // Visible again whether or not the re-add succeeded.
                                swappedView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                toReturn = false;
                                break;
                        }
                        return toReturn;
                    }
                });
                // Appended after any rows already present, so input order is output order.
                fillView.addView(child);
            }
        }
    }

    /**
     * Builds one row for a new icon string and appends it at the end, with the same rendering, tag
     * and listeners as createTheViews.
     */
    public void createItem(String mainUri){
        View child = getLayoutInflater().inflate(R.layout.custom_row_imagemanager, null);
        TextView name = (TextView) child.findViewById(R.id.icon_nameHolder);
        ImageView placeHolder = (ImageView) child.findViewById(R.id.icon_placeHolder);
        name.setText(mainUri);
        Uri uri = Uri.parse(mainUri);
        placeHolder.setImageURI(uri);
        if(placeHolder.getDrawable() == null) {
            try {
                placeHolder.setImageDrawable(getPackageManager().getApplicationIcon(mainUri));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        child.setTag(mainUri);
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                newEditableView = v;
                v.setBackgroundColor(getResources().getColor(R.color.accent_material_dark_selected));
                startActionMode(iconEditCallback);
                return true;
            }
        });
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean toReturn = false;
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        //Start dragging once the touch reaches the move handle
                        int x = Math.round(event.getX());
                        if(x >= findViewById(R.id.icon_moveButton).getX()){
                            ClipData data = ClipData.newPlainText("", "");
                            View.DragShadowBuilder builder = new View.DragShadowBuilder(v);
                            v.startDrag(data,builder,v,0);
                            v.setVisibility(View.INVISIBLE);
                        }
                        toReturn = true;
                        break;
                }
                return toReturn;
            }
        });
        child.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Exited and ended fall to the default case and return false; started, entered and
                // drop return true.
                boolean toReturn = true;
                switch (event.getAction()){
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DROP:
                        //Gets the currently invisible view
                        View swappedView = (View) event.getLocalState();
                        LinearLayout owner = (LinearLayout)swappedView.getParent();
                        // Here the dragged row is detached before either Y is read, and the
                        // target's index is taken from fillView after the removal.
                        owner.removeView(swappedView);
                        int targetY = Math.round(v.getY());
                        int draggedY = Math.round(swappedView.getY());
                        // The same mapping as in createTheViews: a row dragged down from above
                        // lands after the target.
                        owner.addView(swappedView, getNewViewPosition(fillView.indexOfChild(v),targetY,draggedY));
                        swappedView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        toReturn = false;
                        break;
                }
                return toReturn;
            }
        });
        fillView.addView(child);
    }

    /**
     * Finds the row whose tag equals the old string, the first such row in view-tree order, and
     * replaces its text, image and tag in place, keeping its position.
     */
    public void editImage(String newUri, String tag){
        View selectView = fillView.findViewWithTag(tag);
        TextView name = (TextView) selectView.findViewById(R.id.icon_nameHolder);
        ImageView placeHolder = (ImageView) selectView.findViewById(R.id.icon_placeHolder);
        name.setText(newUri);
        Uri uri = Uri.parse(newUri);
        placeHolder.setImageURI(uri);
        if(placeHolder.getDrawable() == null){
            try {
                placeHolder.setImageDrawable(getPackageManager().getApplicationIcon(newUri));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The new tag is what the next edit, delete or createFinalIconString sees.
        selectView.setTag(newUri);
    }

    /**
     * Five sources, in the order getSelectedItem's cases 0 to 4 expect, and 5 to 9 after the shift
     * of 5; the same list feeds the pre-Lollipop dialog in both addImage and createEditList.
     */
    public static List<MainInfo> getDataList(){
        String[] mainTitle = {
                "Ipack Icon",
                "App Icon",
                "Local Images",
                "Contact Pictures",
                "Third Party Icon Pack"
        };

        String[] prices = {
                "",
                "",
                "",
                "",
                "",
                ""
        };

        String[] message = {
                "Icons from icon packs made for tasker",
                "Icons of the applications you have installed",
                "Choose a locally stored image for the icon",
                "Choose from a list of contacts to pull the icon from",
                "Pick from third party icon packs (Don't use for images, use the local media option for images)"
        };

        List<MainInfo> data = new ArrayList<>();
        // Reads five entries from each array; every price is blank.
        for(int i = 0; i <= 4; i++){
            MainInfo current = new MainInfo();
            current.title = mainTitle[i];
            current.description = message[i];
            current.price = prices[i];
            data.add(i,current);
        }
        return data;
    }

    /**
     * An empty list, or single mode, which has no list, gives "". Otherwise tags are joined without
     * a leading separator, for example "a,b,c". A row that deleteItem hid is left out.
     */
    public String createFinalIconString(){
        String iconString = "";
        boolean first = true;
        for(int i = 0; fillView != null && i < fillView.getChildCount(); i++){
            if(fillView.getChildAt(i).getVisibility() == View.GONE){
                continue;
            }
            if(first){
                iconString = fillView.getChildAt(i).getTag().toString();
                first = false;
            }else {
                // Concatenation converts the tag with toString, the same as the first entry.
                iconString = iconString + separator + fillView.getChildAt(i).getTag();
            }
        }
        return iconString;
    }

    /**
     * The row is only hidden at first. It is removed from fillView when the snackbar is dismissed
     * by anything other than UNDO, so until then it still counts as a child, though no longer as
     * an icon.
     */
    public void deleteItem(View v){
        final String iconUri = v.getTag().toString();
        // The row is looked up again by tag, so it is the first row with that string; with
        // distinct tags that is v itself.
        final View theView = fillView.findViewWithTag(iconUri);
        theView.setVisibility(View.GONE);

        Snackbar.make(main,iconUri,Snackbar.LENGTH_SHORT)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theView.setVisibility(View.VISIBLE);
                    }
                }).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // DISMISS_EVENT_ACTION is the UNDO tap. A timeout, a swipe, or a newer snackbar
                // from another delete replacing this one removes the row for good.
                if(event != DISMISS_EVENT_ACTION){
                    fillView.removeView(theView);
                }
            }
        }).show();
    }

    /**
     * Maps the drop target's index to the insertion index for the dragged row. offset is the
     * vertical offset between the two rows: a row dragged down from above the target goes after it.
     */
    public int getNewViewPosition(int targetPosition, int targetY, int draggedY){
        int offset = draggedY - targetY;
        // Target at y 300, dragged row at y 100: offset -200, so the result is targetPosition + 1.
        // Dragged from below at y 500, or at an equal y, the result is targetPosition and the row
        // lands before the target.
        if(offset < 0){
            return targetPosition + 1;
        }

        return targetPosition;
    }

    /**
     * Handles drops on the list area outside any row, and drags released anywhere else, so the
     * invisible dragged row is shown again in its old place.
     */
    public void setupMainFillView(LinearLayout fill){
        fill.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean toReturn = false;
                switch (event.getAction()){
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Taking part in the drag is what brings this list its drop and drag-ended events.
                        toReturn = true;
                        break;
                    case DragEvent.ACTION_DROP:
                    case DragEvent.ACTION_DRAG_ENDED:
                        // The local state is the row that startDrag was given.
                        View endView = (View)event.getLocalState();
                        // Drag-ended reaches this listener for every drag it accepted at start, so
                        // the row reappears even when it is released outside the list.
                        endView.setVisibility(View.VISIBLE);
                        toReturn = true;
                        break;
                }
                return toReturn;
            }
        });
    }

    //getSelected Items
    public void getSelectedItem(int which){
        // Cases 0 to 4 add a row and 5 to 9 replace one, using the same five sources. Each case
        // starts a picker whose request code tells onActivityResult which path to take.
        switch (which){
            case 0:
                Intent iconPicker = new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT");
                Intent iconChooser = Intent.createChooser(iconPicker, "Choose an Ipack");
                startActivityForResult(iconChooser, REQ_CODE_ICON_SELECT);
                break;
            case 1:
                Intent appIconPicker = new Intent(IconManagerActivity.this, ActivityIconSelector.class);
                startActivityForResult(appIconPicker, REQ_CODE_APPICON_SELECT);
                break;
            case 2:
                Intent localMedia;
                // Below KitKat a plain content picker is used; from KitKat on, an openable
                // document picker is used, both limited to images.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    localMedia = new Intent(Intent.ACTION_GET_CONTENT);
                    localMedia.setType("image/*");
                    startActivityForResult(localMedia, REQ_CODE_LOCAL_MEDIA_SELECT);
                }else {
                    localMedia = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    localMedia.addCategory(Intent.CATEGORY_OPENABLE);
                    localMedia.setType("image/*");
                    startActivityForResult(localMedia, REQ_CODE_LOCAL_MEDIA_SELECT);
                }
                break;
            case 3:
                //check versions of marshmallow and above to check for runtime permissions
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                    // When a rationale should be shown, only the snackbar appears and no request
                    // is made on this call; the user must choose the entry again.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)){
                        Snackbar.make(findViewById(android.R.id.content),"Contacts permission is need to get icon of contact",Snackbar.LENGTH_LONG).show();
                    }else {
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    }
                }else {
                    Intent getContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(getContactIntent,REQ_CODE_CONTACT_SELECT);
                }
                break;
            case 4:
                Intent localThirdParty = new Intent(Intent.ACTION_GET_CONTENT);
                localThirdParty.setType("image/*");
                // Uses the local media request code, so its result is handled exactly like a local
                // image.
                startActivityForResult(localThirdParty, REQ_CODE_LOCAL_MEDIA_SELECT);
                break;
            case 5:
                Intent newPicker = new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT");
                Intent newChooser = Intent.createChooser(newPicker, "Choose an Ipack");
                startActivityForResult(newChooser, REQ_CODE_EDIT_SELECT);
                break;
            case 6:
                Intent intent = new Intent(IconManagerActivity.this,ActivityIconSelector.class);
                startActivityForResult(intent,REQ_CODE_EDIT_APP_ICON);
                break;
            case 7:
                Intent getImage;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    getImage = new Intent(Intent.ACTION_GET_CONTENT);
                    getImage.setType("image/*");
                    startActivityForResult(getImage, REQ_CODE_EDIT_LOCAL_MEDIA);
                }else {
                    getImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    getImage.addCategory(Intent.CATEGORY_OPENABLE);
                    getImage.setType("image/*");
                    startActivityForResult(getImage, REQ_CODE_EDIT_LOCAL_MEDIA);
                }
                break;
            case 8:
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)){
                        Snackbar.make(findViewById(android.R.id.content),"Contacts permission is need to get icon of contact",Snackbar.LENGTH_LONG).show();
                    }else {
                        // Requesting with the edit code makes onRequestPermissionsResult reopen
                        // the picker on the replacement path.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},REQ_CODE_EDIT_CONTACT);
                    }
                }else {
                    Intent getContactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(getContactIntent,REQ_CODE_EDIT_CONTACT);
                }
                break;
            case 9:
                Intent thirdParty = new Intent(Intent.ACTION_GET_CONTENT);
                thirdParty.setType("image/*");
                // Handled on return as a local image replacement.
                startActivityForResult(thirdParty, REQ_CODE_EDIT_LOCAL_MEDIA);
                break;
        }
    }

    /**
     * Only the light case changes anything: the activity theme, the dialog theme and the row
     * background. Dark keeps the field defaults. The call must come before setContentView for the
     * theme to apply.
     */
    public void activateTheme(boolean light){
        if(light){
            setTheme(R.style.Theme_AppCompat_Light_Material);
            dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert_Material;
            backgroundColor = "#FFFAFAFA";
        }
    }
}
