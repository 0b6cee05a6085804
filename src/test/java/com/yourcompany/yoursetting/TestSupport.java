/*
 * Gathers the Robolectric tests' host extra keys and capability bits, spelled out literally so the
 * tests check the wire format rather than the main code's constants. The setup helpers change the
 * shared Robolectric application (secure settings, bind-service answers, installed packages), so
 * they must run before the activity or service under test is built. The look-up helpers read what
 * the code under test produced: broadcasts by action, the saved bundle, context menus and text
 * views.
 */
package com.yourcompany.yoursetting;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.yourcompany.yoursetting.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's intents, the store's answers and a few view look-ups. */
public final class TestSupport {

    public static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    public static final String FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    public static final String RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    public static final String REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
    public static final String TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
    public static final String COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
    /**
     * Same bit values as TaskerPlugin's capabilities; combine them with | when building an
     * editIntent.
     */
    public static final int RETURNS_VARIABLES = 4;
    public static final int REPLACES_VARIABLES = 16;
    public static final int OFFERS_VARIABLES = 32;
    public static final int RUNS_SYNCHRONOUSLY = 64;
    /**
     * Prefix of the plug-in bundle's own keys; tests append names such as STRING_ITEMS.
     */
    public static final String KEY = "com.yourcompany.yourapp.extra.";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs everything queued on the main looper, such as a sent broadcast's receiver or a
        // posted click handler, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every device has an ANDROID_ID; this one is not among those MainActivity treats as purchased. */
    public static void giveAndroidId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** The store answers MainActivity's bind intent with the billing stand-in. */
    public static BillingServiceStandIn installBilling() {
        BillingServiceStandIn billing = new BillingServiceStandIn(app());
        // MainActivity's bind request must match this action and package for Robolectric to hand
        // it the billing service below.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // The ANDROID_ID is set here too, so every test that installs billing also has a device
        // id.
        giveAndroidId();
        return billing;
    }

    /** A purchase the honest way: the store records it, MainActivity starts and stops. */
    public static void purchase() {
        installBilling().recordPurchase("soda");
        // setup() takes MainActivity through create, start and resume, then stop() moves it on, so
        // whatever it does with the store in those callbacks has run.
        Robolectric.buildActivity(MainActivity.class).setup().stop();
    }

    /** An installed app with an icon of its own, as the device's package manager lists it. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A ColorDrawable gives the package a recognisable, non-null icon for assertions.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.MAGENTA));
    }

    /** The intent a plug-in host edits an action with. */
    public static Intent editIntent(Bundle localeBundle, int capabilities, String... relevantVariables) {
        Intent edit = new Intent(EDIT_SETTING);
        if (localeBundle != null) {
            edit.putExtra(EXTRA_BUNDLE, localeBundle);
        }
        // With capabilities 0, neither the bit field nor the variable list is added, so the editor
        // sees no capability at all.
        if (capabilities != 0) {
            edit.putExtra(CAPABILITIES, capabilities);
            edit.putExtra(RELEVANT_VARIABLES, relevantVariables);
        }
        return edit;
    }

    /** The host's fire broadcast, asking for the result through a completion intent. */
    public static Intent fireIntent(Bundle localeBundle) {
        Intent fire = new Intent(FIRE_SETTING);
        fire.putExtra(EXTRA_BUNDLE, localeBundle);
        fire.putExtra(CAPABILITIES, RETURNS_VARIABLES);
        // Stored as an intent: URI string because that is the form signalFinish parses;
        // host.COMPLETED is the action the tests look for.
        fire.putExtra(COMPLETION_INTENT, new Intent("host.COMPLETED").toUri(Intent.URI_INTENT_SCHEME));
        return fire;
    }

    /** The broadcasts sent with this action, oldest first. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // Robolectric records every broadcast sent through the application during the test, in
        // send order.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    public static Intent lastBroadcast(String action) {
        List<Intent> sent = broadcasts(action);
        // Returns null when no broadcast with this action was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    public static Bundle bundleOf(Intent result) {
        return result.getBundleExtra(EXTRA_BUNDLE);
    }

    /** Taps the item of the context menu that the activity has open. */
    public static void pickContextItem(Activity activity, int index) {
        // The open context menu is reachable only through the window's private mContextMenu field;
        // performIdentifierAction fires the item's handler as a tap would.
        Menu menu = ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
    }

    public static View findByText(View root, String text) {
        // contentEquals compares the CharSequence as text, so styled text still matches a plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Searches depth-first in child order, and the first matching view wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        // Assumes the id names a TextView in the activity's layout; any other view throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private TestSupport() {
    }
}
