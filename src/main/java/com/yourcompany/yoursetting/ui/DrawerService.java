/*
 * Shows a side drawer as a system overlay window, built from the extras of the intent that started
 * the service: title, colors, side, and separator-joined lists of row texts, icons and commands.
 * Tapping a row or the bottom text, or releasing a drag short of the half-width threshold, sets a
 * result string and stops the service. onDestroy then returns that result as a Tasker variable
 * when the host supports it, and sends it as an AutoApps command in every case.
 * createNavigationDrawer has to run first, because the setup methods read messageIntent, inflater,
 * manager and drawerView.
 */
package com.yourcompany.yoursetting.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.yourcompany.yoursetting.R;
import com.yourcompany.yoursetting.TaskerPlugin;

import java.util.regex.Pattern;

public class DrawerService extends Service {

    private View drawerView;
    private LayoutInflater inflater;
    private WindowManager manager;
    private String title;
    private String[] items;
    private String[] icons;
    private String[] commands;
    private int backgroundColor;
    private String result;
    private int textColor;
    private int titleColor;
    private LinearLayout fillView;
    /**
     * The intent whose extras configure the drawer and which onDestroy answers through Tasker.
     */
    private Intent messageIntent;
    /**
     * Holds only the command of the row being built; it is copied into a final local because the
     * click listener must capture that row's value, not the field's last one.
     */
    private String rowCommand = "";
    /**
     * Overwritten by the "separator" extra before any list is split, so this default is used only
     * if getSimpleData runs before createNavigationDrawer.
     */
    private String separator = ",";

    /**
     * Drag state set on ACTION_DOWN and read by the later move and up events of the same gesture.
     */
    private float dragStartX;
    private float viewOffset;
    private float pointerOffset;
    private int viewWidth;
    private static final int SINGLE_TAP_MAX_TIME = 175;
    private static final int TAP_DRIFT_TOLERANCE = 5;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is kept because the setup methods and onDestroy read further extras from it
        // after this call. A "Stop" keeps the intent that showed the drawer, so onDestroy answers
        // that request.
        if (messageIntent == null || !"Stop".equals(intent.getAction())) {
            messageIntent = intent;
        }

