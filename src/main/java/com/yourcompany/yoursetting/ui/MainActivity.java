/*
 * Main screen of the plugin app: it shows info dialogs, starts the Play billing flow for donation
 * items and registers AutoApps commands. onCreate applies the saved theme, binds the billing
 * service into mService through mServiceConn, and may open the donation list at once or
 * re-register commands. Rows from getDataList feed supportDev, whose choice becomes a buy bundle
 * that getPendingIntent launches with request code 1001, answered in onActivityResult. onStop asks
 * getPurchased for owned items and stores the result with an AutoApps flag in the "settings"
 * preference file, which is a different file from "Settings", where the theme is kept.
 */
package com.yourcompany.yoursetting.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.joaomgcd.common.tasker.AutoAppsThirdParty;
import com.twofortyfouram.locale.PackageUtilities;
import com.yourcompany.yoursetting.ListAdapter;
import com.yourcompany.yoursetting.MainInfo;
import com.yourcompany.yoursetting.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * Theme flag read from the "light" key in onCreate; only the true case changes anything in
     * activateTheme.
     */
    public boolean light;
    public SharedPreferences settings;
    /**
     * Preference file named "settings" in lowercase, used for the purchase and AutoApps flags
     * written in onStop; the name differs in case from "Settings", so the two are separate files.
     */
    public SharedPreferences registerCheck;
    /**
     * Dark alert style by default; activateTheme switches it to the light variant, and every
     * dialog except the donation list is built with it.
     */
    public int dialogTheme = R.style.Theme_AppCompat_Dialog_Alert_Dark;

    /**
     * Billing binder proxy; null until the asynchronous bind completes and again after the service
     * disconnects.
     */
    private IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw IBinder in the AIDL proxy so getBuyIntent and getPurchases
            // can be called on it.
            mService = IInAppBillingService.Stub.asInterface(service);

        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme must be set before super.onCreate and setContentView, because views inflated
        // afterwards take their style from the theme already in place.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        registerCheck = getSharedPreferences("settings", MODE_PRIVATE);
        light = settings.getBoolean("light", false);
        activateTheme(light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The bind uses the Play billing action with an explicit package, since newer Android
        // releases reject implicit service intents; BIND_AUTO_CREATE starts the service if it is
        // not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        // An intent whose action is "BUY IAP" opens the donation list right away; the nested
        // checks keep a missing intent or action from reaching equals.
        if (getIntent() != null){
            if (getIntent().getAction() != null){
                if (getIntent().getAction().equals("BUY IAP")){
                    supportDev(null);
                }
            }
        }

        // onStop sets this flag to true every time, so from the second launch on, the AutoApps
        // commands are registered again on each create.
        if (registerCheck.getBoolean("AutoApps", false)){
            updateAutoApps();
        }

    }






    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only once a connection has been made, as shown by mService being non-null.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // After a matching item is handled, the superclass result is still returned; unmatched
        // items go straight to it.
        switch (item.getItemId()){

            case R.id.updateAuto:
                updateAutoApps();
                break;

            case R.id.settings:
                intent = new Intent(this, Settings.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop(){
        super.onStop();
        registerCheck = getSharedPreferences("settings", MODE_PRIVATE);
        // apply writes asynchronously, so onStop does not wait for the disk.
        SharedPreferences.Editor registerEditor = registerCheck.edit();

        //IAP STUFF
        registerEditor.putBoolean("IAP AUTHORIZED", getPurchased());

        //AUTO APPS
        registerEditor.putBoolean("AutoApps", true);


        registerEditor.apply();
    }

    public void getChangelog(View v){
        AlertDialog.Builder b = new AlertDialog.Builder(this, dialogTheme);
        b.setTitle("Whats new?");
        // AlertDialog.Builder.setView(int) exists only from API 21, so older devices inflate the
        // layout themselves and pass the View.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setView(R.layout.dialog_changelog);
        }
        else {
            View d = getLayoutInflater().inflate(R.layout.dialog_changelog, null, false);
            b.setView(d);
        }
        b.setPositiveButton("RATE IN PLAY STORE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market scheme opens the store app; when no app handles it, the
                    // ActivityNotFoundException falls back to the store web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.sceneplugin")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.sceneplugin")));
                }
            }
        }).show();

    }


    public void contactDev(View view){
        // ACTION_SEND with a fixed recipient, subject and body; startActivity throws if no
        // installed app can handle it.
        Intent email = new Intent(Intent.ACTION_SEND);

        // prompts email clients only
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"developer@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Material Design Plugin Feedback");
        email.putExtra(Intent.EXTRA_TEXT   , "I just wanted to tell you...");

        startActivity(email);
    }

    public void otherAppsDev(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target comes from the dev_link string resource and opens in whatever app claims that
        // URI.
        intent.setData(Uri.parse(getString(R.string.dev_link)));
        startActivity(intent);
    }

    public void helpThing(View view){
        AlertDialog.Builder b = new AlertDialog.Builder(this, dialogTheme);
        b.setTitle("Tutorial");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setView(R.layout.dialog_tutorial);
        }
        else {
            b.setView(getLayoutInflater().inflate(R.layout.dialog_tutorial, null));
        }
        b.setPositiveButton("LET'S GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the Locale plugin helper for an installed compatible host package and
                // launches it in a new task; if none is returned nothing happens, and any failure
                // while launching, such as a null launch intent, is caught and ignored.
                final PackageManager pm = getPackageManager();
                String pack = PackageUtilities.getCompatiblePackage(pm, null);
                if (pack != null){
                    try {
                        Intent i = pm.getLaunchIntentForPackage(pack);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e){}
                }

            }
        }).show();
    }

    public void supportDev(View view){

        Toast.makeText(this, "Please read the payment explanation", Toast.LENGTH_SHORT).show();
        // Rows come from getDataList in a fixed order, so the index passed to the click listener
        // below lines up with the switch cases 0 to 4.
        ListAdapter donateAdapter = new ListAdapter(this, R.layout.layout_donation_row, getDataList(), "Donation");
        // Unlike the other dialogs, this builder is given no dialogTheme.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Support Developer");
        b.setAdapter(donateAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each row maps to the product id stored in string resources
                Bundle buyIntentBundle;


                switch (which){
                    case 0:
                        try {
                            // Arguments are billing API version 3, this package, the product id
                            // for the row, the "inapp" item type and a fixed developer payload;
                            // the returned bundle goes to getPendingIntent, and only
                            // RemoteException is caught.
                            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getString(R.string.soda)
                                    , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            getPendingIntent(buyIntentBundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getString(R.string.hotdog)
                                    , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            getPendingIntent(buyIntentBundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getString(R.string.sandwich)
                                    , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            getPendingIntent(buyIntentBundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getString(R.string.meal)
                                    , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            getPendingIntent(buyIntentBundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), getString(R.string.fullcoursemeal)
                                    , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            getPendingIntent(buyIntentBundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // 1001 matches the request code used in getPendingIntent; results for any other request
        // are ignored.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            String purchaseId = null;
            // On RESULT_OK the purchase data JSON is parsed for its productId; a parse error is
            // printed and leaves purchaseId null.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    purchaseId = jo.getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds the five donation rows shown by supportDev from three parallel arrays; index i of
     * each array describes the same item, so each array must hold five entries to match the loop
     * bound of 4 and the switch in supportDev.
     */
    public List<MainInfo> getDataList(){
        String[] titles = {"Soda", "Hot Dog", "Sandwich", "Meal", "Full Course Meal"};
        String[] prices = {"$1.08", "$2.14", "$3.18", "5.78", "$9.28"};
        String[] descriptions = {"Gives me energy for my all night coding sessions."
                , "A nice juicy hot dog would make my day!"
                , "What better to go with a soda than a sandwich?"
                , "Yes, even developers have to fill their stomachs sometimes."
                , "A fine dining experience from an extra generous person!"};

        List<MainInfo> data = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            MainInfo current = new MainInfo();
            current.title = titles[i];
            current.price = prices[i];
            current.description = descriptions[i];
            data.add(i, current);
        }
        return data;

    }


    public void getPendingIntent(Bundle bun){
        // The BUY_INTENT extra holds a PendingIntent; its IntentSender is started for result with
        // request code 1001, an empty fill-in intent and no flag changes, and the outcome arrives
        // in onActivityResult.
        PendingIntent pendingIntent = bun.getParcelable("BUY_INTENT");
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e){
            e.printStackTrace();
        }
    }

    public boolean getPurchased(){
        String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // These devices are always treated as purchased
        if (android_id.equals("52b5b73d7aceeb40") || android_id.equals("4b30e5e8881522cf")) {
            return true;
        }
        // Queries owned in-app items with API version 3 and a null continuation token; any
        // exception leaves the bundle null, which yields false.
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ownedItems != null){
            // RESPONSE_CODE 0 means success; the user counts as purchased when at least one owned
            // item is listed, since every donation unlocks the same features.
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                assert purchaseDataList != null;
                return purchaseDataList.size() > 0;
            }
            else return false;
        }
        else return false;
    }

    public void beta(View betaFeatures){

        // The layout is inflated by hand so its two TextViews can be filled in before the dialog
        // shows.
        View betaView = getLayoutInflater().inflate(R.layout.dialog_beta, null, false);

        TextView betaStep1 = (TextView) betaView.findViewById(R.id.beta_step1);
        TextView betaStep2 = (TextView) betaView.findViewById(R.id.beta_step2);
        // Html.fromHtml turns the anchor tags into link spans, and LinkMovementMethod makes those
        // spans respond to taps.
        betaStep1.setText(Html.fromHtml("Step 1: Join the <a href=\"https://community.example/tasker-plugin\">Example Tasker Plugin Google+ Community</a>"));
        betaStep1.setMovementMethod(LinkMovementMethod.getInstance());
        betaStep2.setText(Html.fromHtml("Step 2: Once you have joined the community, go to<a href=\"https://play.google.com/apps/testing/com.example.materialdesignplugin\"> this link</a> to join the beta"));
        betaStep2.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this, dialogTheme)
                .setTitle("Steps to enter the beta")
                .setView(betaView)
                .setPositiveButton("SWEET", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public void specialThanks(View view){
        AlertDialog.Builder b = new AlertDialog.Builder(this, dialogTheme);
        b.setTitle("Special Thanks");
        // Same API 21 split as in getChangelog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setView(R.layout.dialog_special_thanks);
        }
        else {
            View d = getLayoutInflater().inflate(R.layout.dialog_special_thanks, null, false);
            b.setView(d);
        }
        b.show();
    }

    public void htmlDialog(View view){
        Intent html = new Intent(this, HTMLTutorialActivity.class);
        startActivity(html);
    }

    public void paymentInfo(View view){
        AlertDialog.Builder b = new AlertDialog.Builder(this, dialogTheme);
        b.setTitle("IAP Explanation");
        // Html.fromHtml renders the bold tags and line breaks in the explanation text.
        b.setMessage(Html.fromHtml("How does the IAP work?</b> <br /> <br />• This is a single, " +
                "one-time payment that will unlock all extra features. Please note that all " +
                "donations unlock the same thing, so if you buy a coke for $1.08 it will get the " +
                "exact same features unlock as if you bought the full course meal for $9.28<br /><br />• " +
                "Anyone who had previously donated will already have the new features unlocked.<br /> " +
                "<br /> <b>What features do I unlock when I buy an IAP item?</b> <br /> <br />• You will " +
                "unlock extra features with all the actions.<br /><br /> • You will unlock some extra " +
                "features that become available in later updates.<br /> <br /> <b>What if I don't " +
                "want to pay?</b> <br /> <br />• That is perfectly ok, and many of the new features " +
                "will come out for free, but there is still a lot you will be missing out on"));

        b.show();
    }

    /**
     * Registers two commands with AutoApps, each with a display name, a command id and an array of
     * variable names.
     */
    public void updateAutoApps(){
        AutoAppsThirdParty.registerCommands(MainActivity.this, new AutoAppsThirdParty.RegisteredCommand("Navigation Drawer", "navigationcommand", new String [] {"nd_command"}));
        AutoAppsThirdParty.registerCommands(MainActivity.this, new AutoAppsThirdParty.RegisteredCommand("FAB", "fabcommand", new String [] {"fab_command"}));
    }

    /**
     * Only the true case changes anything: it swaps the activity theme and the dialog style; on
     * false the existing theme and the dark dialog default stay.
     */
    public void activateTheme(boolean light) {
        if (light) {
            setTheme(R.style.Theme_AppCompat_Light_Material);
            dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert_Material;
        }
    }
}
