/*
 * Pins the validity rule of the plug-in bundle. A generated drawer bundle has exactly 17 keys and
 * passes, and one extra key still passes. A null bundle, a missing message or version code, a
 * version code stored as text, two extra keys or an event bundle all fail.
 */
package com.yourcompany.yoursetting.bundle;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.yourcompany.yoursetting.TestSupport.app;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginBundleManagerTest {

    static Bundle generated() {
        // Empty strings and "Not Set" are the unset values; the version code is added by
        // generateBundle itself, since no argument carries it.
        return PluginBundleManager.generateBundle(app(), "Drawer", "T", "Not Set", "Not Set", "Not Set", "A,B", "", "", "a,b",
                "#ffffff", "#000000", 0, "Not Set", "Not Set", "Not Set", ",");
    }

    @Test
    public void generatedBundlesPlusOneKeyAreValid() {
        Bundle bundle = generated();
        assertEquals(17, bundle.size());
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        bundle.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "keys");
        assertTrue(PluginBundleManager.isBundleValid(bundle));
    }

    @Test
    public void bundlesWithoutTheRequiredKeysOrWithTooManyAreInvalid() {
        assertFalse(PluginBundleManager.isBundleValid(null));

        Bundle noMessage = generated();
        noMessage.remove(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE);
        assertFalse(PluginBundleManager.isBundleValid(noMessage));

        Bundle noVersion = generated();
        noVersion.remove(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE);
        assertFalse(PluginBundleManager.isBundleValid(noVersion));

        Bundle textVersion = generated();
        // Same key but the wrong type: the check must read the version as an int, not just test
        // that the key exists.
        textVersion.putString(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE, "1");
        assertFalse(PluginBundleManager.isBundleValid(textVersion));

        Bundle tooMany = generated();
        // 17 + 2 = 19 keys is more than the check allows, while the 18 above was within it.
        tooMany.putString("one", "1");
        tooMany.putString("two", "2");
        assertFalse(PluginBundleManager.isBundleValid(tooMany));

        assertFalse(PluginBundleManager.isBundleValid(PluginBundleManager.generateEventBundle(app(), "event")));
    }
}
