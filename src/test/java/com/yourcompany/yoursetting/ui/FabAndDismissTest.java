/*
 * Robolectric tests for the floating-button plugin action and the dismiss action, followed from
 * the edit screen through the saved bundle to the running overlay service. The edit tests start
 * FABDialogEditActivity from an edit intent, fill or read its fields, and check the bundle and
 * blurb that saving returns. The service tests turn a saved bundle into a fire intent, turn that
 * into the service start intent, and inspect the windows the service adds. Windows, broadcasts,
 * started activities and the purchase made by purchase() all live on the shared Robolectric
 * application, so a later step in the same test reads back what an earlier step left there.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import android.support.design.widget.FloatingActionButton;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.yourcompany.yoursetting.DismissAction;
import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.bundle.PluginBundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.yourcompany.yoursetting.TestSupport.*;
import static com.yourcompany.yoursetting.ui.DrawerActionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FabAndDismissTest {

    /**
     * Builds the editor through the full setup lifecycle, so its views are already filled from the
     * edit intent before a test touches them.
     */
    static FABDialogEditActivity start(Intent edit) {
        return Robolectric.buildActivity(FABDialogEditActivity.class, edit).setup().get();
    }

    /**
     * Builds a saved FAB bundle with known values, without going through the editor; the icon goes
     * into two slots, the side is an int, and the unused string slots stay empty.
     */
    static Bundle savedFab(String icon, String color, String command, int side) {
        return PluginBundleManager.generateBundle(app(), "FAB", icon, icon, color, "", "", "", "", command, "", "", side, "", "", "", "");
    }

    /**
     * Starts the service the way a fire from the host would: the saved bundle becomes a fire
     * intent, that becomes the service intent, and startCommand runs with start id 1. Later calls
     * on the same controller can deliver further commands with higher ids.
     */
    static ServiceController<FABService> show(Bundle saved) {
        return Robolectric.buildService(FABService.class, serviceIntentFor(fireIntent(saved))).create().startCommand(0, 1);
    }

    /**
     * Takes the newest window, because the window list is shared by the whole application and a
     * second show stacks another window after the first.
     */
    static FloatingActionButton button(ServiceController<FABService> service) {
        List<View> shown = windows(service.get());
        return shown.get(shown.size() - 1).findViewById(R.id.fabServiceButton);
    }

    @Test
    public void newActionReturnsItsBundleAndBlurb() {
        FABDialogEditActivity editor = start(editIntent(null, 0));
        setText(editor, R.id.message_icon, "com.example.mail");
        setText(editor, R.id.tColor, "#ff0000");
        setText(editor, R.id.sheetCommand, "open");
        ((SeekBar) editor.findViewById(R.id.side_picker_bar)).setProgress(1);
        Bundle saved = save(editor);
        assertTrue(PluginBundleManager.isBundleValid(saved));
        assertEquals("FAB", saved.getString(KEY + "STRING_TYPE"));
        assertEquals("com.example.mail", saved.getString(KEY + "STRING_TICON"));
        assertEquals("#ff0000", saved.getString(KEY + "STRING_TCOLOR"));
        assertEquals("open", saved.getString(KEY + "STRING_COMMAND"));
        assertEquals(1, saved.getInt(KEY + "INT_SIDE"));
        // The blurb is the saved command after a "Command: " prefix.
        assertEquals("Command: open", shadowOf(editor).getResultIntent().getStringExtra(EXTRA_BLURB));

        // An editor saved with nothing entered stores "Not Set" for icon and colour and "Item 1
        // Pressed" as the command, rather than empty strings.
        Bundle empty = save(start(editIntent(null, 0)));
        assertEquals("Not Set", empty.getString(KEY + "STRING_TICON"));
        assertEquals("Not Set", empty.getString(KEY + "STRING_TCOLOR"));
        assertEquals("Item 1 Pressed", empty.getString(KEY + "STRING_COMMAND"));
    }

    @Test
    public void withoutOverlayPermissionARefusalSavesNothing() {
        FABDialogEditActivity refused = start(editIntent(null, 0));
        // Coming back from the overlay settings without the permission finishes the editor with no
        // result intent, so nothing is saved. With the permission granted, the editor stays open.
        backFromOverlaySettings(refused, false);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getResultIntent());

        FABDialogEditActivity granted = start(editIntent(null, 0));
        backFromOverlaySettings(granted, true);
        assertFalse(granted.isFinishing());
    }

    @Test
    public void existingActionFillsItsFields() {
        // Editing an existing action loads every saved value back into its field, and the side
        // comes back as the seek bar progress.
        FABDialogEditActivity editor = start(editIntent(savedFab("com.example.mail", "#00ff00", "open", 1), 0));
        assertEquals("com.example.mail", text(editor, R.id.message_icon));
        assertEquals("#00ff00", text(editor, R.id.tColor));
        assertEquals("open", text(editor, R.id.sheetCommand));
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.side_picker_bar)).getProgress());
    }

    @Test
    public void pickedSingleIconLandsInTheIconField() {
        FABDialogEditActivity editor = start(editIntent(null, 0));
        // The button beside the icon field opens the icon manager in SINGLE ITEM mode for a
        // result, and the URI extra it answers with becomes the field text.
        buttonBeside(editor, R.id.message_icon).performClick();
        IntentForResult single = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(IconManagerActivity.class.getName(), single.intent.getComponent().getClassName());
        assertEquals("SINGLE ITEM", single.intent.getAction());
        shadowOf(editor).receiveResult(single.intent, Activity.RESULT_OK, new Intent().putExtra("URI", "content://icon"));
        assertEquals("content://icon", text(editor, R.id.message_icon));
    }

    @Test
    public void variableButtonsAppendToTheirOwnFields() {
        // OFFERS_VARIABLES with two names makes the editor offer them. Each field's own button
        // opens the variable dialog, and the picked item is appended to that field, which is why
        // the typed "open " prefix is kept.
        FABDialogEditActivity editor = start(editIntent(null, OFFERS_VARIABLES, "%colour", "%what"));
        buttonBeside(editor, R.id.tColor).performClick();
        assertEquals("Tasker Variable Select", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pickContextItem(editor, 0);
        setText(editor, R.id.sheetCommand, "open ");
        buttonBeside(editor, R.id.sheetCommand).performClick();
        pickContextItem(editor, 1);
        assertEquals("%colour", text(editor, R.id.tColor));
        assertEquals("open %what", text(editor, R.id.sheetCommand));

        save(editor);
        // The relevant variables reported on save are only the fab_notes string, whatever
        // variables were offered.
        assertArrayEquals(new String[]{editor.getString(R.string.fab_notes)},
                shadowOf(editor).getResultIntent().getStringArrayExtra(RELEVANT_VARIABLES));
    }

    @Test
    public void colourNeedsThePurchase() {
        FABDialogEditActivity unpaid = start(editIntent(null, 0));
        // A touch on the colour field without the purchase shows the purchase offer instead of the
        // picker. Its positive button starts the BUY IAP activity once the looper has run.
        unpaid.findViewById(R.id.tColor).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No In App Purchase Found", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("BUY IAP", shadowOf(unpaid).getNextStartedActivity().getAction());

        // After purchase(), focus on the colour field opens the picker dialog. With red and green
        // untouched and blue set to 255, confirming writes #0000ff.
        purchase();
        FABDialogEditActivity paid = start(editIntent(null, 0));
        paid.findViewById(R.id.tColor).requestFocus();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) picker.findViewById(R.id.blue)).setProgress(255);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#0000ff", text(paid, R.id.tColor));
    }

    @Test
    public void fireStartsTheFabServiceWithTheSavedValues() {
        // The values in the fire intent are copied to the service start intent under the extras
        // icon, commands, fabColor and side.
        Intent started = serviceIntentFor(fireIntent(savedFab("com.example.mail", "#00ff00", "open", 1)));
        assertEquals(FABService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.mail", started.getStringExtra("icon"));
        assertEquals("open", started.getStringExtra("commands"));
        assertEquals("#00ff00", started.getStringExtra("fabColor"));
        assertEquals(1, started.getIntExtra("side", 0));
    }

    @Test
    public void serviceShowsTheButtonAsSaved() {
        // With the icon's package installed and side 0, the button takes the saved tint and the
        // installed package's drawable, and its window sits at the bottom start corner.
        installApp("com.example.mail");
        ServiceController<FABService> shown = show(savedFab("com.example.mail", "#00ff00", "open", 0));
        FloatingActionButton fab = button(shown);
        assertEquals(Color.GREEN, fab.getBackgroundTintList().getDefaultColor());
        assertEquals(Color.MAGENTA, ((ColorDrawable) fab.getDrawable()).getColor());
        assertEquals(Gravity.START | Gravity.BOTTOM, ((WindowManager.LayoutParams) windows(shown.get()).get(0).getLayoutParams()).gravity);

        // A button inflated from the test layout under the translucent theme gives the default
        // tint, which an unparsable colour such as "no colour" must match. "Not Set" still yields
        // a drawable, and side 1 puts this second window at the bottom end.
        FloatingActionButton layout = LayoutInflater.from(new ContextThemeWrapper(app(), R.style.Theme_AppCompat_Translucent))
                .inflate(R.layout.test, null).findViewById(R.id.fabServiceButton);
        ServiceController<FABService> plain = show(savedFab("Not Set", "no colour", "open", 1));
        assertEquals(layout.getBackgroundTintList().getDefaultColor(), button(plain).getBackgroundTintList().getDefaultColor());
        assertNotNull(button(plain).getDrawable());
        assertEquals(Gravity.END | Gravity.BOTTOM, ((WindowManager.LayoutParams) windows(plain.get()).get(1).getLayoutParams()).gravity);
    }

    @Test
    public void tappedButtonIsReportedToTheHostAndAutoApps() {
        ServiceController<FABService> shown = show(savedFab("Not Set", "#00ff00", "open", 0));
        // A second command with start id 2 leaves one window, not two. The click then removes it.
        shown.startCommand(0, 2);
        assertEquals(1, windows(shown.get()).size());
        button(shown).performClick();
        assertTrue(windows(shown.get()).isEmpty());
        shown.destroy();
        // After destroy, the command goes out to AutoApps as fabcommand=:=open, and the host
        // receives a completion whose variables hold %fab_command.
        assertEquals("fabcommand=:=open", lastBroadcast(AutoAppsThirdParty.ACTION_COMMAND).getStringExtra("command"));
        assertEquals("open", lastBroadcast("host.COMPLETED").getBundleExtra("net.dinglisch.android.tasker.extras.VARIABLES").getString("%fab_command"));
    }

    @Test
    public void dismissActionRemovesTheShownDrawerAndButton() {
        // The dismiss editor has no fields to fill; saving gives a valid bundle of type Dismiss
        // and a fixed blurb.
        DismissEditActivity editor = Robolectric.buildActivity(DismissEditActivity.class, editIntent(null, 0)).setup().get();
        Bundle saved = save(editor);
        assertTrue(PluginBundleManager.isBundleValid(saved));
        assertEquals("Dismiss", saved.getString(KEY + "STRING_TYPE"));
        assertEquals("All plugin actions currently running will be dismissed", shadowOf(editor).getResultIntent().getStringExtra(EXTRA_BLURB));

        // One drawer and one button are shown, so the dismiss has two windows to remove.
        ServiceController<DrawerService> drawer = Robolectric.buildService(DrawerService.class,
                serviceIntentFor(fireIntent(savedDrawer("Home", "", "home", "#ffffff", 0)))).create().startCommand(0, 1);
        ServiceController<FABService> fab = show(savedFab("Not Set", "#00ff00", "open", 0));
        assertEquals(2, windows(app()).size());

        // Firing the dismiss bundle starts DismissAction, which is already finishing after setup.
        // The next two started service intents are delivered to the running drawer and button
        // services as start id 2, which empties the window list. Destroying each service then
        // sends one completion to the host.
        app().sendBroadcast(fireIntent(saved));
        idle();
        Intent dismiss = shadowOf(app()).getNextStartedActivity();
        assertEquals(DismissAction.class.getName(), dismiss.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(DismissAction.class, dismiss).setup().get().isFinishing());
        drawer.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        fab.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        assertTrue(windows(app()).isEmpty());
        drawer.destroy();
        fab.destroy();
        assertEquals(2, broadcasts("host.COMPLETED").size());
    }
}
