/*
 * Runs the app's main settings screen. It shows the single-tap assignment for six buttons and the
 * double-tap and long-press delays, all read from the shared-preferences file named by
 * Share_Settings.s_pref. Tapping a button row opens Buttons_Handler with a numeric button_id
 * extra, and tapping a delay row opens an input dialog that writes the new value back. A flag, set
 * in onCreate and onActivityResult from the system's list of enabled accessibility services,
 * decides whether any row responds and which text color the rows use. Labels are refreshed by
 * load_values on resume and by the preference listener while the screen is visible. Back press
 * shows a ready interstitial ad and then either finishes or asks for a rating.
 */
package com.pelsarex.navigation.buttonmapper;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Serves as its own click listener for every row and as the change listener for the s_pref
 * preferences file, so both kinds of event funnel into this class's onClick and
 * onSharedPreferenceChanged.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    Toolbar toolbar;
    /**
     * Starts true, but onCreate assigns it in both branches of the accessibility check before any
     * row can be tapped; onClick and the label coloring both read it.
     */
    boolean accessibility_activated = true;
    /**
     * Both are set in onCreate and must exist before load_values or any write runs; the single
     * editor is reused for every write, and each write path ends in commit.
     */
    SharedPreferences sp_share;
    SharedPreferences.Editor sp_edit;
    AdView adView;
    public static final int WRITE_SETTING_PERMISSION_REQUEST_CODE = 2;
    public static final int GENERAL_PERMISSION_REQUEST_CODE = 1;
    /**
     * Passed to startActivityForResult when opening accessibility settings and matched in
     * onActivityResult to re-check the service state on return.
     */
    public static int ACCESIBILITY_PERMISSION_REQ_CODE = 0;
    /**
     * Created and first loaded in onCreate; onResume requests a fresh ad whenever none is ready,
     * and displayInterstitial shows it only once loaded.
     */
    private InterstitialAd interstitial;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible; its three items are dispatched in
        // onOptionsItemSelected.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered in onResume and removed in onPause, so labels update live
        // only while this activity is visible. load_values then re-reads every single-tap entry
        // to pick up changes made while another screen was in front.
        getSharedPreferences(Share_Settings.s_pref, MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
        // sp_share is assigned in onCreate, which always runs before the first onResume, so
        // load_values can read from it here.
        load_values();
        if (adView != null) {
            adView.resume();
        }

        // After an interstitial has been shown it is no longer loaded, so this requests a new one
        // to be ready for the next back press.
        if(interstitial!=null){

            if ((!interstitial.isLoaded())) {

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same file name as onResume so the same listener is removed; without this, label
        // updates would keep arriving while the screen is hidden.
        getSharedPreferences(Share_Settings.s_pref, MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        if (adView != null) {
            adView.pause();
        }
    }
    /**
     * Row containers; onCreate registers this activity as the click listener on all nine, and
     * onClick tells them apart by view id.
     */
    LinearLayout l_back,l_home,l_volume_up,l_volume_down,l_headset,l_recent,l_double_tap,l_long_press,l_settings;
    /**
     * Fields ending in _title are row captions and the others show the current value;
     * deactivate_buttons_until_accesibility recolors twenty of them together.
     */
    TextView a_back,a_home,a_volume_down,a_volume_up,a_headset,a_double_numbers,a_long_numbers,a_advance_options,a_advance,a_recent,
            a_back_title,a_home_title,a_volume_down_title,a_volume_up_title,a_headset_title,a_double_numbers_title,a_long_numbers_title,a_title_a,a_title_b,a_recent_title;

    @Override
    public void onBackPressed() {
        // The superclass is not called, so the activity closes only through the finish calls
        // inside ShowRateDialog.
        displayInterstitial();
        ShowRateDialog();
    }

    /**
     * Does nothing when the ad is null or still loading, so a back press never waits for an ad.
     */
    public void displayInterstitial() {
        if (interstitial != null){
            if ((interstitial.isLoaded())){
            interstitial.show();
                }}
    }
    /**
     * Reads two flags from the default shared preferences, not from s_pref; if either "rate" or
     * "rate_app" is true the activity finishes at once, otherwise a three-button dialog is shown
     * and every button finishes the activity.
     */
    private void ShowRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Button Mapper");
        final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sPref.getBoolean("rate",false))
        {
            MainActivity.this.finish();
        }
        else if (sPref.getBoolean("rate_app",false)){
            MainActivity.this.finish();
        }
        else {
            // The custom layout must supply rate_it, remind_me and no_thanks, since each is given
            // a click listener without a null check.
            dialog.setContentView(R.layout.rate);
            Button rate_it = dialog.findViewById(R.id.rate_it);
            Button remind_me = dialog.findViewById(R.id.remind_me);
            Button no_thanks = dialog.findViewById(R.id.no_thanks);
            rate_it.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // First tries the store app's market scheme; if no activity handles it,
                    // startActivity throws and the catch falls back to opening the same page in a
                    // browser.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.pelsarex.navigation.buttonmapper"));
                        startActivity(intent);
                        MainActivity.this.finish();
                    } catch (Exception e) {
                        try {
                            Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.pelsarex.navigation.buttonmapper");
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            MainActivity.this.finish();
                            startActivity(launchBrowser);
                        }
                        catch (Exception ex){

                        }
                    }
                    // "rate" is set to true on every path through this handler, whether or not an
                    // intent started, so the prompt will not appear again.
                    SharedPreferences.Editor editor = sPref.edit();
                    editor.putBoolean("rate",true);
                    editor.commit();
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
            remind_me.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes no flag, so the rate prompt appears again on the next back press.
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
            no_thanks.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting "rate_app" stops the prompt for good, just as "rate" does, because
                    // ShowRateDialog checks both.
                    SharedPreferences.Editor editor = sPref.edit();
                    MainActivity.this.finish();
                    editor.putBoolean("rate_app",true);
                    editor.commit();
                    dialog.dismiss();

                }
            });
            dialog.show();

        }

    }

    /**
     * Reads the secure setting as a colon-separated list of flattened component names and compares
     * each one with the component built from context and class. For example, a value "a/.X:b/.Y"
     * splits into two entries, and the result is true if either unflattens to the expected
     * component. A null setting returns false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        boolean returnValue = false;
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return returnValue;
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // unflattenFromString returns null for an entry without a slash, and the null check
            // below skips such entries.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            // The loop does not stop at a match, but once returnValue is true nothing sets it back
            // to false, so the result is the same.
            if (enabledService != null && enabledService.equals(expectedComponentName))
                returnValue = true;
        }

        return returnValue;
    }
    /**
     * Builds a dialog whose content is a WebView that loads the policy page with JavaScript and
     * images enabled; the single Close button only dismisses it.
     */
    public void showDialogForPrivacy(){
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle("Privacy Policy");
        WebView wv = new WebView(this);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setWebViewClient(new MyBrowser());
        wv.loadUrl("https://policy-pages.example/privacy-policy.html");
        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Resets every stored mapping in one commit: six customize flags go to d_customize_universal,
     * all 18 gesture-type keys (six buttons times three gestures) go to d_not_changed, the delays
     * go to 300 and 500 ms, and both bypass flags go to true. The single-tap value strings are
     * left as they are, but getObject_forUI shows "Default" for d_not_changed, so the labels match
     * after the reset.
     */
    public void setDefault_values_for_all(){
        sp_edit.putBoolean(Share_Settings.s_back_customize,Share_Settings.d_customize_universal);
        sp_edit.putBoolean(Share_Settings.s_home_customize,Share_Settings.d_customize_universal);
        sp_edit.putBoolean(Share_Settings.s_recent_customize,Share_Settings.d_customize_universal);
        sp_edit.putBoolean(Share_Settings.s_volume_up_customize,Share_Settings.d_customize_universal);
        sp_edit.putBoolean(Share_Settings.s_volume_down_customize,Share_Settings.d_customize_universal);
        sp_edit.putBoolean(Share_Settings.s_headset_customize,Share_Settings.d_customize_universal);
        sp_edit.putInt(Share_Settings.s_back_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_back_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_back_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_home_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_home_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_home_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_recent_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_recent_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_recent_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_up_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_up_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_up_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_down_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_down_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_volume_down_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_headset_single_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_headset_double_tap_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_headset_long_press_type,Share_Settings.d_not_changed);
        sp_edit.putInt(Share_Settings.s_double_tap_delay,300);
        sp_edit.putInt(Share_Settings.s_long_press_delay,500);
        sp_edit.putBoolean(Share_Settings.bypass_camera,true);
        sp_edit.putBoolean(Share_Settings.bypass_phone,true);
        // The commit fires onSharedPreferenceChanged while this screen is registered, which is how
        // the long_press_number and double_tap_delay fields pick up the new delays.
        sp_edit.commit();
        // The label text must match what getObject_forUI returns for d_not_changed, so the screen
        // looks the same after the next load_values.
        a_home.setText("Default");
        a_back.setText("Default");
        a_recent.setText("Default");
        a_volume_down.setText("Default");
        a_volume_up.setText("Default");
        a_headset.setText("Default");
        // These strings repeat the 500 and 300 written above, in the same "N ms(delay)" form used
        // everywhere else.
        a_long_numbers.setText("500 ms(delay)");
        a_double_numbers.setText("300 ms(delay)");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to consume the event.
        switch (item.getItemId()) {
            case R.id.action_access:
                Intent i = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // Returning from settings lands in onActivityResult with this code, which re-reads
                // whether the service is now enabled.
                startActivityForResult(i,ACCESIBILITY_PERMISSION_REQ_CODE);
                return true;
            case R.id.action_default:
                setDialogFordefaultValuesLoaded();
                return true;
            case R.id.action_privacy:
                showDialogForPrivacy();
                return true;

            default:
                // Menu ids not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Only the Yes button calls setDefault_values_for_all; No and dismissing the dialog leave the
     * preferences untouched.
     */
    public void setDialogFordefaultValuesLoaded(){
        AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogs);
        db.setMessage("Are you sure you want to load default values for button actions?");
        db.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                setDefault_values_for_all();
            }
        });
        db.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        db.show();
    }
    /**
     * Shows the prompt only while the flag is false; its single button opens accessibility
     * settings through startActivityForResult, so the result is checked in onActivityResult.
     */
    public void setDialogForAccessibility(){
        if (!accessibility_activated){
            AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogs);
            db.setMessage(R.string.acesibility_desc);
            db.setPositiveButton("Go to Accessibility", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    Intent ii = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(ii,ACCESIBILITY_PERMISSION_REQ_CODE);
                }
            });
            db.show();
        }
    }
    /**
     * Changes only text colors: white when the flag is true and R.color.inactive_items when it is
     * false. Whether a tap does anything is decided separately in onClick.
     */
    public void deactivate_buttons_until_accesibility(){
        if (accessibility_activated){
            a_home_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_double_numbers_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_long_numbers_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_headset_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_volume_up_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_back_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_recent_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_volume_down_title.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_home.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_double_numbers.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_long_numbers.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_headset.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_volume_up.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_back.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_recent.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_volume_down.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_advance.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_advance_options.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_title_a.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            a_title_b.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
        else{
            a_advance.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_advance_options.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_home_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_double_numbers_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_long_numbers_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_headset_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_volume_up_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_back_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_recent_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_volume_down_title.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_home.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_double_numbers.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_long_numbers.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_headset.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_volume_up.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_back.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_recent.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_volume_down.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_title_a.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            a_title_b.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
        }
    }
    /**
     * Turns a stored value and its type code into label text. For an action type, item must be a
     * decimal index into action_names, so "2" gives action_names[2]. For the shortcut and app
     * types, item is treated as a package name and resolved to that app's label. d_not_changed
     * always gives "Default".
     */
    public String getObject_forUI(String item,int type){
        // Stays empty when type matches none of the four codes, so an unknown type shows a blank
        // label.
        String se="";
        if (type==Share_Settings.d_type_action){
            // Kept when item does not parse as an integer, because the NumberFormatException is
            // caught with no other change.
            se="Default";
            try {
                se = Share_Settings.action_names[Integer.parseInt(item)];
            }
            catch(NumberFormatException nfe) {}
        }
        else if (type==Share_Settings.d_type_shortcut){
            try {
                PackageManager pk = getPackageManager();
                ApplicationInfo in = pk.getApplicationInfo(item, PackageManager.GET_META_DATA);
                // Appending an empty string turns the CharSequence label into a String.
                se = pk.getApplicationLabel(in) + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                se = "Assigned app not found.";
            }
        }
        else if (type==Share_Settings.d_type_app){
            try {
                PackageManager pk = getPackageManager();
                ApplicationInfo in = pk.getApplicationInfo(item, PackageManager.GET_META_DATA);
                se = pk.getApplicationLabel(in) + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package that is not installed, such as an uninstalled app, shows this text
                // instead of failing.
                se = "Assigned app not found.";
            }
        }
        else if (type==Share_Settings.d_not_changed){
            se = "Default";
        }
        return se;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only GENERAL_PERMISSION_REQUEST_CODE is handled; results for any other code, such as the
        // storage requests, go only to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case GENERAL_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission Granted",Toast.LENGTH_LONG).show();
                } else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle("Button Mapper");
                    alertDialog.setMessage("Button Mapper need this permission to disable Button Mapper when Phone is on call.");
                    // Choosing Close gives up on the permission and stores bypass_phone as false.
                    alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            sp_edit.putBoolean(Share_Settings.bypass_phone,false);
                            sp_edit.commit();

                        }
                    });
                    // Choosing Enable asks again with the same code, so the outcome comes back
                    // through this method and can show the dialog again.
                    alertDialog.setNegativeButton("Enable", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, GENERAL_PERMISSION_REQUEST_CODE);

                        }

                    });
                    alertDialog.show();
                }
                return;
            }
        }
    }
    /**
     * For each of the six buttons, reads the single-tap value (default d_tap) and its type
     * (default d_not_changed) and sets the label. With nothing stored, the type falls back to
     * d_not_changed, so a fresh install shows "Default". The delay labels are not set here.
     */
    public void load_values(){
        {
            String st_home = sp_share.getString(Share_Settings.s_home_single_tap, Share_Settings.d_tap);
            int st_home_type = sp_share.getInt(Share_Settings.s_home_single_tap_type, Share_Settings.d_not_changed);
            a_home.setText(getObject_forUI(st_home, st_home_type));
        }
        {
            String st_back = sp_share.getString(Share_Settings.s_back_single_tap, Share_Settings.d_tap);
            int st_back_type = sp_share.getInt(Share_Settings.s_back_single_tap_type, Share_Settings.d_not_changed);
            a_back.setText(getObject_forUI(st_back, st_back_type));
        }
        {
            String st_recent = sp_share.getString(Share_Settings.s_recent_single_tap, Share_Settings.d_tap);
            int st_recent_type = sp_share.getInt(Share_Settings.s_recent_single_tap_type, Share_Settings.d_not_changed);
            a_recent.setText(getObject_forUI(st_recent, st_recent_type));
        }
        {
            String st_volume_down = sp_share.getString(Share_Settings.s_volume_down_single_tap, Share_Settings.d_tap);
            int st_volume_down_type = sp_share.getInt(Share_Settings.s_volume_down_single_tap_type, Share_Settings.d_not_changed);
            a_volume_down.setText(getObject_forUI(st_volume_down, st_volume_down_type));
        }
        {
            String st_volume_up = sp_share.getString(Share_Settings.s_volume_up_single_tap, Share_Settings.d_tap);
            int st_volume_up_type = sp_share.getInt(Share_Settings.s_volume_up_single_tap_type, Share_Settings.d_not_changed);
            a_volume_up.setText(getObject_forUI(st_volume_up, st_volume_up_type));
        }
        {
            String st_headset = sp_share.getString(Share_Settings.s_headset_single_tap, Share_Settings.d_tap);
            int st_headset_type = sp_share.getInt(Share_Settings.s_headset_single_tap_type, Share_Settings.d_not_changed);
            a_headset.setText(getObject_forUI(st_headset, st_headset_type));
        }
    }

    /**
     * Returns true when the permission is granted or the API level is below 23, where runtime
     * permissions do not exist. Otherwise it starts an asynchronous request with code 3 and
     * returns false, so the caller learns the outcome only through onRequestPermissionsResult.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Works the same way for write storage, but the request uses the literal code 2.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: the layout must be set before any findViewById, and sp_share must be
        // assigned before load_values and the delay reads below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ui);
        // Mobile Ads is initialized with the app id from resources before the interstitial and
        // banner requests below are made.
        MobileAds.initialize(this,
                getResources().getString(R.string.app_id_admob));
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.inter_admob));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // setSupportActionBar runs first, so getSupportActionBar returns this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        adView = findViewById(R.id.adView_main_ui);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
        l_home = findViewById(R.id.lay_home_btn);
        l_back = findViewById(R.id.lay_back_button);
        l_recent  = findViewById(R.id.lay_recent_apps_button);
        l_volume_down= findViewById(R.id.lay_volume_down_button);
        l_volume_up = findViewById(R.id.lay_volume_up_button);
        l_headset = findViewById(R.id.lay_headset_button);
        l_settings = findViewById(R.id.lay_advance_options);
        l_long_press = findViewById(R.id.lay_long_press_ui);
        l_double_tap = findViewById(R.id.lay_double_tap_ui);
        a_home = findViewById(R.id.txt_home_act);
        a_back = findViewById(R.id.txt_back_act);
        a_recent  = findViewById(R.id.txt_recent_apps_act);
        a_volume_down= findViewById(R.id.txt_volume_down_act);
        a_volume_up = findViewById(R.id.txt_volume_up_act);
        a_headset = findViewById(R.id.txt_headset_act);
        a_long_numbers = findViewById(R.id.txt_long_press_options);
        a_double_numbers = findViewById(R.id.txt_double_tap_options);
        a_advance =findViewById(R.id.txt_advance_options);
        a_advance_options = findViewById(R.id.txt_advance_options_act);
        a_title_a = findViewById(R.id.heading_buttons);
        a_title_b = findViewById(R.id.heading_options);
        a_home_title = findViewById(R.id.txt_home_btn);
        a_back_title = findViewById(R.id.txt_back_button);
        a_recent_title = findViewById(R.id.txt_recent_apps_button);
        a_volume_down_title= findViewById(R.id.txt_volume_down_button);
        a_volume_up_title = findViewById(R.id.txt_volume_up_button);
        a_headset_title= findViewById(R.id.txt_headset_button);
        a_long_numbers_title = findViewById(R.id.txt_long_press);
        a_double_numbers_title = findViewById(R.id.txt_double_tap);

        sp_share = getSharedPreferences(Share_Settings.s_pref, MODE_PRIVATE);
        sp_edit = sp_share.edit();
        // Seeds the delay fields with 500 and 300 as defaults, the same values the reset writes;
        // the delay dialogs show and update these fields.
        long_press_number =sp_share.getInt(Share_Settings.s_long_press_delay,500);
        double_tap_delay = sp_share.getInt(Share_Settings.s_double_tap_delay,300);
        a_long_numbers.setText(long_press_number+" ms(delay)");
        a_double_numbers.setText(double_tap_delay+" ms(delay)");
        load_values();
        l_home.setOnClickListener(this);
        l_back.setOnClickListener(this);
        l_recent.setOnClickListener(this);
        l_volume_down.setOnClickListener(this);
        l_volume_up.setOnClickListener(this);
        l_headset.setOnClickListener(this);
        l_settings.setOnClickListener(this);
        l_double_tap.setOnClickListener(this);
        l_long_press.setOnClickListener(this);
        // When the service is enabled, colors the rows active and asks for READ_PHONE_STATE if it
        // is missing. When it is not enabled, dims the rows and shows the prompt to open
        // accessibility settings.
        if (isAccessibilityServiceEnabled(this,SystemController.class)) {
            accessibility_activated = true;
            deactivate_buttons_until_accesibility();
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, GENERAL_PERMISSION_REQUEST_CODE);

            }
        }else{
            accessibility_activated = false;
            deactivate_buttons_until_accesibility();
            setDialogForAccessibility();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the enabled-services setting is read again instead, because that
        // setting decides the state.
        if (requestCode==ACCESIBILITY_PERMISSION_REQ_CODE) {
            if (isAccessibilityServiceEnabled(this, SystemController.class)) {
                Intent i_service = new Intent(this,SystemController.class);
                // Starts SystemController directly once the service shows as enabled.
                startService(i_service);
                accessibility_activated = true;
                deactivate_buttons_until_accesibility();
                // Mirrors the onCreate branch, so enabling the service from settings leads to the
                // same phone-state permission request.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, GENERAL_PERMISSION_REQUEST_CODE);

                }
            } else {
                accessibility_activated = false;
                deactivate_buttons_until_accesibility();
                setDialogForAccessibility();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The Buttons_Handler intent is built for every tap but started only for the six button
        // rows.
        int id = v.getId();
        Intent route = new Intent(this,Buttons_Handler.class);
        // When the flag is false, every row tap only shows the accessibility prompt again.
        if (accessibility_activated) {
            switch (id){
                case R.id.lay_advance_options:
                    Intent rout = new Intent(this,Advance.class);
                    startActivity(rout);
                    break;
                case R.id.lay_long_press_ui:
                    showDelay_dialog(false);
                    break;
                case R.id.lay_double_tap_ui:
                    showDelay_dialog(true);
                    break;
                // The button_id values are back 0, home 1, recent 2, volume up 3, volume down 4
                // and headset 5, which is not the order of the rows on screen.
                case R.id.lay_home_btn:
                    route.putExtra("button_id",1);
                    startActivity(route);
                    break;
                case R.id.lay_back_button:
                    route.putExtra("button_id",0);
                    startActivity(route);
                    break;
                case R.id.lay_recent_apps_button:
                    route.putExtra("button_id",2);
                    startActivity(route);
                    break;
                case R.id.lay_volume_down_button:
                    route.putExtra("button_id",4);
                    startActivity(route);
                    break;
                case R.id.lay_volume_up_button:
                    route.putExtra("button_id",3);
                    startActivity(route);
                    break;
                case R.id.lay_headset_button:
                    route.putExtra("button_id",5);
                    startActivity(route);
                    break;
                default:
                    break;
            }}
        else{
            setDialogForAccessibility();
        }
    }
    /**
     * Current delays in milliseconds; they stay 0 until onCreate reads them and are then changed
     * by the delay dialog and the preference listener.
     */
    int long_press_number =0;
    int double_tap_delay=0;
    /**
     * doubleTap selects which field, label and key the dialog edits, and the hint shows the
     * current value. Ok parses the input as a decimal int: for example "450" sets the field to
     * 450, the label to "450 ms(delay)" and commits the key. Text that is not a number, including
     * an empty box, throws NumberFormatException and shows a toast, and nothing is stored.
     */
    public void showDelay_dialog(final boolean doubleTap){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_layout = inflater.inflate(R.layout.layout_dialog_delay,findViewById(R.id.root_level));
        AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogs);
        db.setView(dialog_layout);
        final TextView txt_heading = dialog_layout.findViewById(R.id.delay_text);
        final EditText edt_view = dialog_layout.findViewById(R.id.delay_edit);
        if (doubleTap){
            txt_heading.setText("Select time to wait for double tap");
            edt_view.setHint(double_tap_delay+" ms(delay)");
        }
        else {
            txt_heading.setText("Select button hold time for long press");
            edt_view.setHint(long_press_number+" ms(delay)");
        }

        db.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        db.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (doubleTap){
                    try{
                        double_tap_delay =Integer.parseInt(edt_view.getText().toString());
                        a_double_numbers.setText(double_tap_delay+" ms(delay)");
                        // The commit that follows also triggers onSharedPreferenceChanged, which
                        // sets the same label text again from the stored value.
                        dialog.cancel();
                        sp_edit.putInt(Share_Settings.s_double_tap_delay,double_tap_delay);
                        sp_edit.commit();
                    }
                    catch (NumberFormatException e){
                        Toast.makeText(MainActivity.this,"Only Numbers can be used",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    try{
                        long_press_number =Integer.parseInt(edt_view.getText().toString());
                        a_long_numbers.setText(long_press_number+" ms(delay)");
                        dialog.cancel();
                        sp_edit.putInt(Share_Settings.s_long_press_delay,long_press_number);
                        sp_edit.commit();
                    }
                    catch (NumberFormatException e){
                        Toast.makeText(MainActivity.this,"Only Numbers can be used",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        db.show();

    }
    /**
     * Only the single-tap string keys and the two delay keys update the screen here; a change to a
     * *_type key alone does not refresh its label. When a type is missing, this handler falls back
     * to d_type_action, while load_values falls back to d_not_changed.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch reads the changed key from the passed-in preferences object and updates one
        // label; keys that match no branch are ignored.
        if (key.equals(Share_Settings.s_home_single_tap)){
            String st_home = sharedPreferences.getString(Share_Settings.s_home_single_tap, Share_Settings.d_tap);
            int st_home_type = sharedPreferences.getInt(Share_Settings.s_home_single_tap_type, Share_Settings.d_type_action);
            a_home.setText(getObject_forUI(st_home,st_home_type));
        }
        else if (key.equals(Share_Settings.s_back_single_tap)){
            String st_back = sharedPreferences.getString(Share_Settings.s_back_single_tap, Share_Settings.d_tap);
            int st_back_type = sharedPreferences.getInt(Share_Settings.s_back_single_tap_type, Share_Settings.d_type_action);
            a_back.setText(getObject_forUI(st_back,st_back_type));
        } else if (key.equals(Share_Settings.s_recent_single_tap)){
            String st_recent = sharedPreferences.getString(Share_Settings.s_recent_single_tap, Share_Settings.d_tap);
            int st_recent_type = sharedPreferences.getInt(Share_Settings.s_recent_single_tap_type, Share_Settings.d_type_action);
            a_recent.setText(getObject_forUI(st_recent,st_recent_type));
        }
        else if (key.equals(Share_Settings.s_volume_down_single_tap)){
            String st_volume_down = sharedPreferences.getString(Share_Settings.s_volume_down_single_tap, Share_Settings.d_tap);
            int st_volume_down_type = sharedPreferences.getInt(Share_Settings.s_volume_down_single_tap_type, Share_Settings.d_type_action);
            a_volume_down.setText(getObject_forUI(st_volume_down,st_volume_down_type));
        }
        else if (key.equals(Share_Settings.s_volume_up_single_tap)){
            String st_volume_up = sharedPreferences.getString(Share_Settings.s_volume_up_single_tap, Share_Settings.d_tap);
            int st_volume_up_type = sharedPreferences.getInt(Share_Settings.s_volume_up_single_tap_type, Share_Settings.d_type_action);
            a_volume_up.setText(getObject_forUI(st_volume_up,st_volume_up_type));
        }
        else if (key.equals(Share_Settings.s_headset_single_tap)){
            String st_headset = sharedPreferences.getString(Share_Settings.s_headset_single_tap, Share_Settings.d_tap);
            int st_headset_type = sharedPreferences.getInt(Share_Settings.s_headset_single_tap_type, Share_Settings.d_type_action);
            a_headset.setText(getObject_forUI(st_headset,st_headset_type));
        }
        else if (key.equals(Share_Settings.s_double_tap_delay)){
            // Uses 300 and 500 as defaults, matching onCreate, and stores the value back into the
            // field that the delay dialog uses as its hint.
            double_tap_delay = sharedPreferences.getInt(Share_Settings.s_double_tap_delay,300);
            a_double_numbers.setText(double_tap_delay+" ms(delay)");
        }
        else if (key.equals(Share_Settings.s_long_press_delay)){
            long_press_number = sharedPreferences.getInt(Share_Settings.s_long_press_delay,500);
            a_long_numbers.setText(long_press_number+" ms(delay)");
        }
    }
}
