/*
 * An activity with no screen of its own that sends a "Stop" action to the drawer and FAB services,
 * then finishes itself at once. When it stops, it also finishes the other activities of its task.
 */
package com.yourcompany.yoursetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yourcompany.yoursetting.ui.DrawerService;
import com.yourcompany.yoursetting.ui.FABService;

public class DismissAction extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The stop intents go out before finish() so they are sent while the activity is still
        // being created.
        finishServices();
        this.finish();
    }

    @Override
    public void onStop(){
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so no earlier screen of the app is left behind.
        finishAffinity();
        super.onStop();
    }

    // Asks the drawer and FAB services to stop themselves
    public void finishServices(){
        Intent stopDrawer = new Intent(this, DrawerService.class);
        stopDrawer.setAction("Stop");
        Intent stopFAB = new Intent(this, FABService.class);
        stopFAB.setAction("Stop");
        startService(stopDrawer);
        startService(stopFAB);
    }
}
