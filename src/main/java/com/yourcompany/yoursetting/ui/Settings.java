/*
 * Settings screen with two switches: one hides or shows the launcher entry by disabling or
 * enabling MainActivityLauncher, the other picks the light or dark theme. Both values live in the
 * "Settings" preference file, under "showApp" and "light". onCreate applies the stored theme and
 * attaches the listeners, and onStart then loads the stored values into the switches; because
 * setChecked fires the change listeners when the state differs, this can also re-apply the
 * launcher state. A user tap on the theme switch opens restartDialog, which either restarts into
 * MainActivity or flips the switch back.
 */
package com.yourcompany.yoursetting.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.yourcompany.yoursetting.MainActivityLauncher;
import com.yourcompany.yoursetting.R;

public class Settings extends AppCompatActivity {
    public SharedPreferences settings;

    /**
     * Holds the "showApp" value, where true means the launcher entry is disabled.
     */
    public boolean hideApp;
    public boolean light;
    public boolean dim;
    public boolean tablet;
    public Switch hideSwitch;
    public Switch lightSwitch;

    /**
     * Dark by default; activateTheme replaces it with the light style when the stored theme is
     * light.
     */
    public int dialogTheme = R.style.Theme_AppCompat_Dialog_Alert_Dark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the views inflated by setContentView pick
        // it up.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean light = settings.getBoolean("light", false);
        activateTheme(light);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        hideSwitch = (Switch) findViewById(R.id.hideAppToggle);
        lightSwitch = (Switch) findViewById(R.id.lightThemeToggle);

        hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked disables the launcher component and unchecked re-enables it;
                // DONT_KILL_APP keeps the running process alive through the change.
                if (isChecked){
                    PackageManager p = getPackageManager();
                    ComponentName componentName = new ComponentName(Settings.this, MainActivityLauncher.class);
                    p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                else {
                    PackageManager p = getPackageManager();
                    ComponentName componentName = new ComponentName(Settings.this, MainActivityLauncher.class);
                    p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                settings = getSharedPreferences("Settings", MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                // Stored as isChecked, so a saved true means the launcher entry is disabled.
                settingsEditor.putBoolean("showApp", isChecked);
                settingsEditor.apply();
            }
        });

        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists every change, whether it comes from a tap, from onStart or from the
                // CANCEL revert.
                settings = getSharedPreferences("Settings", MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.putBoolean("light", isChecked);
                settingsEditor.apply();
            }
        });

        // Click fires only on user taps, not on setChecked, so onStart and the CANCEL revert never
        // open the dialog; the toggle, and with it the save above, happens before this listener
        // runs.
        lightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDialog();
            }
        });

    }

    @Override
    protected void onStart(){

        // Reloaded each time the screen becomes visible.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        hideApp = settings.getBoolean("showApp", false);
        light = settings.getBoolean("light", false);
        dim = settings.getBoolean("dim", false);
        tablet = settings.getBoolean("tablet", false);

        // setChecked fires the change listeners only when the state differs, so a differing hide
        // value re-applies the component state and rewrites the same preference.
        hideSwitch.setChecked(hideApp);
        lightSwitch.setChecked(light);

        super.onStart();
    }

    public void restartDialog(){
        // dialogTheme reflects the theme this screen started with, not the one just picked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
        builder.setPositiveButton("RESTART", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes this screen, then starts MainActivity with CLEAR_TOP so any existing
                // instance in the task is cleared and recreated, reading the new "light" value in
                // onCreate.
                finish();
                Intent restartIntent = new Intent(Settings.this, MainActivity.class);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restartIntent);
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: the switch was off, a tap turns it on and saves true; CANCEL reads true
                // and sets false, which the change listener saves, restoring the stored theme.
                boolean restore = lightSwitch.isChecked();
                lightSwitch.setChecked(!restore);
                dialog.dismiss();
            }
        }).setTitle("Theme changed")
                .setMessage("Restart the app to apply theme changes?")
                .show();
    }

    /**
     * Only the true case changes anything: the activity theme and the dialog style become the
     * light variants.
     */
    public void activateTheme(boolean light) {
        if (light) {
            setTheme(R.style.Theme_AppCompat_Light_Material);
            dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert_Material;
        }
    }
}
