package com.yourcompany.yoursetting.bundle;

import android.content.Context;
import android.os.Bundle;

import com.yourcompany.yoursetting.Constants;

/**
 * Builds and validates the bundles exchanged with the plugin host.
 */
public final class PluginBundleManager
{
    /**
     * The message sent from the setting activity.
     */
    public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.yourcompany.yourapp.extra.STRING_MESSAGE";

    /**
     * The type of message sent from the setting activity.
     */
    public static final String BUNDLE_EXTRA_STRING_TYPE = "com.yourcompany.yourapp.extra.STRING_TYPE";

    /**
     * The string containing the title icon.
     */
    public static final String BUNDLE_EXTRA_STRING_TICON = "com.yourcompany.yourapp.extra.STRING_TICON";

    /**
     * The first color of the text.
     */
    public static final String BUNDLE_EXTRA_STRING_TCOLOR = "com.yourcompany.yourapp.extra.STRING_TCOLOR";

    /**
     * The second color of the text.
     */
    public static final String BUNDLE_EXTRA_STRING_SCOLOR = "com.yourcompany.yourapp.extra.STRING_SCOLOR";


    /**
     * The string containing the icons to be used.
     */
    public static final String BUNDLE_EXTRA_STRING_ICONS = "com.yourcompany.yourapp.extra.STRING_ICONS";

    /**
     * The string containing the items.
     */
    public static final String BUNDLE_EXTRA_STRING_ITEMS = "com.yourcompany.yourapp.extra.STRING_ITEMS";

    /**
     * The length of the icon list.
     */
    public static final String BUNDLE_EXTRA_STRING_LENGTH = "com.yourcompany.yourapp.extra.STRING_LENGTH";


    /**
     * The command that will be launched.
     */
    public static final String BUNDLE_EXTRA_STRING_COMMAND = "com.yourcompany.yourapp.extra.STRING_COMMAND";

    /**
     * The string containing the color.
     */
    public static final String BUNDLE_EXTRA_STRING_COLOR = "com.yourcompany.yourapp.extra.STRING_COLOR";

    /**
     * The string containing the second color.
     */
    public static final String BUNDLE_EXTRA_STRING_BCOLOR = "com.yourcompany.yourapp.extra.STRING_BCOLOR";

    /**
     * The integer side of the drawer.
     */
    public static final String BUNDLE_EXTRA_INT_SIDE = "com.yourcompany.yourapp.extra.INT_SIDE";
    /**
     * The string containing the bottom data.
     */
    public static final String BUNDLE_EXTRA_STRING_BOTTOM = "com.yourcompany.yourapp.extra.STRING_BOTTOM";
    /**
     * The string containing the icons for the bottom.
     */
    public static final String BUNDLE_EXTRA_STRING_BOTTOM_ICON = "com.yourcompany.yourapp.extra.STRING_BOTTOM_ICON";
    /**
     * The string containing the commands for the bottom.
     */
    public static final String BUNDLE_EXTRA_STRING_BOTTOM_COMMAND = "com.yourcompany.yourapp.extra.STRING_BOTTOM_COMMAND";

    /**
     * The string containing the separators for the commands string.
     */
    public static final String BUNDLE_EXTRA_STRING_SEPARATOR = "com.yourcompany.yourapp.extra.STRING_SEPARATOR";
    /**
     * This is a bundle extra that specifies the version code this bundle
     * was built to work for.
     *
     * Must be an integer.
     */
    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.yourcompany.yourcondition.extra.INT_VERSION_CODE";

    /**
     * Checks that the bundle holds the required extras and no more than the known number of extras.
     *
     * @param bundle A bundle which has to be generated with {@link #generateBundle}
     *
     * @return {@code true} means the bundle is valid, not necessary compatible with the caller,
     */
    public static boolean isBundleValid(Bundle bundle) {
        // Only the message and the version code are required, and every other key is optional.
        // generateBundle writes 17 keys: the version code, the side and 15 strings. A limit of 18
        // leaves room for one more. Adding keys to generateBundle past that means raising this
        // number, or generated bundles fail validation.
        return bundle != null
                && bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE)
                && bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)
                && bundle.keySet().size() <= 18 //Number of bundle extra
                // Differing defaults only match when the version code is stored as an int
                && bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0)
                == bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 1);
    }

    /**
     * Builds the bundle holding all the setting extras and the current version code.
     */
    public static Bundle generateBundle(Context context, String type, String message, String tIcon, String tColor, String sColor, String items, String icons, String length, String command, String color, String bColor, int side, String bottom, String bIcon, String bCommand, String separator)
    {
        // Every key is written even when its value is null, so a generated bundle always has the
        // same 17 keys.
        Bundle result = new Bundle();
        // The version code must be stored with putInt. Any other type makes the two getInt reads
        // in isBundleValid return their differing defaults, and the bundle is rejected.
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));

        result.putString(BUNDLE_EXTRA_STRING_TYPE, type);
        // A null message still adds the key, so the containsKey check passes. Readers must expect
        // a null value.
        result.putString(BUNDLE_EXTRA_STRING_MESSAGE, message);
        result.putString(BUNDLE_EXTRA_STRING_TICON, tIcon);
        result.putString(BUNDLE_EXTRA_STRING_ITEMS, items);
        result.putString(BUNDLE_EXTRA_STRING_TCOLOR, tColor);
        result.putString(BUNDLE_EXTRA_STRING_SCOLOR, sColor);
        result.putString(BUNDLE_EXTRA_STRING_ICONS, icons);
        result.putString(BUNDLE_EXTRA_STRING_LENGTH, length);
        result.putString(BUNDLE_EXTRA_STRING_COMMAND, command);
        result.putString(BUNDLE_EXTRA_STRING_COLOR, color);
        result.putString(BUNDLE_EXTRA_STRING_BCOLOR, bColor);
        // Side is the only setting stored as an int, so it must be read with getInt.
        result.putInt(BUNDLE_EXTRA_INT_SIDE, side);
        result.putString(BUNDLE_EXTRA_STRING_BOTTOM, bottom);
        result.putString(BUNDLE_EXTRA_STRING_BOTTOM_ICON, bIcon);
        result.putString(BUNDLE_EXTRA_STRING_BOTTOM_COMMAND, bCommand);

        result.putString(BUNDLE_EXTRA_STRING_SEPARATOR, separator);

        return result;
    }

    /**
     * The result holds only the version code and no message key, so isBundleValid returns false
     * for it.
     */
    public static Bundle generateEventBundle(Context context, String event){
        Bundle result = new Bundle();
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
        return result;
    }

    /**
     * This class is not instantiable
     */
    private PluginBundleManager()
    {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

}
