/*
 * Reads the host's capability bit field and relevant-variable list from incoming extras, and
 * writes the plug-in's answers. Relevant variables and a timeout go on the edit result intent,
 * replace keys go in the saved bundle, and the result code and variables go on the completion
 * broadcast. Every capability check goes through hostSupports, so a missing bundle or a missing
 * field always reads as unsupported. Setting groups the action-specific calls, and signalFinish is
 * the only one that sends anything.
 */
package com.yourcompany.yoursetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * The plug-in's side of Tasker's plug-in protocol. The host states what it supports as a bit field
 * in the extras of the intents it sends; the plug-in answers through the result intent, the plug-in
 * bundle and the completion intent that the host put in the fire intent.
 */
public final class TaskerPlugin {

    /**
     * Most protocol keys are built from this prefix; the relevant-variables key is not.
     */
    private static final String EXTRAS_PREFIX = "net.dinglisch.android.tasker.extras.";

    private static final String EXTRA_HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
    /**
     * Each capability is a single bit, so a host can combine them: 32 | 16 | 64 = 112 declares
     * relevant variables, fire-time replacement and synchronous execution, but not variable
     * return.
     */
    private static final int CAPABILITY_SETTING_RETURN_VARIABLES = 4;
    private static final int CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT = 16;
    private static final int CAPABILITY_RELEVANT_VARIABLES = 32;
    private static final int CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION = 64;

    private static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

    public static boolean hostSupportsRelevantVariables(Bundle extrasFromHost) {
        return hostSupports(extrasFromHost, CAPABILITY_RELEVANT_VARIABLES);
    }

    /**
     * The variables the host offers for the edited fields; empty when it offers none.
     */
    public static String[] getRelevantVariableList(Bundle extrasFromHost) {
        String[] names = extrasFromHost == null ? null : extrasFromHost.getStringArray(EXTRA_RELEVANT_VARIABLES);
        // A missing extras bundle and a missing array both become an empty array, so callers can
        // loop without a null check.
        return names == null ? new String[0] : names;
    }

    /**
     * Tells the host which variables the action sets, each as "%name\nLabel\nDescription".
     */
    public static void addRelevantVariableList(Intent resultIntent, String[] variables) {
        resultIntent.putExtra(EXTRA_RELEVANT_VARIABLES, variables);
    }

    private static boolean hostSupports(Bundle extrasFromHost, int capability) {
        // A missing field reads as 0. For example, capabilities 112 and capability 4 give 112 & 4
        // = 0, so the result is false.
        return extrasFromHost != null && (extrasFromHost.getInt(EXTRA_HOST_CAPABILITIES, 0) & capability) != 0;
    }

    public static final class Setting {

        /**
         * Equals Activity.RESULT_OK, which is -1.
         */
        public static final int RESULT_CODE_OK = Activity.RESULT_OK;

        private static final String BUNDLE_KEY_VARIABLE_REPLACE_STRINGS = EXTRAS_PREFIX + "VARIABLE_REPLACE_KEYS";
        private static final String EXTRA_REQUESTED_TIMEOUT = EXTRAS_PREFIX + "REQUESTED_TIMEOUT";
        private static final String EXTRA_PLUGIN_COMPLETION_INTENT = EXTRAS_PREFIX + "COMPLETION_INTENT";
        private static final String EXTRA_RESULT_CODE = EXTRAS_PREFIX + "RESULT_CODE";
        private static final String EXTRA_VARIABLES = EXTRAS_PREFIX + "VARIABLES";

        public static boolean hostSupportsOnFireVariableReplacement(Activity editActivity) {
            // Reads the flags from the edit activity's own launch intent, so the answer only
            // reflects the host that started this activity.
            return hostSupports(editActivity.getIntent().getExtras(), CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT);
        }

        public static boolean hostSupportsSynchronousExecution(Bundle extrasFromHost) {
            return hostSupports(extrasFromHost, CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION);
        }

        public static boolean hostSupportsVariableReturn(Bundle extrasFromHost) {
            return hostSupports(extrasFromHost, CAPABILITY_SETTING_RETURN_VARIABLES);
        }

        /**
         * Asks the host to replace its variables in these bundle keys when the action fires. They
         * are stored as one space-separated string under a single key.
         */
        public static void setVariableReplaceKeys(Bundle resultBundle, String[] keys) {
            // Keys are joined with single spaces, so {"a", "b"} becomes "a b"; calling this again
            // replaces the earlier list.
            resultBundle.putString(BUNDLE_KEY_VARIABLE_REPLACE_STRINGS, TextUtils.join(" ", keys));
        }

        /**
         * Asks a host that runs the action synchronously to wait this long for signalFinish.
         */
        public static void requestTimeoutMS(Intent resultIntent, int timeoutMS) {
            resultIntent.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMS);
        }

        /**
         * Sends the host's completion intent, taken from the fire intent, with the result code and
         * the variables. Returns false, and sends nothing, when the host gave no completion intent.
         */
        public static boolean signalFinish(Context context, Intent fireIntent, int resultCode, Bundle vars) {
            String completionUri = fireIntent.getStringExtra(EXTRA_PLUGIN_COMPLETION_INTENT);
            if (completionUri == null) {
                return false;
            }
            try {
                // The host sends its completion intent as an intent: URI string, so it is rebuilt
                // with the same scheme before extras are added.
                Intent completion = Intent.parseUri(completionUri, Intent.URI_INTENT_SCHEME);
                completion.putExtra(EXTRA_RESULT_CODE, resultCode);
                // Variables are optional; with null, only the result code is sent.
                if (vars != null) {
                    completion.putExtra(EXTRA_VARIABLES, vars);
                }
                context.sendBroadcast(completion);
                return true;
            } catch (URISyntaxException e) {
                Log.e("TaskerPlugin", "bad completion intent " + completionUri, e);
                // An unparsable URI is logged and treated like a missing one: nothing is sent.
                return false;
            }
        }

        private Setting() {
        }
    }

    private TaskerPlugin() {
    }
}
