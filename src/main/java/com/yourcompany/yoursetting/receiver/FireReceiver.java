package com.yourcompany.yoursetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yourcompany.yoursetting.DismissAction;
import com.yourcompany.yoursetting.TaskerPlugin;
import com.yourcompany.yoursetting.bundle.BundleScrubber;
import com.yourcompany.yoursetting.bundle.PluginBundleManager;
import com.yourcompany.yoursetting.ui.DrawerService;
import com.yourcompany.yoursetting.ui.FABService;

/**
 * This is the "fire" BroadcastReceiver for a Locale Setting.
 * <p>
 * The plug-in Bundle is read from the Intent and checked with
 * {@link PluginBundleManager#isBundleValid(android.os.Bundle)} before its data is accessed.
 */
public final class FireReceiver extends BroadcastReceiver {
    /**
     * Only the fire-setting action is handled; any other action returns at once. The inner bundle
     * must pass isBundleValid before any key is read. Only the types "Drawer", "FAB" and "Dismiss"
     * do anything, so any other value ends the call with no effect.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        /*
         * Always be strict on input parameters! A malicious third-party app could send a malformed Intent.
         */

        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }

        /*
         * Locale stores plug-in settings in a Bundle, which it passes (unaltered) to the Receiver as an extra in the Broadcast Intent.
         */
        BundleScrubber.scrub(intent);

        // Both the outer intent and the inner bundle are scrubbed before any value is read from
        // them.
        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(bundle);

        if (PluginBundleManager.isBundleValid(bundle)) {
            // Missing or null string keys give the literal "Not Set", so the services receive that
            // text and never null. The separator defaults to "," and side defaults to 0.
            final String title = bundle.getString(
                    PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE, "Not Set");
            final String tIcon = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TICON, "Not Set");
            final String tColor = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TCOLOR, "Not Set");
            final String sColor = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_SCOLOR, "Not Set");
            final String items = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_ITEMS, "Not Set");
            bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_LENGTH, "Not Set");
            final String separator = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_SEPARATOR, ",");
            final String commands = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_COMMAND, "Not Set");
            final String color = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_COLOR, "Not Set");
            final String bColor = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BCOLOR, "Not Set");
            final String icons = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_ICONS, "Not Set");
            final int side = bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_SIDE, 0);
            final String bottom = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM, "Not Set");
            final String bIcon = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_ICON, "Not Set");
            final String bCommand = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_BOTTOM_COMMAND, "Not Set");
            final String type = bundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_TYPE, "None");

            // getString with a default never returns null here, so this switch on a String cannot
            // throw for a missing type; it sees "None" instead.
            switch (type) {
                case "Drawer":

                    final Intent intentDrawer = new Intent(context, DrawerService.class);

                    /*
                     * Flag required because calling context is not an Activity.
                     */
                    intentDrawer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentDrawer.setAction("Action" /* anything but null */);
                    intentDrawer.putExtra("title", title);
                    intentDrawer.putExtra("tIcon", tIcon);
                    intentDrawer.putExtra("tColor", tColor);
                    intentDrawer.putExtra("sColor", sColor);
                    intentDrawer.putExtra("items", items);
                    intentDrawer.putExtra("icons", icons);
                    intentDrawer.putExtra("commands", commands);
                    intentDrawer.putExtra("color", color);
                    intentDrawer.putExtra("bColor", bColor);
                    intentDrawer.putExtra("side", side);
                    intentDrawer.putExtra("bottom", bottom);
                    intentDrawer.putExtra("bIcon", bIcon);
                    intentDrawer.putExtra("bCommand", bCommand);
                    intentDrawer.putExtra("separator", separator);
                    // The original extras are copied last, so any original key with the same name,
                    // such as "title", replaces the value put above.
                    intentDrawer.putExtras(intent.getExtras());

                    // A result code only has meaning for an ordered broadcast, so it is set only
                    // in that case and before the service is started.
                    if (isOrderedBroadcast()) {
                        // result code 3: the setting is still pending
                        setResultCode(3);
                    }
                    context.startService(intentDrawer);

                    break;

                case "FAB":

                    final Intent intentFAB = new Intent(context, FABService.class);

                    /*
                     * Flag required because calling context is not an Activity.
                     */
                    intentFAB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentFAB.setAction("Action" /* anything but null */);
                    // The FAB service takes different key names: tIcon goes out as "icon" and
                    // tColor as "fabColor".
                    intentFAB.putExtra("icon", tIcon);
                    intentFAB.putExtra("commands", commands);
                    intentFAB.putExtra("fabColor", tColor);
                    intentFAB.putExtra("side", side);
                    intentFAB.putExtras(intent.getExtras());

                    if (isOrderedBroadcast()) {
                        // result code 3: the setting is still pending
                        setResultCode(3);
                    }
                    context.startService(intentFAB);

                    break;
                case "Dismiss":

                    // Dismiss starts an activity rather than a service. Its result code is set
                    // after the start call.
                    final Intent intentDismiss = new Intent(context, DismissAction.class);

                    /*
                     * Flag required because calling context is not an Activity.
                     */
                    intentDismiss.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intentDismiss);

                    if (isOrderedBroadcast()) {
                        setResultCode(TaskerPlugin.Setting.RESULT_CODE_OK);
                    }

                    break;
            }
        }
    }
}
