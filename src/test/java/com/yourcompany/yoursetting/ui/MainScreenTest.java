/*
 * Drives the plug-in's main screen and settings under Robolectric through real clicks and menu
 * items, then checks what left the app: started intents, dialogs, broadcasts, component state and
 * shared preferences. Each test builds fresh activities. clickAndGetDialog clears the dialog
 * record first, so the dialog it returns came from that click. Theme and purchase flag live in
 * "Settings" and "settings", which differ only in case and so are two separate preference files.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.yourcompany.yoursetting.MainActivityLauncher;
import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.receiver.FireReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.yourcompany.yoursetting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These are the exact texts the first test looks up on the main screen, and the same texts are
     * clicked below, so changing a label in the layout fails these tests.
     */
    static final String[] BUTTONS = {"Tutorial", "HTML Tutorial", "Changelog", "Support the Developer", "Payment Explanation",
            "Join the Beta", "Contact the Developer", "Other Apps", "Special Thanks"};

    @Before
    public void device() {
        giveAndroidId();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Returning the launcher
     * entry point as MainActivity compiles only because MainActivityLauncher is a subtype of it.
     */
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivityLauncher.class).setup().get();
    }

    static AlertDialog clickAndGetDialog(Activity main, String button) {
        // Without the reset, a click that opens no dialog would still hand back an earlier dialog.
        // After the reset, such a click gives null.
        ShadowAlertDialog.reset();
        findByText(main.getWindow().getDecorView(), button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean isLight(Activity activity) {
        TypedValue light = new TypedValue();
        // resolveAttribute is false when the theme does not define the attribute. So a theme
        // without isLightTheme counts as dark, as does one that sets it to false, whose data is 0.
        return activity.getTheme().resolveAttribute(R.attr.isLightTheme, light, true) && light.data != 0;
    }

    @Test
    public void launcherOpensTheMainScreenDarkOrLight() {
        MainActivity dark = launch();
        for (String button : BUTTONS) {
            assertNotNull(button, findByText(dark.getWindow().getDecorView(), button));
        }
        assertFalse(isLight(dark));
        assertEquals(R.style.Theme_AppCompat_Dialog_Alert_Dark, dark.dialogTheme);

        // commit() writes synchronously. The value has to be stored before the second launch,
        // which reads it as that activity is created.
        app().getSharedPreferences("Settings", 0).edit().putBoolean("light", true).commit();
        MainActivity light = launch();
        assertTrue(isLight(light));
        assertEquals(R.style.Theme_AppCompat_Light_Dialog_Alert_Material, light.dialogTheme);
    }

    @Test
    public void hostResolvesThePlugInsEntryPoints() {
        PackageManager pm = app().getPackageManager();
        List<String> editors = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(EDIT_SETTING), 0)) {
            editors.add(info.activityInfo.name);
        }
        assertTrue(editors.contains(DrawerEditActivity.class.getName()));
        assertTrue(editors.contains(FABDialogEditActivity.class.getName()));
        assertTrue(editors.contains(DismissEditActivity.class.getName()));
        // This expects exactly three: adding another activity for the edit action to the manifest
        // fails the test.
        assertEquals(3, editors.size());
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(FIRE_SETTING), 0);
        assertEquals(FireReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void mainScreenButtonsOpenTheirDialogsAndLinks() {
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);

        clickAndGetDialog(main, "Changelog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes what it returns, so each check takes the next start in
        // order, and one extra start shifts every later assertion.
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());

        findByText(main.getWindow().getDecorView(), "Contact the Developer").performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        findByText(main.getWindow().getDecorView(), "Other Apps").performClick();
        assertEquals(main.getString(R.string.dev_link), shadow.getNextStartedActivity().getDataString());

        clickAndGetDialog(main, "Tutorial").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadow.getNextStartedActivity());
        // The first tutorial click started nothing. Registering this component with a
        // main/launcher filter lets the shadow package manager resolve it, and the second click
        // must then start exactly this component.
        ComponentName tasker = new ComponentName("net.dinglisch.android.taskerm", "net.dinglisch.android.taskerm.Tasker");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(tasker);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(tasker, launcher);
        clickAndGetDialog(main, "Tutorial").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(tasker, shadow.getNextStartedActivity().getComponent());

        assertEquals("IAP Explanation", shadowOf(clickAndGetDialog(main, "Payment Explanation")).getTitle());
        AlertDialog beta = clickAndGetDialog(main, "Join the Beta");
        assertTrue(((TextView) beta.findViewById(R.id.beta_step2)).getText().toString().contains("this link"));
        assertEquals("Special Thanks", shadowOf(clickAndGetDialog(main, "Special Thanks")).getTitle());
        findByText(main.getWindow().getDecorView(), "HTML Tutorial").performClick();
        assertEquals(HTMLTutorialActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void darkThemeDialogsShowTheirTitleOnADarkBox() {
        // This launch is dark because Robolectric resets preferences between tests.
        AlertDialog changelog = clickAndGetDialog(launch(), "Changelog");
        int title = ((TextView) findByText(changelog.getWindow().getDecorView(), "Whats new?")).getCurrentTextColor();
        int box = ((ColorDrawable) changelog.getWindow().getDecorView().getBackground()).getColor();
        // Luminance runs from 0 to 1. White text at 1.0 on a near-black box around 0.03 passes,
        // while dark text on the dark box fails. The cast above throws if the background is not a
        // plain color.
        assertTrue(Color.luminance(title) - Color.luminance(box) > 0.5f);
    }

    @Test
    public void supportListAsksTheStoreForTheProductsBuyIntent() {
        installBilling();
        // With the "BUY IAP" action, the activity opens the support list by itself, so no click is
        // needed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("BUY IAP")).setup().get();
        AlertDialog donations = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, donations.getListView().getAdapter().getCount());
        View sandwich = donations.getListView().getAdapter().getView(2, null, donations.getListView());
        assertEquals("Sandwich", ((TextView) sandwich.findViewById(R.id.title)).getText().toString());
        assertEquals("$3.18", ((TextView) sandwich.findViewById(R.id.price)).getText().toString());

        shadowOf(donations).clickOnItem(2);
        ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, buy.requestCode);
        buy.send();
        assertEquals(main.getString(R.string.sandwich), shadowOf(app()).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void stopStoresThePurchaseStateFromTheStore() {
        installBilling();
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        // Each read defaults to the opposite of the expected value, so it passes only when the
        // flag was really written.
        assertFalse(app().getSharedPreferences("settings", 0).getBoolean("IAP AUTHORIZED", true));

        purchase();
        assertTrue(app().getSharedPreferences("settings", 0).getBoolean("IAP AUTHORIZED", false));
    }

    @Test
    public void autoAppsCommandsAreRegisteredFromTheMenuAndAfterTheFirstStop() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(broadcasts(AutoAppsThirdParty.ACTION_REGISTER_COMMANDS).isEmpty());
        shadowOf(first.get()).clickMenuItem(R.id.updateAuto);
        List<Intent> registered = broadcasts(AutoAppsThirdParty.ACTION_REGISTER_COMMANDS);
        assertArrayEquals(new String[]{"navigationcommand"}, registered.get(0).getStringArrayExtra("commands"));
        assertArrayEquals(new String[]{"fab_command"}, registered.get(1).getStringArrayExtra("variables"));

        // The first activity is only stopped, not destroyed, before a second one is set up.
        first.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, broadcasts(AutoAppsThirdParty.ACTION_REGISTER_COMMANDS).size());
    }

    @Test
    public void settingsHideTheLauncherAndSwitchTheTheme() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.settings);
        // Robolectric only records the started intent, so Settings is built separately below.
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ComponentName launcher = new ComponentName(app(), MainActivityLauncher.class);
        settings.hideSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(launcher));
        // A fresh Settings screen reads the disabled component back as a checked switch.
        assertTrue(Robolectric.buildActivity(Settings.class).setup().get().hideSwitch.isChecked());
        settings.hideSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(launcher));

        // The preference is written on the click itself, before the dialog is answered, so the
        // negative button has to undo both the switch and the stored value.
        settings.lightSwitch.performClick();
        assertTrue(app().getSharedPreferences("Settings", 0).getBoolean("light", false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(settings.lightSwitch.isChecked());
        assertFalse(app().getSharedPreferences("Settings", 0).getBoolean("light", true));

        settings.lightSwitch.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes Settings and starts MainActivity, and the stored value stays true.
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(Settings.class).setup().get().lightSwitch.isChecked());
    }
}
