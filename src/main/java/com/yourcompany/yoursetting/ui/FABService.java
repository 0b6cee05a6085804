/*
 * Shows a floating action button in an overlay window above other apps, styled and placed from the
 * extras of the intent that started the service, and reports the chosen command when the service
 * ends. onStartCommand keeps the request intent and either builds the overlay through createFAB,
 * which inflates the layout, styles the button in setupFAB and positions it in setupFABParams, or
 * tears it down through finish. A tap copies the commands extra into result and finishes;
 * onDestroy then hands result to Tasker and to AutoAppsThirdParty. messageIntent, manager and
 * fabView are shared state, so createFAB must run before removeFab can remove anything.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.TaskerPlugin;

public class FABService extends Service {

    private FloatingActionButton mainFAB;
    private WindowManager manager;
    private LayoutInflater inflater;
    /**
     * The intent whose extras configure the button and which onDestroy answers.
     */
    private Intent messageIntent;
    private ContextWrapper themeWrapper;
    private View fabView;
    private LinearLayout fillView;
    private int fabColor;
    /**
     * Set only by a tap, to the commands extra, so it is still null when the service ends any
     * other way.
     */
    private String result;
    private String setter = "";
    private String command = ",";
    private String separator, title;


    public FABService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A "Stop" keeps the intent that showed the button, so onDestroy answers that request.
        if (messageIntent == null || !"Stop".equals(intent.getAction())) {
            messageIntent = intent;
        }
        if (messageIntent != null) {
            Log.e("Status", intent.getAction());
            // "Stop" removes the overlay. Any other action replaces the shown button with a new one.
            switch (intent.getAction()) {
                case "Stop":
                    finish();
                    break;
                default:
                    createFAB();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //setup fab
    public void createFAB() {
        command = messageIntent.getStringExtra("commands");
        // The translucent AppCompat theme on the wrapper gives the inflater a theme that the
        // design-library FloatingActionButton can inflate with, which a plain service context
        // lacks.
        themeWrapper = new ContextWrapper(this);
        themeWrapper.setTheme(R.style.Theme_AppCompat_Translucent);

        inflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        manager = (WindowManager) themeWrapper.getSystemService(Context.WINDOW_SERVICE);

        // A repeated start replaces the shown button instead of stacking a second overlay window.
        removeFab();
        fabView = inflater.inflate(R.layout.test, null);
        setupFAB(fabView);

        // TYPE_SYSTEM_ALERT draws above other apps, and FLAG_NOT_FOCUSABLE leaves key input with
        // the app underneath while the button still takes touches.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        setupFABParams(windowParams);
        windowParams.windowAnimations = R.style.SheetAnimation;
        manager.addView(fabView, windowParams);
    }

    public void setupFAB(View fab) {
        mainFAB = (FloatingActionButton) fab.findViewById(R.id.fabServiceButton);

        //set colour
        try {
            String color = messageIntent.getStringExtra("fabColor");
            fabColor = Color.parseColor(color);
            mainFAB.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        } catch (IllegalArgumentException iae) {
            // When Color.parseColor rejects the string, the tint is never set, so the button keeps
            // its layout colour and fabColor only records this fallback.
            fabColor = Color.parseColor("#FF80CBC4");
        }

        //icon: try as a URI first, then fall back to an app package name
        String icon = messageIntent.getStringExtra("icon");
        // The value "Not Set" leaves the layout's default image on the button.
        if (!icon.equals("Not Set")) {
            Uri uri = Uri.parse(icon);
            mainFAB.setImageURI(uri);
            // No drawable after setImageURI means the string did not load as a URI, so it is tried
            // as an installed app's package name.
            if (mainFAB.getDrawable() == null) {
                try {
                    Drawable app = this.getPackageManager().getApplicationIcon(icon);
                    mainFAB.setImageDrawable(app);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }


        mainFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported result is the whole commands extra read when the button was built.
                result = command;
                finish();
            }
        });
    }

    //Set Fab Params
    public void setupFABParams(WindowManager.LayoutParams params) {
        // A side of 0, also the default when the extra is absent, anchors the button bottom start;
        // any other value anchors it bottom end.
        if (messageIntent.getIntExtra("side", 0) == 0) {
            params.gravity = Gravity.START | Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.END | Gravity.BOTTOM;
        }

    }

    //Remove FAB
    public void removeFab() {
        if (this.fabView != null) {
            this.manager.removeView(this.fabView);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * stopSelf leads to onDestroy, which sends the result, while removeFab takes the overlay view
     * out of the window manager.
     */
    public void finish() {
        this.stopSelf();
        removeFab();
    }


    @Override
    public void onDestroy() {
        // Tasker gets %fab_command only when its host extras report variable return support, while
        // the AutoApps command is sent every time.
        if (TaskerPlugin.Setting.hostSupportsVariableReturn(messageIntent.getExtras())) {
            Bundle results = new Bundle();
            results.putString("%fab_command", result);
            TaskerPlugin.Setting.signalFinish(getApplicationContext(), messageIntent, TaskerPlugin.Setting.RESULT_CODE_OK, results);
        }
        String finalCommand = "fabcommand=:=" + result;
        AutoAppsThirdParty.sendCommand(this, finalCommand);
        super.onDestroy();
    }

    private static final int TAP_DRIFT_TOLERANCE = 5;
    private static final int SINGLE_TAP_MAX_TIME = 175;


}
