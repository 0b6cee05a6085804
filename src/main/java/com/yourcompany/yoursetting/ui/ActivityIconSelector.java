/*
 * Lets the user pick an installed app by showing every launcher activity in a grid and returning
 * the tapped entry's package name to the caller. The theme is picked from the "light" flag in the
 * private "Settings" preferences before the layout is inflated. The result goes back through
 * setResult under the extra "ICON_SELECTED" with RESULT_OK.
 */
package com.yourcompany.yoursetting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yourcompany.yoursetting.ImageAdapter;
import com.yourcompany.yoursetting.R;

import java.util.List;

public class ActivityIconSelector extends AppCompatActivity {

    public List<ResolveInfo> data;
    public SharedPreferences settings;
    public String packageName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // setTheme only takes effect before views are inflated, so the theme is applied ahead of
        // super.onCreate and setContentView.
        activateTheme(settings.getBoolean("light", false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_selector);

        data = getMainList();
        GridView gridview = (GridView) findViewById(R.id.iconSelector);

        gridview.setAdapter(new ImageAdapter(this, data));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // The position indexes the same list that was passed to the adapter, so the tapped
                // cell maps straight to its ResolveInfo and that activity's package.
                packageName = data.get(position).activityInfo.packageName;
                Intent intent = new Intent();
                intent.putExtra("ICON_SELECTED", packageName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * Asks the package manager for every activity that answers a MAIN intent in the LAUNCHER
     * category, which gives one entry per launchable app icon.
     */
    public List<ResolveInfo> getMainList() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return getPackageManager().queryIntentActivities(intent, 0);
    }

    public void activateTheme(boolean light) {
        if (light)
            setTheme(R.style.Theme_AppCompat_Light_Material);
    }
}
