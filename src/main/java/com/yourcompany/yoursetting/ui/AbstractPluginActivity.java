/*
 * Adds Save and Don't save to the options menu of every plug-in edit activity and records which
 * one ended it. Both finish the activity, but only Don't save sets the canceled flag first, which
 * subclasses read in finish().
 */
package com.yourcompany.yoursetting.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the plug-in's edit activities. Back and "Save" finish and save; "Don't save" finishes
 * with isCanceled() true, so the subclass's finish() returns no result.
 */
public abstract class AbstractPluginActivity extends AppCompatActivity {

    private static final int MENU_SAVE = 1;
    private static final int MENU_DONT_SAVE = 2;

    private boolean canceled = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "Save");
        menu.add(Menu.NONE, MENU_DONT_SAVE, Menu.NONE, "Don't save");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DONT_SAVE:
                // The flag must be set before finish(), because finish() is where the subclass
                // checks it.
                canceled = true;
                finish();
                return true;
            case MENU_SAVE:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isCanceled() {
        return canceled;
    }
}