        if (messageIntent != null) {
            // Any action other than "Stop" builds the drawer, so a second show request rebuilds it
            // with the new extras.
            switch (intent.getAction()) {
                case "Stop":
                    finish();
                    break;
                default:
                    createNavigationDrawer();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void createNavigationDrawer() {
        title = messageIntent.getStringExtra("title");
        separator = messageIntent.getStringExtra("separator");
        // The separator must be read on the line above before these splits, since getSimpleData
        // uses it.
        items = getSimpleData(messageIntent.getStringExtra("items"));
        icons = getSimpleData(messageIntent.getStringExtra("icons"));
        commands = getSimpleData(messageIntent.getStringExtra("commands"));

        String color = messageIntent.getStringExtra("color");
        String background = messageIntent.getStringExtra("bColor");
        String tColor = messageIntent.getStringExtra("tColor");

        // A background string that Color.parseColor rejects falls back to the fixed default; text
        // and title colors below do the same.
        try {
            backgroundColor = Color.parseColor(background);
        } catch (IllegalArgumentException iae) {
            backgroundColor = Color.parseColor("#FF80CBC4");
        }

        try {
            textColor = Color.parseColor(color);
        } catch (IllegalArgumentException iae) {
            textColor = Color.parseColor("#FF80CBC4");
        }

        try {
            titleColor = Color.parseColor(tColor);
        } catch (IllegalArgumentException iae) {
            titleColor = Color.parseColor("#FF80CBC4");
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A drawer that is still shown is replaced, not left on screen.
        removeDrawer();
        drawerView = inflater.inflate(R.layout.drawer_navigation_drawer, null, false);
        setupDrawer(drawerView);

        // The width is 280 dp in pixels (density 2.0 gives 560 px) at full height;
        // FLAG_NOT_FOCUSABLE leaves key input to the window below.
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                (int) (280 * getDisplayDensity()), WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        setupDrawerParams(windowParams);
        manager.addView(drawerView, windowParams);
    }

    public void setupDrawer(View drawer) {
        fillMainLayout(drawer);
        drawer.setBackgroundColor(backgroundColor);
        setAdjustableTouchListener();
        setupDrawerTitle(drawer);
        setupDrawerBottom(drawer);
    }

    public void fillMainLayout(View drawer) {
        fillView = (LinearLayout) drawer.findViewById(R.id.drawer_fill_view);
        // A "-" item still uses up its index, so icons and commands line up with item positions
        // including dividers: with items "A,-,B" and icons "x,y,z", B gets icon z.
        for (int i = 0; i < items.length; i++) {
            View view;
            switch (items[i]) {
                case "-":
                    final View divider = inflater.inflate(R.layout.custom_row_divider, null, false);
                    fillView.addView(divider);
                    break;
                default:
                    view = inflater.inflate(R.layout.custom_row, null, false);
                    TextView text = (TextView) view.findViewById(R.id.textRow);
                    ImageView image = (ImageView) view.findViewById(R.id.iconRow);
                    text.setText(Html.fromHtml(items[i]));
                    text.setTextColor(textColor);
                    // Rows past the end of the icons list, or with "Not Set", keep the layout's
                    // default image.
                    if (i < icons.length) {
                        if (!icons[i].equals("Not Set")) {
                            Uri uri = Uri.parse(icons[i]);
                            image.setImageURI(uri);
                            //This is done in case the icon set is an installed app and not a PNG
                            if (image.getDrawable() == null) {
                                try {
                                    image.setImageDrawable(getPackageManager().getApplicationIcon(icons[i]));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A row with no matching command reports its 1-based position, so the third
                    // row gives "Item 3 Pressed".
                    if (i < commands.length) {
                        rowCommand = commands[i];
                    } else {
                        rowCommand = "Item " + (i + 1) + " Pressed";
                    }
                    final String command = rowCommand;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before finish so that onDestroy, which runs after stopSelf,
                            // reports this row's command.
                            result = command;
                            finish();
                        }
                    });

                    fillView.addView(view);
            }
        }
    }

    public void setupDrawerTitle(View main) {
        TextView titleText = (TextView) main.findViewById(R.id.drawerTitle);
        ImageView titleIcon = (ImageView) main.findViewById(R.id.drawer_icon);
        titleText.setText(Html.fromHtml(title));
        titleText.setTextColor(titleColor);

        String sColor = messageIntent.getStringExtra("sColor");

        // "Not Set" leaves the layout's own title background; an unparseable color is logged and
        // ignored.
        if (!sColor.equals("Not Set")) {
            try {
                int sectionColor = Color.parseColor(sColor);
                titleText.setBackgroundColor(sectionColor);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }

        String image = messageIntent.getStringExtra("tIcon");
        if (!image.equals("Not Set")) {
            Uri uri = Uri.parse(image);
            titleIcon.setImageURI(uri);
            //This is done in case the icon set is an installed app and not a PNG
            if (titleIcon.getDrawable() == null) {
                try {
                    titleIcon.setImageDrawable(getPackageManager().getApplicationIcon(image));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void setupDrawerParams(WindowManager.LayoutParams params) {
        // A missing extra reads as 0, which puts the drawer at the start edge; any other value
        // puts it at the end edge with the reverse animation.
        int side = messageIntent.getIntExtra("side", 0);

        if (side == 0) {
            params.gravity = Gravity.START;
            params.windowAnimations = R.style.DrawerAnimation;
        } else {
            params.gravity = Gravity.END;
            params.windowAnimations = R.style.ReverseDrawerAnimation;
        }
    }

    public void setupDrawerBottom(View main) {
        String bottom = messageIntent.getStringExtra("bottom");

        // Without a bottom text, the bottom text, icon and divider all keep their layout
        // visibility and no bottom command exists.
        if (!bottom.equals("Not Set")) {
            TextView text = (TextView) main.findViewById(R.id.bottom_text_row);
            ImageView image = (ImageView) main.findViewById(R.id.bottom_icon_row);
            text.setVisibility(View.VISIBLE);
            text.setText(Html.fromHtml(bottom));
            text.setTextColor(textColor);
            image.setVisibility(View.VISIBLE);

            String bIcon = messageIntent.getStringExtra("bIcon");

            if (!bIcon.equals("Not Set")) {
                Uri uri = Uri.parse(bIcon);
                image.setImageURI(uri);
                //This is done in case the icon set is an installed app and not a PNG
                if (image.getDrawable() == null) {
                    try {
                        image.setImageDrawable(getPackageManager().getApplicationIcon(bIcon));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            main.findViewById(R.id.dividerView).setVisibility(View.VISIBLE);
            // Read once here, so a later intent changes the bottom command only when the drawer is
            // rebuilt.
            final String bCommand = messageIntent.getStringExtra("bCommand");

            // Only the text is clickable; the icon next to it has no listener.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result = bCommand;
                    finish();
                }
            });
        }
    }

    public String[] getSimpleData(String fullList) {
        // Pattern.quote makes separators such as "|" or "." split literally; String.split also
        // drops trailing empty entries, so "A,B,," gives two items.
        return fullList.split(Pattern.quote(separator));
    }

    public float getDisplayDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public void setAdjustableTouchListener() {
        // The same 280 dp as the window width, used as the full open width in the drag math.
        viewWidth = (int) (280 * getDisplayDensity());
        RelativeLayout drawerRoot = (RelativeLayout) drawerView.findViewById(R.id.test);

        drawerRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragStartX = event.getX();
                        // The measured width plus the raw screen X of the press, subtracted on
                        // every move so that the motion is measured from this starting point.
                        viewOffset = drawerView.getMeasuredWidth() + event.getRawX();
                        // Distance from the touch point to the drawer's far edge, added to the raw
                        // X on release.
                        pointerOffset = viewWidth - dragStartX;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Working out the terms gives x + viewWidth - measuredWidth - startRawX;
                        // with the measured width equal to viewWidth (560), a press at raw 500 and
                        // a move to x 400 gives a translation of -100.
                        setDrawerTranslation(event.getX() + dragStartX + pointerOffset - viewOffset);
                        break;
                    case MotionEvent.ACTION_UP:
                        // With viewWidth 560 and a press at x 500, pointerOffset is 60. Releasing
                        // at raw X 300 gives 360 > 280, so the drawer snaps back; releasing at 200
                        // gives 260, so it is dismissed. viewWidth / 2 is integer division.
                        if (event.getRawX() + pointerOffset > viewWidth / 2) {
                            drawerView.setTranslationX(0);
                        } else {
                            result = "Dismissed";
                            finish();
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what makes the move and up
                // events of the gesture reach this listener.
                return true;
            }
        });
    }

    private boolean setDrawerTranslation(float translation) {
        // Clamping to 0 means the drawer can only slide left of its resting position, never right
        // of it.
        float constrainedTranslation = Math.min(0f, translation);
        drawerView.setTranslationX(constrainedTranslation);
        return true;
    }

    public void removeDrawer() {
        // drawerView is null until the first drawer is inflated, so a "Stop" before that only
        // stops the service.
        if (drawerView != null) {
            manager.removeView(drawerView);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start intents.
        return null;
    }

    public void finish() {
        // stopSelf leads to onDestroy, which reports the result after the overlay is removed here.
        stopSelf();
        removeDrawer();
    }

    @Override
    public void onDestroy() {
        // The chosen command goes back to Tasker as %nd_command, with an OK result code.
        if (TaskerPlugin.Setting.hostSupportsVariableReturn(messageIntent.getExtras())) {
            Bundle vars = new Bundle();
            vars.putString("%nd_command", result);
            TaskerPlugin.Setting.signalFinish(getApplicationContext(), messageIntent, TaskerPlugin.Setting.RESULT_CODE_OK, vars);
        }

        // If nothing set a result, for example after a "Stop", string concatenation sends the text
        // "null" after the prefix.
        String finalCommand = "navigationcommand=:=" + result;
        AutoAppsThirdParty.sendCommand(this, finalCommand);
        super.onDestroy();
    }
}
