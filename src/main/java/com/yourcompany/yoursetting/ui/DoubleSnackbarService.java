/*
 * Service with no work of its own that refuses binding by returning null from onBind.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class DoubleSnackbarService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
