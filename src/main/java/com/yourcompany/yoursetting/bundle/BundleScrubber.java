package com.yourcompany.yoursetting.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * This class scrubs a bundle to ensure that it is safe to unparcel.
 *
 * In the case of plugin applications, this allows the host
 * app to easily protect itself against Bundles inserted into it from the
 * plugin.
 */
public final class BundleScrubber
{
    /**
     * Scrub the bundle contained in an intent, if it is non-null.
     *
     * @param intent The intent whose extras are scrubbed.
     * @return False if the bundle is fine or the intent is null. True otherwise.
     */
    public static boolean scrub(final Intent intent)
    {
        return (intent == null) ? false : scrub(intent.getExtras());
    }

    /**
     * Scrub the bundle, if it is non-null.
     *
     * @param bundle A reference to the bundle.
     * @return False if the bundle is fine or passed in as null. True otherwise.
     */
    public static boolean scrub(final Bundle bundle)
    {
        boolean scrubbed = false;

        if(bundle != null)
        {
            try
            {
                // containsKey forces the bundle to unparcel, so bad data or unknown Parcelable
                // classes throw here rather than at a later read.
                bundle.containsKey(null);
            }
            catch(Exception e)
            {
                // Clearing leaves an empty bundle, which isBundleValid then rejects because the
                // required keys are missing.
                bundle.clear();
                scrubbed = true;
            }
        }

        return scrubbed;
    }

}
