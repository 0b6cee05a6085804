/*
 * Robolectric tests for the icon manager and the screens it opens for a pick: the source popup,
 * the app icon grid, the contacts picker and the advanced separator screen. The manager is started
 * with a separator-joined icon string and shows one row per icon in fillLayout; on done it returns
 * the rows joined again as FULL_ICON_STRING. Each add or edit goes through the popup first, and
 * the position the popup returns picks which source activity is started for a result. The helpers
 * here answer those nested results in order, grant the contacts permission when it is asked for,
 * and capture the action mode that a long press starts, because a row's edit and delete run
 * through that mode's menu.
 */
package com.yourcompany.yoursetting.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yourcompany.yoursetting.PopupActivity;
import com.yourcompany.yoursetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static com.yourcompany.yoursetting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconManagerTest {

    /**
     * Starts the manager with a comma separator. The controller is returned so a test can pause
     * and resume the same instance.
     */
    static ActivityController<IconManagerActivity> manage(String icons) {
        Intent manage = new Intent(app(), IconManagerActivity.class).putExtra("ICONS_SELECTED", icons).putExtra("SEPARATOR", ",");
        return Robolectric.buildActivity(IconManagerActivity.class, manage).setup();
    }

    static IconManagerActivity open(String icons) {
        return manage(icons).get();
    }

    /** The provider behind this content URI serves an image. */
    static Uri image(String uri) {
        // Registers the launcher icon as the stream behind the URI on the shadow resolver, so the
        // manager can decode an image for a row or result that points there.
        shadowOf(app().getContentResolver()).registerInputStream(Uri.parse(uri), app().getResources().openRawResource(R.drawable.ic_launcher));
        return Uri.parse(uri);
    }

    static LinearLayout rows(IconManagerActivity manager) {
        return manager.findViewById(R.id.fillLayout);
    }

    /**
     * Clicks a menu item that ends the manager and returns the joined icons. It asserts RESULT_OK,
     * so it suits only items that accept the edit, such as advancedDone and home.
     */
    static String done(IconManagerActivity manager, int itemId) {
        shadowOf(manager).clickMenuItem(itemId);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        return shadowOf(manager).getResultIntent().getStringExtra("FULL_ICON_STRING");
    }

    /** Picks the source at this position in the popup, then answers the source with its result. */
    static IntentForResult pickSource(Activity manager, int position) {
        ShadowActivity shadow = shadowOf(manager);
        IntentForResult popup = shadow.getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        // Positions map to sources as the tests show: 0 is the icon pack chooser, 1 the app icon
        // grid, 2 an image document, 3 contacts behind a permission request and 4 a content pick.
        // The source is the next activity started for a result after the popup answers.
        shadow.receiveResult(popup.intent, Activity.RESULT_OK, new Intent().putExtra("POSITION", position));
        return shadow.getNextStartedActivityForResult();
    }

    /** The user grants the contacts permission that the manager asked for; returns the picker it opens then. */
    static IntentForResult contactPickerAfterTheGrant(Activity manager) {
        // The manager must already have asked for exactly READ_CONTACTS. The test grants it on the
        // application and then delivers the result by calling onRequestPermissionsResult itself,
        // after which the manager opens the contacts picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(manager).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        manager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult contact = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.intent.getData());
        return contact;
    }

    /** Keeps the action mode that a long press starts, as the window hears of it. */
    static ActionMode[] actionModes(Activity manager) {
        // Wraps the window callback in a proxy that records the ActionMode passed to
        // onActionModeStarted and forwards every call to the callback it replaced, so the activity
        // still behaves as before. The one-slot array lets the lambda write the mode and the test
        // read it; each new long press overwrites it with the latest mode.
        final ActionMode[] started = new ActionMode[1];
        final Window.Callback appCompat = manager.getWindow().getCallback();
        manager.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActionModeStarted")) {
                        started[0] = (ActionMode) args[0];
                    }
                    return method.invoke(appCompat, args);
                }));
        return started;
    }

    @Test
    public void opensOneRowPerIconAndReturnsThemJoined() {
        // Only com.example.a is installed, yet both rows appear, each tagged and labelled with its
        // icon string. Done and home both return the joined string unchanged.
        installApp("com.example.a");
        IconManagerActivity manager = open("com.example.a,com.example.b");
        assertEquals(2, rows(manager).getChildCount());
        assertEquals("com.example.b", rows(manager).getChildAt(1).getTag());
        assertEquals("com.example.b", ((TextView) rows(manager).getChildAt(1).findViewById(R.id.icon_nameHolder)).getText().toString());
        assertNotNull(((ImageView) rows(manager).getChildAt(0).findViewById(R.id.icon_placeHolder)).getDrawable());
        assertEquals("com.example.a,com.example.b", done(manager, R.id.advancedDone));
        assertEquals("com.example.a,com.example.b", done(open("com.example.a,com.example.b"), android.R.id.home));

        // Empty input and "Not Set" both give no rows, and cancel returns RESULT_CANCELED.
        assertEquals(0, rows(open("")).getChildCount());
        IconManagerActivity notSet = open("Not Set");
        assertEquals(0, rows(notSet).getChildCount());
        shadowOf(notSet).clickMenuItem(R.id.iconmanageCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notSet).getResultCode());

        IconManagerActivity cleared = open("com.example.a,com.example.b");
        // clearAll removes every row, so done returns an empty string; mainApp then opens
        // MainActivity.
        shadowOf(cleared).clickMenuItem(R.id.clearAll);
        assertEquals("", done(cleared, R.id.advancedDone));
        shadowOf(cleared).clickMenuItem(R.id.mainApp);
        assertEquals(MainActivity.class.getName(), shadowOf(cleared).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSourceAppendsItsPick() {
        IconManagerActivity manager = open("");
        View fab = manager.findViewById(R.id.managerFab);

        // Each FAB click goes through the popup and then the chosen source. Every result is
        // appended as a new row, so the five picks come back joined in the order they were made.
        fab.performClick();
        IntentForResult ipack = pickSource(manager, 0);
        assertEquals(Intent.ACTION_CHOOSER, ipack.intent.getAction());
        assertEquals("net.dinglisch.android.ipack.actions.ICON_SELECT", ((Intent) ipack.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(manager).receiveResult(ipack.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("android.resource://com.example.pack/icons")).putExtra("net.dinglisch.android.ipack.extras.ICON_ID", 7));

        fab.performClick();
        IntentForResult appIcon = pickSource(manager, 1);
        assertEquals(ActivityIconSelector.class.getName(), appIcon.intent.getComponent().getClassName());
        shadowOf(manager).receiveResult(appIcon.intent, Activity.RESULT_OK, new Intent().putExtra("ICON_SELECTED", "com.example.a"));

        fab.performClick();
        IntentForResult document = pickSource(manager, 2);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.intent.getAction());
        assertEquals("image/*", document.intent.getType());
        shadowOf(manager).receiveResult(document.intent, Activity.RESULT_OK, new Intent().setData(image("content://com.example.images/1")));

        fab.performClick();
        // Source 3 first asks for the contacts permission. The picked contact URI is stored with
        // /photo appended, which is why that photo URI is registered as an image before the result
        // arrives.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pickSource(manager, 3).intent.getAction());
        IntentForResult contact = contactPickerAfterTheGrant(manager);
        image("content://com.android.contacts/contacts/5/photo");
        shadowOf(manager).receiveResult(contact.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));

        fab.performClick();
        IntentForResult content = pickSource(manager, 4);
        assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
        shadowOf(manager).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(image("content://pack/2")));

        // Row 2 is the document pick, whose drawable loads from the stream registered for it.
        assertNotNull(((ImageView) rows(manager).getChildAt(2).findViewById(R.id.icon_placeHolder)).getDrawable());
        assertEquals("android.resource://com.example.pack/7,com.example.a,content://com.example.images/1,"
                + "content://com.android.contacts/contacts/5/photo,content://pack/2", done(manager, R.id.advancedDone));
    }

    @Test
    public void separatorIsSplitOnAsTyped() {
        // The separator * is matched as typed: a*b gives rows a and b, and they are joined back
        // with the same separator.
        Intent manage = new Intent(app(), IconManagerActivity.class).putExtra("ICONS_SELECTED", "a*b").putExtra("SEPARATOR", "*");
        IconManagerActivity manager = Robolectric.buildActivity(IconManagerActivity.class, manage).setup().get();
        assertEquals(2, rows(manager).getChildCount());
        assertEquals("a*b", done(manager, R.id.advancedDone));
    }

    @Test
    public void longPressEditsOrDeletesTheRow() {
        // The controller is kept so the activity can be paused and resumed mid-test while its rows
        // stay in place.
        ActivityController<IconManagerActivity> controller = manage("com.example.a,com.example.b");
        IconManagerActivity manager = controller.get();
        ActionMode[] started = actionModes(manager);

        // A long press on index 1 starts an action mode titled with the one-based item number. Its
        // edit item reopens the popup, and the new pick replaces the tag of that same row instead
        // of adding one.
        rows(manager).getChildAt(1).performLongClick();
        assertEquals("Item 2 selected", started[0].getTitle().toString());
        started[0].getMenu().performIdentifierAction(R.id.editIcon, 0);
        IntentForResult appIcon = pickSource(manager, 1);
        assertEquals(ActivityIconSelector.class.getName(), appIcon.intent.getComponent().getClassName());
        shadowOf(manager).receiveResult(appIcon.intent, Activity.RESULT_OK, new Intent().putExtra("ICON_SELECTED", "com.example.c"));
        assertEquals("com.example.c", rows(manager).getChildAt(1).getTag());
        controller.pause().resume();

        // Delete hides the row at once and offers undo in a snackbar. After undo, running the
        // clock five seconds further changes nothing, and both rows remain.
        View first = rows(manager).getChildAt(0);
        first.performLongClick();
        started[0].getMenu().performIdentifierAction(R.id.deleteIcon, 0);
        assertEquals(View.GONE, first.getVisibility());
        idle();
        manager.findViewById(R.id.snackbar_action).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(2, rows(manager).getChildCount());

        // Deleted again without undo, the hidden row is already left out of done's result. Once
        // five seconds pass, it is removed from the layout.
        first.performLongClick();
        started[0].getMenu().performIdentifierAction(R.id.deleteIcon, 0);
        assertEquals("com.example.c", done(manager, R.id.advancedDone));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, rows(manager).getChildCount());
    }

    /**
     * Drags one row onto another by sending drag-started and then drop to the target, with the
     * dragged row as local state. The dragged row must be visible after the drop. The looper is
     * run so that pending work finishes before the next drop reads indexes.
     */
    static void drop(LinearLayout rows, int dragged, int target) {
        View row = rows.getChildAt(dragged);
        rows.getChildAt(target).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(row).build());
        rows.getChildAt(target).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(row).build());
        assertEquals(View.VISIBLE, row.getVisibility());
        idle();
    }

    @Test
    public void droppedRowGoesBeforeOrAfterTheTargetAsItCameFromBelowOrAbove() {
        IconManagerActivity manager = open("a,b,c");
        manager.createItem("d");
        manager.createItem("e");
        idle();
        // Starting from a,b,c,d,e: a dropped on c came from above, so it goes after c (b,c,a,d,e).
        // e dropped on d came from below, so it goes before d (b,c,a,e,d). a dropped on b came
        // from below, so it goes before b (a,b,c,e,d).
        drop(rows(manager), 0, 2);
        drop(rows(manager), 4, 3);
        drop(rows(manager), 2, 0);
        assertEquals("a,b,c,e,d", done(manager, R.id.advancedDone));
    }

    @Test
    public void rowDraggedAndReleasedOutsideTheListShowsAgain() {
        IconManagerActivity manager = open("a,b");
        View row = rows(manager).getChildAt(0);
        // A move far outside the row's bounds starts a drag and hides the row. When the list hears
        // that the drag ended without a drop on a row, it shows the row again.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10000, 1, 0));
        assertEquals(View.INVISIBLE, row.getVisibility());
        rows(manager).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(row).build());
        rows(manager).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(row).build());
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void singleModeAsksForASourceAndReturnsTheUri() {
        // Started with the action SINGLE ITEM, the manager asks for a source in a dialog instead
        // of the popup. A pick finishes it with the URI extra. Cancelling the dialog leaves
        // nothing to return, so done gives an empty string.
        IconManagerActivity single = Robolectric.buildActivity(IconManagerActivity.class, new Intent("SINGLE ITEM")).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult appIcon = shadowOf(single).getNextStartedActivityForResult();
        assertEquals(ActivityIconSelector.class.getName(), appIcon.intent.getComponent().getClassName());
        shadowOf(single).receiveResult(appIcon.intent, Activity.RESULT_OK, new Intent().putExtra("ICON_SELECTED", "com.example.a"));
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals("com.example.a", shadowOf(single).getResultIntent().getStringExtra("URI"));

        IconManagerActivity cancelled = Robolectric.buildActivity(IconManagerActivity.class, new Intent("SINGLE ITEM")).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("", done(cancelled, R.id.advancedDone));
    }

    @Test
    public void contactPickedOnlyAfterTheGrantReturnsTheUriOrReplacesTheRow() {
        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5"));
        // The contact photo URI is registered once and is loaded by both flows below. In single
        // mode, choice 3 asks for the permission before the picker, and the photo URI is returned.
        image("content://com.android.contacts/contacts/5/photo");
        IconManagerActivity single = Robolectric.buildActivity(IconManagerActivity.class, new Intent("SINGLE ITEM")).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(single).getNextStartedActivityForResult().intent.getAction());
        shadowOf(single).receiveResult(contactPickerAfterTheGrant(single).intent, Activity.RESULT_OK, picked);
        assertTrue(single.isFinishing());
        assertEquals("content://com.android.contacts/contacts/5/photo", shadowOf(single).getResultIntent().getStringExtra("URI"));

        // With the permission denied again, editing row 0 through source 3 asks once more. The
        // photo URI then replaces that row in place, ahead of com.example.b.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        IconManagerActivity manager = open("com.example.a,com.example.b");
        ActionMode[] started = actionModes(manager);
        rows(manager).getChildAt(0).performLongClick();
        started[0].getMenu().performIdentifierAction(R.id.editIcon, 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pickSource(manager, 3).intent.getAction());
        shadowOf(manager).receiveResult(contactPickerAfterTheGrant(manager).intent, Activity.RESULT_OK, picked);
        assertEquals("content://com.android.contacts/contacts/5/photo,com.example.b", done(manager, R.id.advancedDone));
    }

    @Test
    public void appIconSelectorReturnsTheTappedPackage() {
        ActivityIconSelector selector = Robolectric.buildActivity(ActivityIconSelector.class).setup().get();
        GridView grid = selector.findViewById(R.id.iconSelector);
        // The grid shows one cell per entry of getMainList. A tapped cell returns the package of
        // the matching entry in data as ICON_SELECTED.
        assertEquals(selector.getMainList().size(), grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(selector.data.get(0).activityInfo.packageName, shadowOf(selector).getResultIntent().getStringExtra("ICON_SELECTED"));
    }

    @Test
    public void popupListsTheFiveSourcesAndReturnsTheTappedPosition() {
        // The popup started for morph_type_fab gives its list the shared transition name, offers
        // five sources, and returns the tapped position. Backing out without a tap gives
        // RESULT_CANCELED.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, PopupActivity.getStartIntent(app(), "morph_type_fab")).setup().get();
        ListView sources = (ListView) shadowOf(popup).getContentView();
        assertEquals(popup.getString(R.string.transition_morph_view), sources.getTransitionName());
        assertEquals(5, sources.getAdapter().getCount());
        View contacts = sources.getAdapter().getView(3, null, sources);
        assertEquals("Contact Pictures", ((TextView) contacts.findViewById(R.id.icon_title)).getText().toString());
        sources.performItemClick(contacts, 3, 3);
        assertEquals(3, shadowOf(popup).getResultIntent().getIntExtra("POSITION", -1));

        PopupActivity backed = Robolectric.buildActivity(PopupActivity.class).setup().get();
        backed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }

    @Test
    public void advancedScreenReturnsTheSeparator() {
        // The advanced screen shows the separator it was given and returns the typed one as
        // NEW_SEPARATOR on done. Leaving through home also returns RESULT_OK, with the separator
        // unchanged.
        AdvancedSectionActivity advanced = Robolectric.buildActivity(AdvancedSectionActivity.class,
                new Intent().putExtra("separator", ";")).setup().get();
        assertEquals(";", text(advanced, R.id.separatorEnter));
        setText(advanced, R.id.separatorEnter, "|");
        shadowOf(advanced).clickMenuItem(R.id.advancedDone);
        assertEquals("|", shadowOf(advanced).getResultIntent().getStringExtra("NEW_SEPARATOR"));

        AdvancedSectionActivity up = Robolectric.buildActivity(AdvancedSectionActivity.class,
                new Intent().putExtra("separator", ";")).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        assertEquals(";", shadowOf(up).getResultIntent().getStringExtra("NEW_SEPARATOR"));
    }
}
