/*
 * Drives the drawer action end to end under Robolectric. DrawerEditActivity builds and reloads the
 * plug-in bundle, FireReceiver turns a fire broadcast into a DrawerService start, and
 * DrawerService shows the drawer as a system-alert overlay and reports the user's choice. The
 * helpers chain in that order: savedDrawer makes a bundle, fireIntent wraps it, serviceIntentFor
 * sends it and catches the started service intent, and reported runs the service and returns the
 * command broadcast. Billing and host state come from TestSupport, so tests that need pro call
 * purchase() before building the editor.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.yourcompany.yoursetting.ListAdapter;
import com.yourcompany.yoursetting.MainInfo;
import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.bundle.PluginBundleManager;
import com.yourcompany.yoursetting.receiver.FireReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.yourcompany.yoursetting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionTest {

    static DrawerEditActivity start(Intent edit) {
        // setup() runs create, start and resume and makes the window visible, so any dialog the
        // editor opens on launch already exists.
        return Robolectric.buildActivity(DrawerEditActivity.class, edit).setup().get();
    }

    /** Back: on a device Activity.onBackPressed calls finish(), which Robolectric's shadow of it skips. */
    static Bundle save(Activity editor) {
        editor.finish();
        // Fails the test unless finish() chose to return a result; a canceled or refused editor
        // leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return bundleOf(shadowOf(editor).getResultIntent());
    }

    static View buttonBeside(Activity activity, int fieldId) {
        // Relies on each field's parent holding the field first and its button at index 1.
        return ((ViewGroup) activity.findViewById(fieldId).getParent()).getChildAt(1);
    }

    static Bundle savedDrawer(String items, String icons, String commands, String color, int side) {
        // Title colour #ff0000, title background #00ff00 and drawer background #0000ff are pure
        // red, green and blue, so the service tests can compare against Color.RED, GREEN and BLUE.
        return PluginBundleManager.generateBundle(app(), "Drawer", "<b>Title</b>", "com.example.mail",
                "#ff0000", "#00ff00", items, icons, "", commands, color, "#0000ff", side, "Bottom", "Not Set", "bottomCmd", ",");
    }

    static Intent serviceIntentFor(Intent fire) {
        // The idle lets FireReceiver run before the started-service queue is read; the result is
        // null when the receiver started nothing.
        app().sendBroadcast(fire);
        idle();
        return shadowOf(app()).getNextStartedService();
    }

    /** The overlay windows shown over other apps, oldest first. */
    static List<View> windows(android.content.Context context) {
        ShadowWindowManagerImpl manager = Shadow.extract(context.getSystemService(WindowManager.class));
        List<View> overlays = new ArrayList<>();
        for (View window : manager.getViews()) {
            // Only system-alert windows count, so other windows Robolectric tracks for the context
            // are ignored.
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    /** The editor asks for the overlay permission; the user goes to the system screen and comes back with a cancel. */
    static void backFromOverlaySettings(Activity editor, boolean granted) {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Drawing Permission Needed", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult settings = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(granted);
        // The result code is RESULT_CANCELED in both cases, so the editor must decide from
        // canDrawOverlays, which is set just before the result arrives.
        shadowOf(editor).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    /** Shows the drawer for the fire intent, does what the user does, and returns what AutoApps hears. */
    static String reported(Intent fire, java.util.function.Consumer<View> user) {
        // Delivers the fire-built intent with start id 1; the drawer window exists right after
        // this call.
        ServiceController<DrawerService> service = Robolectric.buildService(DrawerService.class, serviceIntentFor(fire)).create().startCommand(0, 1);
        View drawer = windows(service.get()).get(0);
        user.accept(drawer);
        // Every tested action must both stop the service and remove the overlay before the
        // broadcast is read.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(windows(service.get()).isEmpty());
        service.destroy();
        // Throws NullPointerException if no command broadcast was sent, which fails the test.
        return lastBroadcast(AutoAppsThirdParty.ACTION_COMMAND).getStringExtra("command");
    }

    @Test
    public void newActionReturnsItsBundleAndBlurb() {
        // Capabilities 0 means no host extensions, so the result carries no relevant-variable
        // list.
        DrawerEditActivity editor = start(editIntent(null, 0));
        setText(editor, R.id.sheetTitleText, "Menu");
        setText(editor, R.id.sheetItems, "Home,Mail");
        setText(editor, R.id.sheetCommand, "home,mail");
        setText(editor, R.id.sheetItemColor, "#ffffff");
        Bundle saved = save(editor);

        assertTrue(PluginBundleManager.isBundleValid(saved));
        assertEquals("Drawer", saved.getString(KEY + "STRING_TYPE"));
        assertEquals("Menu", saved.getString(KEY + "STRING_MESSAGE"));
        assertEquals("Home,Mail", saved.getString(KEY + "STRING_ITEMS"));
        assertEquals("home,mail", saved.getString(KEY + "STRING_COMMAND"));
        assertEquals("#ffffff", saved.getString(KEY + "STRING_COLOR"));
        // The blurb lists title, items and commands on separate lines.
        assertEquals("Title: Menu\nItems: Home,Mail\nCommands: home,mail",
                shadowOf(editor).getResultIntent().getStringExtra(EXTRA_BLURB));
        assertNull(shadowOf(editor).getResultIntent().getExtras().get(RELEVANT_VARIABLES));
    }

    @Test
    public void emptyFieldsAreSavedWithTheirDefaults() {
        // Saving untouched fields shows the defaults: "Not Set" for texts, "Item 1 Pressed" for
        // commands, #FF80CBC4 for the item colour, an empty icon list and "," as separator.
        Bundle saved = save(start(editIntent(null, 0)));
        assertEquals("Not Set", saved.getString(KEY + "STRING_MESSAGE"));
        assertEquals("Not Set", saved.getString(KEY + "STRING_ITEMS"));
        assertEquals("Item 1 Pressed", saved.getString(KEY + "STRING_COMMAND"));
        assertEquals("#FF80CBC4", saved.getString(KEY + "STRING_COLOR"));
        assertEquals("Not Set", saved.getString(KEY + "STRING_BCOLOR"));
        assertEquals("Not Set", saved.getString(KEY + "STRING_BOTTOM"));
        assertEquals("", saved.getString(KEY + "STRING_ICONS"));
        assertEquals(",", saved.getString(KEY + "STRING_SEPARATOR"));
    }

    @Test
    public void withoutOverlayPermissionARefusalSavesNothing() {
        DrawerEditActivity refused = start(editIntent(null, 0));
        backFromOverlaySettings(refused, false);
        // Refused: the editor finishes with no result intent, so the host keeps nothing.
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertNull(shadowOf(refused).getResultIntent());

        DrawerEditActivity granted = start(editIntent(null, 0));
        backFromOverlaySettings(granted, true);
        // Granted: the editor stays open and can still save a valid bundle.
        assertFalse(granted.isFinishing());
        assertTrue(PluginBundleManager.isBundleValid(save(granted)));
    }

    @Test
    public void blurbOverTheHostsLimitIsCut() {
        String blurb = DrawerEditActivity.generateBlurb(app(), "A long drawer title", "First,Second,Third", "one,two,three");
        // Uncut, the three lines would be 26 + 26 + 24 = 76 characters; the result is cut to 60,
        // and the expected start joins title and items with a space.
        assertEquals(60, blurb.length());
        assertTrue(blurb.startsWith("Title: A long drawer title Items: First"));
    }

    @Test
    public void validBundleFillsEveryFieldAndInvalidFillsNone() {
        Bundle saved = PluginBundleManager.generateBundle(app(), "Drawer", "T", "ticon", "#111111", "#222222", "A;B",
                "i1;i2", "", "a;b", "#333333", "#444444", 1, "Bottom", "bicon", "bcmd", ";");
        // Each field has a distinct value, so loading one field from another field's key fails the
        // loop below.
        DrawerEditActivity editor = start(editIntent(saved, 0));
        String[] expected = {"T", "ticon", "#111111", "#222222", "A;B", "i1;i2", "a;b", "#333333", "#444444", "Bottom", "bicon", "bcmd"};
        int[] fields = {R.id.sheetTitleText, R.id.message_icon, R.id.tColor, R.id.sColor, R.id.sheetItems, R.id.iconsAdder,
                R.id.sheetCommand, R.id.sheetItemColor, R.id.sheetBackground, R.id.bottom_text, R.id.bottom_icon, R.id.bottom_command};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], text(editor, fields[i]));
        }
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.side_picker_bar)).getProgress());
        assertEquals(";", editor.separator);

        // Without the message key the bundle is invalid, so the editor loads nothing and keeps its
        // default separator ",".
        saved.remove(KEY + "STRING_MESSAGE");
        DrawerEditActivity untouched = start(editIntent(saved, 0));
        for (int field : fields) {
            assertEquals("", text(untouched, field));
        }
        assertEquals(",", untouched.separator);
    }

    @Test
    public void dontSaveReturnsNoResultAndSaveDoes() {
        DrawerEditActivity editor = start(editIntent(null, 0));
        RoboMenu menu = new RoboMenu(editor);
        // onCreateOptionsMenu fills this RoboMenu with the Save and Don't save items the test then
        // selects.
        editor.onCreateOptionsMenu(menu);
        editor.onOptionsItemSelected(menu.findMenuItem("Don't save"));
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getResultIntent());

        DrawerEditActivity saving = start(editIntent(null, 0));
        // The first editor's menu item is reused here, because AbstractPluginActivity chooses by
        // item id alone.
        saving.onOptionsItemSelected(menu.findMenuItem("Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
    }

    @Test
    public void taskerHostGetsVariablesReplaceKeysTimeoutAndRelevantVariables() {
        // Bits 32, 16 and 64 (112) offer relevant variables, fire-time replacement and synchronous
        // execution; the two variables become the context menu's items 0 and 1.
        DrawerEditActivity editor = start(editIntent(null, OFFERS_VARIABLES | REPLACES_VARIABLES | RUNS_SYNCHRONOUSLY, "%when", "%where"));
        setText(editor, R.id.sheetCommand, "go ");
        editor.getSVariablesM(buttonBeside(editor, R.id.sheetTitleText));
        // Index 1 picks %where and index 0 picks %when; each button opens the menu for the field
        // beside it.
        pickContextItem(editor, 1);
        editor.getSVariablesBu(buttonBeside(editor, R.id.sheetItems));
        pickContextItem(editor, 0);
        editor.getSVariablesCo(buttonBeside(editor, R.id.sheetItemColor));
        pickContextItem(editor, 1);
        editor.getSVariablesC(buttonBeside(editor, R.id.sheetCommand));
        pickContextItem(editor, 0);
        editor.getSVariablesB(buttonBeside(editor, R.id.sheetBackground));
        pickContextItem(editor, 1);
        assertEquals("%where", text(editor, R.id.sheetTitleText));
        assertEquals("%when", text(editor, R.id.sheetItems));
        assertEquals("%where", text(editor, R.id.sheetItemColor));
        // The command field keeps its typed text with the variable appended; the other fields
        // started empty.
        assertEquals("go %when", text(editor, R.id.sheetCommand));
        assertEquals("%where", text(editor, R.id.sheetBackground));

        Bundle saved = save(editor);
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(PluginBundleManager.isBundleValid(saved));
        // The replace keys include the command key, so the host substitutes %when at fire time.
        assertTrue(saved.getString(REPLACE_KEYS).contains(KEY + "STRING_COMMAND"));
        // A synchronous host is asked to wait 100000 ms for signalFinish.
        assertEquals(100000, result.getIntExtra(TIMEOUT, 0));
        // The edit result advertises one relevant variable, described by the nd_notes string.
        assertArrayEquals(new String[]{editor.getString(R.string.nd_notes)}, result.getStringArrayExtra(RELEVANT_VARIABLES));
    }

    @Test
    public void colourFieldsOpenThePickerWhoseSelectWritesTheHex() {
        DrawerEditActivity editor = start(editIntent(null, 0));
        for (int field : new int[]{R.id.sheetItemColor, R.id.tColor, R.id.sColor, R.id.sheetBackground}) {
            // Focusing any colour field opens the picker; the last loop pass leaves the
            // sheetBackground picker as the latest dialog.
            editor.findViewById(field).requestFocus();
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hex_val));
        }
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) picker.findViewById(R.id.red)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.green)).setProgress(128);
        // 255 and 128 are ff and 80 in hex, and blue stays 00, giving #ff8000.
        assertEquals("#ff8000", ((TextView) picker.findViewById(R.id.hex_val)).getText().toString());
        assertEquals("128", ((TextView) picker.findViewById(R.id.greenToolTip)).getText().toString());
        assertEquals(Color.rgb(255, 128, 0), ((ColorDrawable) picker.findViewById(R.id.textView).getBackground()).getColor());
        // Positive writes the hex into the field the picker was opened for.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#ff8000", text(editor, R.id.sheetBackground));

        setText(editor, R.id.sColor, "#123456");
        editor.findViewById(R.id.sColor).requestFocus();
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) cancelled.findViewById(R.id.blue)).setProgress(255);
        // Negative discards the blue change and keeps the typed #123456.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("#123456", text(editor, R.id.sColor));
    }

    @Test
    public void iconManagerResultFillsTheIconsField() {
        DrawerEditActivity editor = start(editIntent(null, 0));
        setText(editor, R.id.iconsAdder, "com.example.a");
        buttonBeside(editor, R.id.iconsAdder).performClick();
        IntentForResult manage = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(IconManagerActivity.class.getName(), manage.intent.getComponent().getClassName());
        // The manager receives the current icons text and the separator, "," by default.
        assertEquals("com.example.a", manage.intent.getStringExtra("ICONS_SELECTED"));
        assertEquals(",", manage.intent.getStringExtra("SEPARATOR"));
        // The FULL_ICON_STRING result replaces the field's text outright.
        shadowOf(editor).receiveResult(manage.intent, Activity.RESULT_OK, new Intent().putExtra("FULL_ICON_STRING", "com.example.a,com.example.b"));
        assertEquals("com.example.a,com.example.b", text(editor, R.id.iconsAdder));
    }

    @Test
    public void withoutPurchaseMoreThanThreeItemsAreCut() {
        DrawerEditActivity editor = start(editIntent(null, 0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.update_banner).getVisibility());
        setText(editor, R.id.sheetItems, "A,B,C,D");
        // Without pro, four items are cut to the first three when the bundle is saved, and a toast
        // says so.
        assertEquals("A,B,C", save(editor).getString(KEY + "STRING_ITEMS"));
        assertEquals("Your items were limited to 3 since pro is not unlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPurchaseLockedFeaturesOfferTheUnlock() {
        DrawerEditActivity editor = start(editIntent(null, 0));
        View[] locked = {editor.findViewById(R.id.side_picker_bar), editor.findViewById(R.id.bottom_text),
                buttonBeside(editor, R.id.bottom_icon), buttonBeside(editor, R.id.message_icon),
                findByText(editor.getWindow().getDecorView(), "Advanced")};
        for (View view : locked) {
            // Reset before each view, so the latest dialog must come from that view.
            ShadowAlertDialog.reset();
            if (view instanceof android.widget.Button) {
                view.performClick();
            } else {
                // The non-button views are probed with an ACTION_DOWN touch.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
            assertEquals("No In App Purchase Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // No locked feature may open its activity before the purchase.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        // Choosing to unlock starts MainActivity with action BUY IAP and closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent buy = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("BUY IAP", buy.getAction());
        assertTrue(editor.isFinishing());

        DrawerEditActivity banner = start(editIntent(null, 0));
        banner.findViewById(R.id.update_banner).performClick();
        assertEquals("BUY IAP", shadowOf(banner).getNextStartedActivity().getAction());
    }

    @Test
    public void purchaseUnlocksItemsSeparatorAndSingleIcons() {
        // The purchase must be recorded before the editor starts, since the banner is already gone
        // at launch.
        purchase();
        DrawerEditActivity editor = start(editIntent(null, 0));
        assertEquals(View.GONE, editor.findViewById(R.id.update_banner).getVisibility());
        setText(editor, R.id.sheetItems, "A;B;C;D");

        findByText(editor.getWindow().getDecorView(), "Advanced").performClick();
        IntentForResult advanced = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AdvancedSectionActivity.class.getName(), advanced.intent.getComponent().getClassName());
        // The advanced screen gets the current separator and returns NEW_SEPARATOR, which decides
        // how the four items are saved.
        assertEquals(",", advanced.intent.getStringExtra("separator"));
        shadowOf(editor).receiveResult(advanced.intent, Activity.RESULT_OK, new Intent().putExtra("NEW_SEPARATOR", ";"));

        buttonBeside(editor, R.id.message_icon).performClick();
        IntentForResult titleIcon = shadowOf(editor).getNextStartedActivityForResult();
        // The title icon is picked through a SINGLE ITEM request whose result carries a URI
        // string; the bottom icon works the same way.
        assertEquals("SINGLE ITEM", titleIcon.intent.getAction());
        shadowOf(editor).receiveResult(titleIcon.intent, Activity.RESULT_OK, new Intent().putExtra("URI", "content://title"));
        buttonBeside(editor, R.id.bottom_icon).performClick();
        IntentForResult bottomIcon = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(bottomIcon.intent, Activity.RESULT_OK, new Intent().putExtra("URI", "content://bottom"));

        Bundle saved = save(editor);
        assertEquals("A;B;C;D", saved.getString(KEY + "STRING_ITEMS"));
        assertEquals(";", saved.getString(KEY + "STRING_SEPARATOR"));
        assertEquals("content://title", saved.getString(KEY + "STRING_TICON"));
        assertEquals("content://bottom", saved.getString(KEY + "STRING_BOTTOM_ICON"));
    }

    @Test
    public void fireStartsTheDrawerServiceWithTheSavedValuesAndNothingElseDoes() {
        // Side 1 and savedDrawer's fixed values must reach the service intent as extras such as
        // title, items, commands, sColor and bCommand.
        Intent started = serviceIntentFor(fireIntent(savedDrawer("Home,Mail", "", "home,mail", "#ffffff", 1)));
        assertEquals(DrawerService.class.getName(), started.getComponent().getClassName());
        assertEquals("<b>Title</b>", started.getStringExtra("title"));
        assertEquals("Home,Mail", started.getStringExtra("items"));
        assertEquals("home,mail", started.getStringExtra("commands"));
        assertEquals("#00ff00", started.getStringExtra("sColor"));
        assertEquals("bottomCmd", started.getStringExtra("bCommand"));
        assertEquals(1, started.getIntExtra("side", 0));

        Bundle invalid = savedDrawer("Home", "", "home", "#ffffff", 0);
        invalid.remove(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE);
        // A bundle without the version code is invalid, so the receiver starts nothing.
        assertNull(serviceIntentFor(fireIntent(invalid)));
        // Called directly with another action, the receiver must ignore an otherwise valid bundle.
        new FireReceiver().onReceive(app(), fireIntent(savedDrawer("Home", "", "home", "#ffffff", 0)).setAction("other"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void serviceShowsTheDrawerAsSaved() {
        installApp("com.example.mail");
        // "-" in items, icons and commands marks a divider row; no.such.app has no installed
        // package.
        Intent started = serviceIntentFor(fireIntent(savedDrawer("Home,-,Mail", "com.example.mail,-,no.such.app", "home,-,mail", "#ffffff", 0)));
        DrawerService service = Robolectric.buildService(DrawerService.class, started).create().startCommand(0, 1).get();
        View drawer = windows(service).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) drawer.getLayoutParams();
        // Side 0 puts the drawer at the start edge with the forward animation.
        assertEquals(Gravity.START, params.gravity);
        assertEquals(R.style.DrawerAnimation, params.windowAnimations);
        assertEquals(Color.BLUE, ((ColorDrawable) drawer.getBackground()).getColor());

        TextView title = drawer.findViewById(R.id.drawerTitle);
        // The HTML title is rendered, so only the visible text Title remains.
        assertEquals("Title", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) title.getBackground()).getColor());
        assertNotNull(((ImageView) drawer.findViewById(R.id.drawer_icon)).getDrawable());

        LinearLayout rows = drawer.findViewById(R.id.drawer_fill_view);
        // Three entries become three children: two item rows and a divider without a text view.
        assertEquals(3, rows.getChildCount());
        assertNull(rows.getChildAt(1).findViewById(R.id.textRow));
        // Heights exist only after layout, which the idle lets run: an item row is 48 dp and the
        // divider at least 1 dp.
        idle();
        float dp = drawer.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(48 * dp), rows.getChildAt(0).getHeight());
        assertTrue(rows.getChildAt(1).getHeight() >= Math.round(dp));
        TextView home = rows.getChildAt(0).findViewById(R.id.textRow);
        assertEquals("Home", home.getText().toString());
        assertEquals(Color.WHITE, home.getCurrentTextColor());
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.iconRow)).getDrawable());
        // An icon entry naming an uninstalled package leaves the row without an icon rather than
        // failing.
        assertNull(((ImageView) rows.getChildAt(2).findViewById(R.id.iconRow)).getDrawable());

        TextView bottom = drawer.findViewById(R.id.bottom_text_row);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("Bottom", bottom.getText().toString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.dividerView).getVisibility());
    }

    @Test
    public void endSideAndBadColoursFallBack() {
        Intent started = serviceIntentFor(fireIntent(savedDrawer("Home", "", "home", "no colour", 1)));
        ServiceController<DrawerService> shown = Robolectric.buildService(DrawerService.class, started).create().startCommand(0, 1);
        // A second start command must not add a second drawer window.
        shown.startCommand(0, 2);
        assertEquals(1, windows(shown.get()).size());
        View drawer = windows(shown.get()).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) drawer.getLayoutParams();
        assertEquals(Gravity.END, params.gravity);
        assertEquals(R.style.ReverseDrawerAnimation, params.windowAnimations);
        TextView home = ((LinearLayout) drawer.findViewById(R.id.drawer_fill_view)).getChildAt(0).findViewById(R.id.textRow);
        // An unparsable item colour falls back to the default #FF80CBC4.
        assertEquals(Color.parseColor("#FF80CBC4"), home.getCurrentTextColor());
    }

    @Test
    public void recycledDrawerListRowDropsThePreviousIcon() {
        installApp("com.example.mail");
        MainInfo mail = new MainInfo();
        mail.uri = "com.example.mail";
        MainInfo plain = new MainInfo();
        plain.uri = "Not Set";
        ListAdapter adapter = new ListAdapter(app(), R.layout.custom_row, Arrays.asList(mail, plain), "Drawer");
        // Row 0 names the installed app and gets its icon; rebinding that view for a Not Set entry
        // must clear the icon.
        View row = adapter.getView(0, null, null);
        assertNotNull(((ImageView) row.findViewById(R.id.iconRow)).getDrawable());
        assertNull(((ImageView) adapter.getView(1, row, null).findViewById(R.id.iconRow)).getDrawable());
    }

    @Test
    public void separatorIsSplitOnAsTypedNotAsARegularExpression() {
        installApp("com.example.mail");
        // "|" is regular-expression alternation, and String.split("|") would break the text into
        // single characters, so two rows prove a plain split.
        Bundle saved = savedDrawer("Inbox|Outbox", "no.such.app|com.example.mail", "in|out", "#ffffff", 0);
        saved.putString(KEY + "STRING_SEPARATOR", "|");
        // The command reaches AutoAppsThirdParty as navigationcommand=:= followed by the tapped
        // row's command.
        assertEquals("navigationcommand=:=out", reported(fireIntent(saved), drawer -> {
            LinearLayout rows = drawer.findViewById(R.id.drawer_fill_view);
            assertEquals(2, rows.getChildCount());
            assertEquals("Outbox", ((TextView) rows.getChildAt(1).findViewById(R.id.textRow)).getText().toString());
            assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.iconRow)).getDrawable());
            rows.getChildAt(1).performClick();
        }));
    }

    @Test
    public void tappedRowIsReportedToTheHostAndAutoApps() {
        assertEquals("navigationcommand=:=mail", reported(fireIntent(savedDrawer("Home,Mail", "", "home,mail", "#ffffff", 0)),
                drawer -> ((LinearLayout) drawer.findViewById(R.id.drawer_fill_view)).getChildAt(1).performClick()));
        Intent completed = lastBroadcast("host.COMPLETED");
        // -1 is Activity.RESULT_OK; the tapped command comes back as the %nd_command variable.
        assertEquals(-1, completed.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0));
        assertEquals("mail", completed.getBundleExtra("net.dinglisch.android.tasker.extras.VARIABLES").getString("%nd_command"));
    }

    @Test
    public void shortCommandsBottomRowAndDragShutReportTheirOwn() {
        Intent fire = fireIntent(savedDrawer("Home,Mail,News", "", "home", "#ffffff", 0));
        // Without the capability extra, no completion broadcast is sent, even though the fire
        // intent still carries a completion intent.
        fire.removeExtra(CAPABILITIES);
        // There is only one command for three items, so the third row reports the generated Item 3
        // Pressed.
        assertEquals("navigationcommand=:=Item 3 Pressed", reported(fire,
                drawer -> ((LinearLayout) drawer.findViewById(R.id.drawer_fill_view)).getChildAt(2).performClick()));
        assertNull(lastBroadcast("host.COMPLETED"));
        // The bottom row reports the saved bottom command.
        assertEquals("navigationcommand=:=bottomCmd", reported(fire, drawer -> drawer.findViewById(R.id.bottom_text_row).performClick()));

        assertEquals("navigationcommand=:=Dismissed", reported(fire, drawer -> {
            View dragArea = drawer.findViewById(R.id.test);
            // Dragging from x 270 to 50 across the drag area closes the drawer and reports
            // Dismissed.
            dragArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 10, 0));
            dragArea.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
            dragArea.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 10, 0));
        }));
    }
}
