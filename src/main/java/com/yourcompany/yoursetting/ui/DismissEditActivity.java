package com.yourcompany.yoursetting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.TaskerPlugin;
import com.yourcompany.yoursetting.bundle.BundleScrubber;
import com.yourcompany.yoursetting.bundle.PluginBundleManager;

/**
 * This is the "edit" activity for the Dismiss action of this Locale Plug-in.
 */
public class DismissEditActivity extends AbstractPluginActivity {
    public SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect.
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        activateTheme(settings.getBoolean("light", false));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dismiss_edit);

        // Extras are scrubbed before the bundle extra is read from them.
        BundleScrubber.scrub(getIntent());

        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);

        if (null == savedInstanceState) {
            /*
             * If this Activity was started by a Locale Plug-in host app, then the Intent will have a Bundle extra.
             * PluginBundleManager.isBundleValid(Bundle) confirms basic validity. This action has no settings to show.
             */
            if (PluginBundleManager.isBundleValid(localeBundle)) {
            }
        }
    }

    /**
     * A cancelled edit finishes without setting a result. Otherwise a fixed bundle and blurb are
     * returned, because this action has no options. FireReceiver's Dismiss branch starts
     * DismissAction without reading any other value from that bundle.
     */
    @Override
    public void finish() {
        if (isCanceled()) {
            super.finish();
            return;
        }

        final Intent resultIntent = new Intent();
        /*
         * This extra is the data to ourselves: either for the Activity or the BroadcastReceiver. Note that anything placed in this Bundle must be available to Locale's class loader.
         * So storing String, int, and other standard objects will work just fine.
         */
        final Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(), "Dismiss", "Keep Going", "I swear this is not empty", "why do you think this is empty", "please try again", "", "I assure you it is not empty", "here is my proof", "", "", "", 0, "", "", "", "");
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

        /*
         * The blurb is concise status text to be displayed in the host's UI.
         */
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", "All plugin actions currently running will be dismissed");

        /*
         * If the host supports synchronous execution, ask it to wait up to 15 seconds for the result.
         */
        if (TaskerPlugin.Setting.hostSupportsSynchronousExecution(getIntent().getExtras())) {
            TaskerPlugin.Setting.requestTimeoutMS(resultIntent, 15000);
        }

        // The result has to be set before super.finish() for it to reach the caller.
        setResult(RESULT_OK, resultIntent);

        super.finish();
    }

    public void activateTheme(boolean light) {
        if (light)
            setTheme(R.style.Theme_AppCompat_Light_Material);
    }
}
