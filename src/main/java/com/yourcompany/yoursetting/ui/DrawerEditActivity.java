/*
 * Lets the user configure a drawer action for a Tasker-style plugin host. onCreate applies the
 * theme, checks the overlay grant and the purchase flag, attaches color pickers to four color
 * fields and, on a fresh start with a valid incoming bundle, fills every field from it. finish()
 * reads the fields back, puts defaults in blank ones, cuts items to three without the purchase,
 * and returns an intent that carries the bundle and a blurb. Icon, single-icon and separator
 * screens are started for results, which onActivityResult writes into fields by request code and
 * selector; the pro flag gates features, and clearing allowed makes finish() close without setting
 * a result.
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
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
 * This is the "edit" activity for the Drawer type. The Tasker Action is editing of the Drawer sheet provided in this app.
 */
public final class DrawerEditActivity extends AbstractPluginActivity {
	/**
	 * Four color fields; onCreate gives each of them a color picker that opens when the field
	 * gains focus.
	 */
	public  EditText textColor;
	public EditText backColor;
	public EditText titleColor;
	public EditText sectionColor;
	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart; each must stay
	 * distinct from the others.
	 */
	private static final int REQ_CODE_ADVANCED = 80;
	private static final int OVERLAY_PERMISSION_REQ_CODE = 88;
	/**
	 * Opened under the lowercase "settings" name and read only for the purchase flag, while the
	 * settings field below opens "Settings" and is read only for the theme.
	 */
	public SharedPreferences registerCheck;
	public EditText iconText;
	/**
	 * Set by the getSVariables handlers; the context menu listener reads it to pick which field
	 * gets the chosen variable appended.
	 */
	private String variableField = "";
	/**
	 * Separator passed to the icon manager and advanced screens and saved into the bundle; it is
	 * replaced from the incoming bundle or from the advanced screen's result.
	 */
	public String separator =",";
	/**
	 * Default text used when the incoming bundle lacks a key, and the same text finish() writes
	 * into most blank fields.
	 */
	public String hint = "Not Set";
	private static final int REQ_CODE_MANAGE_ICONS = 8;
	private static final int REQ_CODE_SINGLE = 880;
	public SharedPreferences settings;
	/**
	 * When false, finish() closes the screen without setting a result, so a purchase redirect or a
	 * missing overlay grant leaves the host's stored settings as they were.
	 */
	private boolean allowed = true;
	/**
	 * Records which single-icon button started the picker: 1 fills the bottom icon and 2 fills the
	 * title icon when the result returns.
	 */
	private int selector = 0;
	/**
	 * Set only by checkForPurchasedApp from the stored purchase flag; it gates the advanced
	 * section, single icons, side and bottom fields, and the item count.
	 */
	private boolean pro = false;
	private int dialogTheme = R.style.Theme_AppCompat_Dialog_Alert_Dark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both preference files and the theme must be set before super.onCreate and
		// setContentView, because setTheme only affects views inflated after it.
		registerCheck = getSharedPreferences("settings", Context.MODE_PRIVATE);
		settings = getSharedPreferences("Settings",Context.MODE_PRIVATE);
		boolean lightTheme = settings.getBoolean("light",false);
		activateTheme(lightTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_edit);
		// Scrubs the launching intent before any of its extras are read; the nested bundle is
		// scrubbed separately below.
		BundleScrubber.scrub(getIntent());
		// Must come after setContentView, because it looks up the banner, seek bar and bottom text
		// views to hide them or block their touches.
		checkForPurchasedApp();
		// The overlay check runs on API 23 and later, where drawing over apps needs the user's grant.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!android.provider.Settings.canDrawOverlays(this)){
				AlertDialog.Builder b = new AlertDialog.Builder(this,dialogTheme);
				b.setTitle("App Drawing Permission Needed")
						.setMessage("Please enable drawing over apps so that the snackbar can be shown")
						.setCancelable(false)
						.setPositiveButton("LETS GO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
							}
						}).show();
			}
		}
		// Settings saved earlier by the host come back in this nested bundle; it is null on a
		// first-time edit, and isBundleValid decides whether it is used.
		final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(localeBundle);
		iconText = (EditText)findViewById(R.id.iconsAdder);
		textColor = (EditText)findViewById(R.id.sheetItemColor);
		backColor = (EditText)findViewById(R.id.sheetBackground);
		titleColor = (EditText)findViewById(R.id.tColor);
		sectionColor = (EditText)findViewById(R.id.sColor);
		setColorPickerOn(textColor);
		setColorPickerOn(backColor);
		setColorPickerOn(titleColor);
		setColorPickerOn(sectionColor);
		//If bundle is valid, then set the values
		if ((null == savedInstanceState) && PluginBundleManager.isBundleValid(localeBundle))
		{
			// Missing keys fall back either to an empty string or to the hint text, so a field can
			// open showing "Not Set".
			final String titleS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE,"");
			final String tIconS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TICON,hint);
			final String tColor = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TCOLOR,hint);
			final String sColorS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_SCOLOR,hint);
			final String iconS  = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_ICONS,hint);
			final String itemS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_ITEMS,hint);
			final String colorS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_COLOR,"");
			final String commandS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_COMMAND,"");
			final String backS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BCOLOR,"");
			// Restores the stored separator so that finish() saves the same one again unless the
			// advanced screen changes it.
			separator = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_SEPARATOR,",");
			final int side = localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_SIDE,0);
			final String bottomS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM,hint);
			final String bIcon = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_ICON,hint);
			final String bCommandS = localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_COMMAND,hint);
			((EditText) findViewById(R.id.sheetTitleText)).setText(titleS);
			((EditText) findViewById(R.id.message_icon)).setText(tIconS);
			((EditText) findViewById(R.id.tColor)).setText(tColor);
			((EditText) findViewById(R.id.sColor)).setText(sColorS);
			((EditText) findViewById(R.id.sheetItems)).setText(itemS);
			((EditText) findViewById(R.id.sheetItemColor)).setText(colorS);
			((EditText) findViewById(R.id.sheetCommand)).setText(commandS);
			((EditText) findViewById(R.id.sheetBackground)).setText(backS);
			((EditText) findViewById(R.id.iconsAdder)).setText(iconS);
			((SeekBar)findViewById(R.id.side_picker_bar)).setProgress(side);
			((EditText) findViewById(R.id.bottom_text)).setText(bottomS);
			((EditText) findViewById(R.id.bottom_icon)).setText(bIcon);
			((EditText) findViewById(R.id.bottom_command)).setText(bCommandS);
		}
	}

	/**
	 * Builds the plugin result. A cancel, or a cleared allowed flag, closes the screen without a
	 * result; otherwise the result intent must be set before super.finish().
	 */
	@Override
	public void finish()
	{
		if (isCanceled())
		{
			super.finish();
		}
		else
		{
			if(!allowed){
				super.finish();
				return;
			}
			String title = ((EditText)findViewById(R.id.sheetTitleText)).getText().toString();
			String tIcon = ((EditText)findViewById(R.id.message_icon)).getText().toString();
			String tColor = ((EditText)findViewById(R.id.tColor)).getText().toString();
			String sColor = ((EditText)findViewById(R.id.sColor)).getText().toString();
			String items = ((EditText)findViewById(R.id.sheetItems)).getText().toString();
			String color = ((EditText)findViewById(R.id.sheetItemColor)).getText().toString();
			String command = ((EditText)findViewById(R.id.sheetCommand)).getText().toString();
			String bColor = ((EditText)findViewById(R.id.sheetBackground)).getText().toString();
			final String icons = iconText.getText().toString();
			final int side = ((SeekBar)findViewById(R.id.side_picker_bar)).getProgress();
			String bottom = ((EditText)findViewById(R.id.bottom_text)).getText().toString();
			String bIcon = ((EditText)findViewById(R.id.bottom_icon)).getText().toString();
			String bCommand = ((EditText)findViewById(R.id.bottom_command)).getText().toString();
			// The outer test only skips the per-field checks when every field has text; each blank
			// field then gets its own default, for example an empty item color becomes "#FF80CBC4"
			// and an empty command becomes "Item 1 Pressed".
			if(!(title.length()>0 && tIcon.length()>0 && items.length()>0 && icons.length()>0 && color.length()>0 && command.length()>0 && bColor.length()>0 && sColor.length()>0 && tColor.length()>0 && bottom.length()>0 && bIcon.length()>0 && bCommand.length()>0)){
				if(!(title.length()>0)){
					title = "Not Set";
				}
				if(!(tIcon.length()>0)){
					tIcon = "Not Set";
				}
				if(!(items.length()>0)){
					items = "Not Set";
				}
				if(!(color.length()>0)){
					color = "#FF80CBC4";
				}
				if(!(command.length()>0)){
					command = "Item 1 Pressed";
				}
				if(!(bColor.length()>0)){
					bColor = "Not Set";
				}
				if(!(tColor.length()>0)){
					tColor = "Not Set";
				}
				if(!(sColor.length()>0)){
					sColor = "Not Set";
				}
				if(!(bottom.length()>0)){
					bottom = "Not Set";
				}
				if(!(bIcon.length()>0)){
					bIcon = "Not Set";
				}
				if(!(bCommand.length()>0)){
					bCommand = "Not Set";
				}
			}
			// The side picker and bottom text are locked by touch listeners when pro is false, but
			// the items field is free to edit, so its length is enforced here instead.
			if(!pro) {
				int count = items.length() - items.replace(",", "").length();
				// three commas or more means more than three items
				if (count > 2) {
					// Worked example: "a,b,c,d" has three commas, so count is 3 and items becomes
					// "a,b,c"; "a,b,c" has two commas and is left whole.
					String[] temp = items.split(",");
					items = temp[0] + "," + temp[1] + "," + temp[2];
					Toast.makeText(this, "Your items were limited to 3 since pro is not unlocked", Toast.LENGTH_SHORT).show();
				}
			}
			Intent resultIntent = new Intent();
			Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(),
					"Drawer",title,tIcon,tColor,sColor,items,icons,"",command,color,bColor,side,bottom,bIcon,bCommand,separator);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
			// The blurb is the summary text the host shows for this configured action.
			String blurb = generateBlurb(getApplicationContext(), title,items,command);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
			// Only hosts that announce relevant-variable support get the variable list added to
			// the result.
			if (TaskerPlugin.hostSupportsRelevantVariables(getIntent().getExtras())) {
				TaskerPlugin.addRelevantVariableList(resultIntent, new String[]{getString(R.string.nd_notes)});
			}
			// Lists the bundle keys whose values the host should fill with its own variables when
			// the action runs; the title icon and item icon list keys are the ones left out of the
			// list.
			if (TaskerPlugin.Setting.hostSupportsOnFireVariableReplacement(this)) {
				TaskerPlugin.Setting.setVariableReplaceKeys(resultBundle, new String[]{
						PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE,
						PluginBundleManager.BUNDLE_EXTRA_STRING_ITEMS,
						PluginBundleManager.BUNDLE_EXTRA_STRING_COLOR,
						PluginBundleManager.BUNDLE_EXTRA_STRING_COMMAND,
						PluginBundleManager.BUNDLE_EXTRA_STRING_BCOLOR,
						PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM,
						PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_COMMAND,
						PluginBundleManager.BUNDLE_EXTRA_STRING_TCOLOR,
						PluginBundleManager.BUNDLE_EXTRA_STRING_SCOLOR,
						PluginBundleManager.BUNDLE_EXTRA_STRING_ICONS,
						PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_ICON});
			}
			// A host that waits for the action's result is asked to allow up to 100000 ms before
			// timing out.
			if (TaskerPlugin.Setting.hostSupportsSynchronousExecution(getIntent().getExtras())) {
				TaskerPlugin.Setting.requestTimeoutMS(resultIntent, 100000);
			}
			setResult(RESULT_OK, resultIntent);
			/*
			 * If the call is from a Setting, finish() must not be called before setResult(),
			 * hence why this code is located here.
			 */
			super.finish();
		}
	}
	/**
	 * Builds a one-line form first and checks its length against the resource limit; if it is too
	 * long, that one-line form is cut to the limit, otherwise the result is a newline-separated
	 * form with the same parts. For example, with a limit of 10, "Title: T Items: a Commands: c"
	 * is cut to "Title: T I".
	 */
	static String generateBlurb(final Context context, String message,String items, String command)
	{
		final int maxBlurbLength =  context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
		String blurb = "Title: "+ message + " Items: "+items + " Commands: "+command;
		if (blurb.length() > maxBlurbLength) {
			return blurb.substring(0, maxBlurbLength);
		}
		return "Title: "+message + "\nItems: "+items+"\nCommands: "+command;
	}

	/**
	 * The variable menu is filled only when the host supplies a relevant-variable list; otherwise
	 * the menu shows just its header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Tasker Variable Select");
		if(TaskerPlugin.hostSupportsRelevantVariables(getIntent().getExtras())){
			String[] passedNames = TaskerPlugin.getRelevantVariableList(getIntent().getExtras());
			// Each item's id and order equal its index in the host's list, and its title is the
			// variable name itself.
			for(int i = 0; i < passedNames.length; i ++){
				menu.add(0, i, i, passedNames[i]);
			}
			// One listener is shared by all items; it appends the clicked variable's title to the
			// field chosen by variableField, and any value without a matching case falls back to
			// the title field.
			MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onContextItemSelected(item);
					EditText text;
					switch (variableField){
						case "Message":
							text = (EditText)findViewById(R.id.sheetTitleText);
							break;
						case "Button":
							text = (EditText)findViewById(R.id.sheetItems);
							break;
						case "Button Color":
							text = (EditText)findViewById(R.id.sheetItemColor);
							break;
						case "Command":
							text = (EditText)findViewById(R.id.sheetCommand);
							break;
						case "Background Color":
							text = (EditText)findViewById(R.id.sheetBackground);
							break;
						default:
							text = (EditText)findViewById(R.id.sheetTitleText);
					}

					// Appends the variable after the field's existing text rather than replacing
					// it, for example "Hello " plus a variable name gives "Hello " followed by
					// that name.
					String fullText = text.getText() + item.getTitle().toString();
					text.setText(fullText);
					return true;
				}
			};
			// Set on each item after they are all added, so that every entry uses the same
			// appending listener.
			for (int i = 0, n = menu.size(); i < n; i++)
				menu.getItem(i).setOnMenuItemClickListener(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case REQ_CODE_MANAGE_ICONS:
				if(resultCode == RESULT_OK){
					// The icon manager returns the whole icon string, which replaces the field's
					// text rather than being added to it.
					iconText.setText(data.getStringExtra("FULL_ICON_STRING"));
				}
				break;
			case REQ_CODE_ADVANCED:
				if(resultCode == RESULT_OK) {
					// A successful return from the advanced screen replaces the separator kept for
					// the next finish().
					separator = data.getStringExtra("NEW_SEPARATOR");
				}
				break;
			case OVERLAY_PERMISSION_REQ_CODE:
				// Permission is re-checked whatever the result code, because the settings screen
				// normally reports a cancel and its result does not say whether overlays were
				// granted. Without the permission, the activity finishes.
				if (!android.provider.Settings.canDrawOverlays(this)) {
					Toast.makeText(this, "This action will not work without permission", Toast.LENGTH_SHORT).show();
					allowed = false;
					finish();
				}
				break;
			// The same request code serves both single-icon buttons, so selector, set when the
			// picker was launched, decides which field the returned URI fills.
			case REQ_CODE_SINGLE:
				if(resultCode == RESULT_OK){
					switch (selector){
						case 2:
							((EditText) findViewById(R.id.message_icon)).setText(data.getStringExtra("URI"));
							break;
						case 1:
							((EditText) findViewById(R.id.bottom_icon)).setText(data.getStringExtra("URI"));
							break;
						default:
							break;
					}
				}
				break;
		}
	}
	/**
	 * Without the purchase this shows the unlock dialog; with it, the current separator is handed
	 * to the advanced screen, and its reply comes back under REQ_CODE_ADVANCED.
	 */
	public void advancedSection(View view){
		if(pro) {
			Intent startAdvanced = new Intent(this, AdvancedSectionActivity.class);
			startAdvanced.putExtra("separator", separator);
			startActivityForResult(startAdvanced, REQ_CODE_ADVANCED);
		}else{
			needsPurchaseDialog();
		}
	}

	public void getSVariablesM(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		// variableField is read only when a menu item is clicked. That comes after the menu opens,
		// so setting it here still takes effect.
		variableField = "Message";
	}
	/**
	 * Same pattern as getSVariablesM, targeting the items field through the "Button" case in the
	 * menu listener.
	 */
	public void getSVariablesBu(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "Button";
	}
	public void getSVariablesCo(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "Button Color";
	}
	public void getSVariablesC(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "Command";
	}
	public void getSVariablesB(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "Background Color";
	}
	/**
	 * "FAB Color" and "FAB Command" have no case in the menu listener, so variables picked through
	 * these two go to the title field.
	 */
	public void getSVariablesFB(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "FAB Color";
	}
	public void getSVariablesFC(View view){
		registerForContextMenu(view);
		openContextMenu(view);
		variableField = "FAB Command";
	}

	/**
	 * Passes the current icon text and separator so the manager starts from the existing
	 * selection; its result replaces the field under REQ_CODE_MANAGE_ICONS.
	 */
	public void addIcon(View view){
		String icons = iconText.getText().toString();
		Intent startManage = new Intent(this, IconManagerActivity.class);
		startManage.putExtra("ICONS_SELECTED",icons);
		startManage.putExtra("SEPARATOR",separator);
		startActivityForResult(startManage,REQ_CODE_MANAGE_ICONS);
	}
	public void addSingle(View view){
		if(pro) {
			Intent singleSelect = new Intent(this, IconManagerActivity.class);
			singleSelect.setAction("SINGLE ITEM");
			startActivityForResult(singleSelect, REQ_CODE_SINGLE);
			// Setting selector after the launch still takes effect, because the result only
			// arrives later in onActivityResult.
			selector = 1;
		}else{
			needsPurchaseDialog();
		}
	}
	public void addSingleTwo(View view){
		if(pro) {
			Intent singleSelect = new Intent(this, IconManagerActivity.class);
			singleSelect.setAction("SINGLE ITEM");
			startActivityForResult(singleSelect, REQ_CODE_SINGLE);
			selector = 2;
		}else{
			needsPurchaseDialog();
		}
	}
	/**
	 * Opens the main screen in its purchase mode and closes this one without a result, because
	 * allowed is cleared first.
	 */
	public void updatePrompt(View view){
		Intent buy = new Intent(this,MainActivity.class);
		buy.setAction("BUY IAP");
		startActivity(buy);
		allowed =false;
		finish();
	}
	/**
	 * Reads the stored purchase flag once, during onCreate. Without it, the side seek bar and
	 * bottom text view get touch listeners that show the purchase dialog.
	 */
	public void checkForPurchasedApp(){
		if (registerCheck.getBoolean("IAP AUTHORIZED", false)) {
			findViewById(R.id.update_banner).setVisibility(View.GONE);
			pro = true;
		}else{
			pro = false;
			((SeekBar)findViewById(R.id.side_picker_bar)).setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						needsPurchaseDialog();
					}
					// Returning true consumes every touch event, so the locked view never gets the
					// input and only a press shows the dialog.
					return true;
				}
			});
			findViewById(R.id.bottom_text).setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_DOWN){
						needsPurchaseDialog();
					}
					return true;
				}
			});
		}
	}
	/**
	 * Not cancelable, so the user has to choose. Unlocking clears allowed before finish(), so the
	 * screen closes without a result and the main screen opens in purchase mode as a new task.
	 */
	public void needsPurchaseDialog(){
		new AlertDialog.Builder(this,dialogTheme)
				.setTitle("No In App Purchase Found")
				.setMessage("This action requires one of the in app purchases for use")
				.setPositiveButton("UNLOCK FEATURES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						allowed = false;
						finish();
						Intent buy = new Intent(DrawerEditActivity.this,MainActivity.class);
						buy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						buy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						buy.setAction("BUY IAP");
						startActivity(buy);
					}
				}).setNegativeButton("NOT INTERESTED", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}
	/**
	 * Uses ContextCompat on API 23 and later, and the older Resources.getColor below that.
	 */
	@SuppressWarnings("deprecation")
	public int getColor(Context context,int id) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, id);
		} else {
			return context.getResources().getColor(id);
		}
	}
	/**
	 * Each time the field gains focus, this builds a new dialog with three RGB seek bars, a
	 * preview and a hex readout; Select copies the hex text into the field, and Cancel leaves it
	 * as it was.
	 */
	public void setColorPickerOn(final EditText textColor){
		textColor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AlertDialog.Builder colorPicker = new AlertDialog.Builder(DrawerEditActivity.this);
					LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
					// The picker layout is inflated into the view found by
					// color_picker_root_element when one exists, and the result is then shown
					// inside the dialog.
					final View layout = inflater.inflate(R.layout.color_picker, (ViewGroup) findViewById(R.id.color_picker_root_element));
					colorPicker.setView(layout)
							.setPositiveButton("Select", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									TextView hex = (TextView)layout.findViewById(R.id.hex_val);
									String hexVal = hex.getText().toString();
									textColor.setText(hexVal);
									dialog.dismiss();
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					colorPicker.create();
					final TextView tv = (TextView)layout.findViewById(R.id.textView);
					final TextView redText = (TextView)layout.findViewById(R.id.redToolTip);
					final TextView greenText = (TextView)layout.findViewById(R.id.greenToolTip);
					final TextView blueText = (TextView)layout.findViewById(R.id.blueToolTip);
					final TextView hexText = (TextView)layout.findViewById(R.id.hex_val);
					final SeekBar red = (SeekBar)layout.findViewById(R.id.red);
					final SeekBar green = (SeekBar)layout.findViewById(R.id.green);
					final SeekBar blue = (SeekBar)layout.findViewById(R.id.blue);
					final int version = Build.VERSION.SDK_INT;
					if (version >= Build.VERSION_CODES.M) {
						red.setProgressDrawable(ContextCompat.getDrawable(DrawerEditActivity.this, R.drawable.seek_bar_red));
						green.setProgressDrawable(ContextCompat.getDrawable(DrawerEditActivity.this, R.drawable.seek_bar_green));
						blue.setProgressDrawable(ContextCompat.getDrawable(DrawerEditActivity.this, R.drawable.seek_bar_blue));
					} else {
						red.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_red));
						green.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_green));
						blue.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_blue));
					}
					// mutate() gives each thumb its own drawable state, so tinting one does not
					// change thumb drawables shared with other seek bars.
					red.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(DrawerEditActivity.this,R.color.color_red),PorterDuff.Mode.SRC_IN));
					blue.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(DrawerEditActivity.this,R.color.color_blue), PorterDuff.Mode.SRC_IN));
					green.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(DrawerEditActivity.this, R.color.color_green), PorterDuff.Mode.SRC_IN));
					Integer r = red.getProgress();
					Integer g = green.getProgress();
					Integer b = blue.getProgress();
					// The label's x offset is the progress times the integer width per step, added
					// to the bar's x and its thumb offset.
					int redVal = r*(red.getWidth()/red.getMax());
					int greenVal = g*(green.getWidth()/green.getMax());
					int blueVal = b*(blue.getWidth()/blue.getMax());
					redText.setText("" +r);
					redText.setX(red.getX()+redVal+red.getThumbOffset());
					greenText.setText(""+ g);
					greenText.setX(green.getX()+greenVal+green.getThumbOffset());
					blueText.setText("" +b);
					blueText.setX(blue.getX()+blueVal+blue.getThumbOffset());
					tv.setBackgroundColor(Color.rgb(r, g, b));
					// Formats each channel as two lowercase hex digits, for example r=255, g=128,
					// b=0 gives "#ff8000", which Select then copies into the field.
					hexText.setText(String.format("#%02x%02x%02x", r, g, b));
					colorPicker.show();
					SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
							// All three channels are read on every change, so the preview and the
							// hex text always show the full current color, not only the bar that
							// moved.
							Integer r = red.getProgress();
							Integer g = green.getProgress();
							Integer b = blue.getProgress();
							int i = progress * (seekBar.getWidth() / seekBar.getMax());
							Paint measure = new Paint();
							switch (seekBar.getId()) {
								case R.id.red:
									redText.setText("" + progress);
									// Centers the label over the thumb by moving it left by 1.2
									// times the text width measured with a default Paint.
									redText.setX(seekBar.getThumb().getBounds().centerX() - measure.measureText(redText.getText().toString()) * 1.2f);
									break;
								case R.id.green:
									greenText.setText("" + progress);
									greenText.setX(seekBar.getThumb().getBounds().centerX() - measure.measureText(greenText.getText().toString()) * 1.2f);
									break;
								case R.id.blue:
									blueText.setText("" + progress);
									blueText.setX(seekBar.getThumb().getBounds().centerX() - measure.measureText(blueText.getText().toString()) * 1.2f);
									break;
							}
							hexText.setText(String.format("#%02x%02x%02x", r, g, b));
							tv.setBackgroundColor(Color.rgb(r, g, b));
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					};
					red.setOnSeekBarChangeListener(seekBarListener);
					green.setOnSeekBarChangeListener(seekBarListener);
					blue.setOnSeekBarChangeListener(seekBarListener);
				}
			}
		});
	}
	/**
	 * Only the light choice changes anything; otherwise the dark default themes stay in place,
	 * including dialogTheme, which is used by the permission and purchase dialogs.
	 */
	public void activateTheme(boolean light){
		if(light){
			setTheme(R.style.Theme_AppCompat_Light_Material);
			dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert_Material;
		}
	}
}
