/*
 * Lets the user choose what one hardware button does on a single tap, a double tap and a long
 * press, and saves each choice in SharedPreferences. The intent extra "button_id" (0 to 5) picks
 * the set of preference keys and the title, and onCreate shows the current assignment of each
 * press slot. Tapping a slot copies that slot's keys into the key_selected_* fields and opens a
 * selection dialog with a spinner over three lists: built-in actions, installed apps, and
 * activities that answer ACTION_CREATE_SHORTCUT. Some actions need a permission or a system
 * settings screen first. For those, the slot is kept in pres_type_admin across the round trip, and
 * onActivityResult or onRequestPermissionsResult finishes the save through setActionAfterDialog. A
 * customize switch gates whether the slot rows open the dialog at all.
 */
package com.pelsarex.navigation.buttonmapper;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the click listener for the customize row and the three slot rows; onClick
 * tells them apart by view id.
 */
public class Buttons_Handler extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Row containers; onCreate attaches the activity as click listener to all but
     * rl_all_container.
     */
    RelativeLayout rl_customize, rl_single_tap, rl_long_press, rl_double_tap, rl_all_container;
    /**
     * Action labels for the three slots, rewritten whenever a new choice is saved.
     */
    TextView tx_double_tap_action, tx_long_tap_action, tx_single_tap_action;
    ImageView im_single_tap, im_double_tap, im_long_press;
    TextView tx_title, tx_single_tap_heading, tx_double_tap_heading, tx_long_tap_heading;
    /**
     * The selection dialog from the most recent setDialogForSelection call. It stays null until
     * the first call, for example after the activity was recreated while a permission prompt or
     * settings screen was open.
     */
    Dialog dialog;
    /**
     * Progress bar inside the current selection dialog; made visible when the apps or shortcuts
     * list is picked and hidden again in the loader's onPostExecute.
     */
    ProgressBar pr_dialog;

    //Temporary Variables
    int identify_button = 0;

    //Settings Variables
    SwitchCompat sw_customize;
    /**
     * One preference file named by Share_Settings.s_pref; the editor below comes from it and
     * writes every setting this screen changes.
     */
    SharedPreferences sp_preferences;
    SharedPreferences.Editor sp_editor;
    /**
     * key_customizer_btn_id holds the on/off key for this button; text_title feeds the action bar
     * title and stays "" if identify_button is outside 0 to 5.
     */
    String key_customizer_btn_id = "", text_title = "";
    /**
     * The key_selected_* fields name the keys of the slot being edited right now. onClick copies
     * them from one slot's keys before the dialog opens, and every save of a choice writes under
     * them. They are also kept across activity recreation through the saved bundle.
     */
    String key_single_tap = "", key_double_tap = "", key_long_press = "", key_selected_tap = "", key_selected_type = "",key_selected_activity="";
    /**
     * Preference keys for the stored type code of each slot (action, app, shortcut or not
     * changed), which getObject_forUI uses to decide how to read the stored string.
     */
    String key_single_type = "", key_double_type = "", key_long_type = "";
    /**
     * Preference keys for the activity class name of a shortcut choice; only shortcut selections
     * write to them.
     */
    String key_single_activity="", key_double_activity="", key_long_activity="";
    /**
     * Mirrors the customize switch. The slot rows stay clickable, but onClick checks this flag and
     * shows show_snack_dialog instead of the selection dialog while it is false.
     */
    boolean buttons_active = false;
    /**
     * Rebuilt each time setDialogForSelection runs, so index x matches action_names[x] and a list
     * position is the action index that gets stored.
     */
    SelectorObject action_selector[];

    //AsyncTasks and Loaders
    AsyncTask<Void, Void, Void> load_data;

    //Interstitial
    private InterstitialAd interstitial;

    //Toolbar
    private Toolbar toolbar;

    //Device Admin Variable
    protected static final int REQUEST_DEVICE_ADMIN = 1;
    /**
     * Request codes. The result callbacks use them to know which permission or screen came back,
     * and so which action number to save.
     */
    protected static final int REQUEST_DONT_DISTURB = 2;
    public static final int REQUEST_WRITE_SETTING_BRIGHT_CODE_UP = 3, REQUEST_WRITE_SETTING_BRIGHT_CODE_DOWN = 4, REQUEST_CAMERA_CODE = 5, REQUEST_WRITE_SETTING_TOGGLE_LANDSCAPE = 6;
    /**
     * Same component is passed to isAdminActive and as EXTRA_DEVICE_ADMIN, so the activation
     * screen enables exactly what the check later looks for.
     */
    ComponentName truitonDevicePolicyAdmin;
    DevicePolicyManager truitonDevicePolicyManager;
    /**
     * Slot number (0 single, 1 double, 2 long) remembered while a permission prompt or system
     * screen is open. The result callbacks read it because the press_type argument of the original
     * click is gone by then.
     */
    int pres_type_admin = 0;

    /**
     * Returns true when checker parses as an int. Null or empty input returns false.
     */
    public boolean is_number(String checker) {
        boolean b_number = true;
        try {
            // The parsed value is discarded and only the exception matters. "12" gives true; "1.5"
            // and "99999999999" (beyond int range) give false.
            Integer.parseInt(checker);
        } catch (NumberFormatException nfe) {
            b_number = false;
        }
        return b_number;
    }

    /**
     * Sets both the heading TextView and text_title from identify_button; onCreate then reuses
     * text_title for the action bar, so this must run before that setTitle call.
     */
    public void getButtonHeading() {
        switch (identify_button) {
            case 0:
                tx_title.setText("Back Button");
                text_title = "Back Button";
                break;
            case 1:
                tx_title.setText("Home Button");
                text_title = "Home Button";
                break;
            case 2:
                tx_title.setText("Recent Apps");
                text_title = "Recent Apps";
                break;
            case 3:
                tx_title.setText("Volume Up");
                text_title = "Volume Up";
                break;
            case 4:
                tx_title.setText("Volume Down");
                text_title = "Volume Down";
                break;
            case 5:
                tx_title.setText("Headset");
                text_title = "Headset";
                break;
        }
    }


    /**
     * Builds the label and icon for one slot. For an action type, name must be a decimal index
     * valid in both action_names and action_drawables. For d_not_changed a fixed "Default" entry
     * is used. Any other type treats name as a package name and shows that app's label and icon.
     * boolean_drawable tells the caller whether to read the Drawable or the resource id.
     */
    public SelectorObject getObject_forUI(String name, int type) {
        SelectorObject se = new SelectorObject();
        if (type == Share_Settings.d_type_action) {
            // Example: a stored "3" with the action type gives action_names[3] as title and
            // action_drawables[3] as icon.
            se.set_title(Share_Settings.action_names[Integer.parseInt(name)]);
            se.set_icon(Share_Settings.action_drawables[Integer.parseInt(name)]);
            se.set_boolean_drawable(false);
        } else if (type == Share_Settings.d_not_changed) {
            se.set_title("Default");
            se.set_icon(R.drawable.nic_default);

        } else {
            try {
                PackageManager pk = getPackageManager();
                // getApplicationLabel returns a CharSequence; appending "" turns it into the
                // String the setter takes.
                se.set_title(pk.getApplicationLabel(pk.getApplicationInfo(name, PackageManager.GET_META_DATA)) + "");
                se.set_icon_drawable(getPackageManager().getApplicationIcon(name));
                se.set_boolean_drawable(true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                se.set_title("Assigned app not found.");
                se.set_icon(R.drawable.nic_close);
                se.set_boolean_drawable(false);
            }
        }
        return se;
    }


    /**
     * Must run before anything reads preferences, because all later lookups and writes use these
     * fields. Each case fills the same ten keys for one button. A button_id outside 0 to 5 matches
     * no case and leaves every key as "".
     */
    public void get_pref_keys() {
        switch (identify_button) {
            case 0:
                key_customizer_btn_id = Share_Settings.s_back_customize;
                key_single_tap = Share_Settings.s_back_single_tap;
                key_double_tap = Share_Settings.s_back_double_tap;
                key_long_press = Share_Settings.s_back_long_press;
                key_single_type = Share_Settings.s_back_single_tap_type;
                key_double_type = Share_Settings.s_back_double_tap_type;
                key_long_type = Share_Settings.s_back_long_press_type;
                key_single_activity = Share_Settings.s_back_single_tap_app_activity;
                key_double_activity = Share_Settings.s_back_double_tap_app_activity;
                key_long_activity = Share_Settings.s_back_long_press_app_activity;
                break;
            case 1:
                key_customizer_btn_id = Share_Settings.s_home_customize;
                key_single_tap = Share_Settings.s_home_single_tap;
                key_double_tap = Share_Settings.s_home_double_tap;
                key_long_press = Share_Settings.s_home_long_press;
                key_single_type = Share_Settings.s_home_single_tap_type;
                key_double_type = Share_Settings.s_home_double_tap_type;
                key_long_type = Share_Settings.s_home_long_press_type;
                key_single_activity = Share_Settings.s_home_single_tap_app_activity;
                key_double_activity = Share_Settings.s_home_double_tap_app_activity;
                key_long_activity = Share_Settings.s_home_long_press_app_activity;
                break;
            case 2:
                key_customizer_btn_id = Share_Settings.s_recent_customize;
                key_single_tap = Share_Settings.s_recent_single_tap;
                key_double_tap = Share_Settings.s_recent_double_tap;
                key_long_press = Share_Settings.s_recent_long_press;
                key_single_type = Share_Settings.s_recent_single_tap_type;
                key_double_type = Share_Settings.s_recent_double_tap_type;
                key_long_type = Share_Settings.s_recent_long_press_type;
                key_single_activity = Share_Settings.s_recent_single_tap_activity;
                key_double_activity = Share_Settings.s_recent_double_tap_activity;
                key_long_activity = Share_Settings.s_recent_long_press_activity;
                break;
            case 3:
                key_customizer_btn_id = Share_Settings.s_volume_up_customize;
                key_single_tap = Share_Settings.s_volume_up_single_tap;
                key_double_tap = Share_Settings.s_volume_up_double_tap;
                key_long_press = Share_Settings.s_volume_up_long_press;
                key_single_type = Share_Settings.s_volume_up_single_tap_type;
                key_double_type = Share_Settings.s_volume_up_double_tap_type;
                key_long_type = Share_Settings.s_volume_up_long_press_type;
                key_single_activity = Share_Settings.s_volume_up_single_tap_activity;
                key_double_activity = Share_Settings.s_volume_up_double_tap_activity;
                key_long_activity = Share_Settings.s_volume_up_long_press_activity;
                break;
            case 4:
                key_customizer_btn_id = Share_Settings.s_volume_down_customize;
                key_single_tap = Share_Settings.s_volume_down_single_tap;
                key_double_tap = Share_Settings.s_volume_down_double_tap;
                key_long_press = Share_Settings.s_volume_down_long_press;
                key_single_type = Share_Settings.s_volume_down_single_tap_type;
                key_double_type = Share_Settings.s_volume_down_double_tap_type;
                key_long_type = Share_Settings.s_volume_down_long_press_type;
                key_single_activity = Share_Settings.s_volume_down_single_tap_activity;
                key_double_activity = Share_Settings.s_volume_down_double_tap_activity;
                key_long_activity = Share_Settings.s_volume_down_long_press_activity;
                break;
            case 5:
                key_customizer_btn_id = Share_Settings.s_headset_customize;
                key_single_tap = Share_Settings.s_headset_single_tap;
                key_double_tap = Share_Settings.s_headset_double_tap;
                key_long_press = Share_Settings.s_headset_long_press;
                key_single_type = Share_Settings.s_headset_single_tap_type;
                key_double_type = Share_Settings.s_headset_double_tap_type;
                key_long_type = Share_Settings.s_headset_long_press_type;
                key_single_activity = Share_Settings.s_headset_single_tap_activity;
                key_double_activity = Share_Settings.s_headset_double_tap_activity;
                key_long_activity = Share_Settings.s_headset_long_press_activity;
                break;
        }
    }

    /**
     * Only changes text colours and the flag. The rows are not disabled, so the gate lives in
     * onClick.
     */
    public void set_activate_inactivate_buttons(boolean active) {
        buttons_active = active;
        if (active) {
            tx_long_tap_heading.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tx_long_tap_action.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tx_single_tap_action.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tx_single_tap_heading.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tx_double_tap_heading.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tx_double_tap_action.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            tx_long_tap_heading.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            tx_long_tap_action.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            tx_single_tap_action.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            tx_single_tap_heading.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            tx_double_tap_heading.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
            tx_double_tap_action.setTextColor(ContextCompat.getColor(this, R.color.inactive_items));
        }
    }

    /**
     * Reads the stored on/off state, defaulting to Share_Settings.d_customize_universal. It sets
     * the switch before attaching the listener, so restoring the state does not trigger a write
     * back to preferences.
     */
    public void get_set_CustomizeStatus() {
        if (sp_preferences.getBoolean(key_customizer_btn_id, Share_Settings.d_customize_universal)) {
            sw_customize.setChecked(true);
            set_activate_inactivate_buttons(true);
        } else {
            sw_customize.setChecked(false);
            set_activate_inactivate_buttons(false);
        }
        // Each toggle, whether from the switch itself or from the customize row in onClick, is
        // written at once with commit and then recolours the rows.
        sw_customize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_editor.putBoolean(key_customizer_btn_id, true);
                    sp_editor.commit();
                    set_activate_inactivate_buttons(true);
                } else {
                    sp_editor.putBoolean(key_customizer_btn_id, false);
                    sp_editor.commit();
                    set_activate_inactivate_buttons(false);
                }
            }
        });
    }

    /**
     * Shows the interstitial first if one has loaded, then lets the normal back handling finish
     * the activity.
     */
    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * interstitial is created only for button 0 in onCreate. For other buttons it stays null and
     * nothing is shown.
     */
    public void displayInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    /**
     * Order matters here. Intent and saved state are read before the keys are computed.
     * get_pref_keys runs before get_set_CustomizeStatus and before any slot is read, and listeners
     * are attached last, after every view is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_buttons);

        toolbar = findViewById(R.id.btn_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar up arrow does the same as back: show a loaded interstitial, then finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                finish();
            }
        });
        AdView adView = findViewById(R.id.adView_main_btns);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

        // A missing extra gives 0, which get_pref_keys and getButtonHeading treat as the back
        // button.
        identify_button = getIntent().getIntExtra("button_id", 0);
        // A screen recreated while a prompt or system screen was open gets back the slot it asked for.
        if (savedInstanceState != null) {
            pres_type_admin = savedInstanceState.getInt("pres_type_admin");
            key_selected_tap = savedInstanceState.getString("key_selected_tap");
            key_selected_type = savedInstanceState.getString("key_selected_type");
            key_selected_activity = savedInstanceState.getString("key_selected_activity");
        }

        sp_preferences = getSharedPreferences(Share_Settings.s_pref, MODE_PRIVATE);

        // Only button 0 loads an interstitial; displayInterstitial checks for null for every other
        // button.
        if (identify_button == 0) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.inter_admob));
            interstitial.loadAd(new AdRequest.Builder().build());
        }

        // Single editor shared by the switch listener, setActionAfterDialog and both list click
        // handlers; each of them commits its own writes.
        sp_editor = sp_preferences.edit();

        //Common
        tx_title = findViewById(R.id.bt_heading_buttons);
        sw_customize = findViewById(R.id.btn_swi_customize);

        //Layouts
        rl_customize = findViewById(R.id.btn_lay_cutomize);
        rl_single_tap = findViewById(R.id.lay_single_tap);
        rl_double_tap = findViewById(R.id.lay_double_tap);
        rl_long_press = findViewById(R.id.lay_long_press);
        rl_all_container = findViewById(R.id.all_container);

        //Container Images & Action TextViews
        im_single_tap = findViewById(R.id.img_single_tap_action);
        im_double_tap = findViewById(R.id.img_double_tap_action);
        im_long_press = findViewById(R.id.img_long_press_action);

        tx_single_tap_action = findViewById(R.id.txt_single_tap_action);
        tx_double_tap_action = findViewById(R.id.txt_double_tap_action);
        tx_long_tap_action = findViewById(R.id.txt_long_press_action);

        tx_single_tap_heading = findViewById(R.id.txt_single_tap_heading);
        tx_double_tap_heading = findViewById(R.id.txt_double_tap_heading);
        tx_long_tap_heading = findViewById(R.id.txt_long_press_heading);

        // get_pref_keys must come first, since get_set_CustomizeStatus reads key_customizer_btn_id
        // and getButtonHeading fills text_title for the next line.
        get_pref_keys();
        get_set_CustomizeStatus();
        getButtonHeading();
        getSupportActionBar().setTitle(text_title);

        // Prepare Device Policy Manager Gives Access to The System Level Services
        truitonDevicePolicyAdmin = new ComponentName(this, ButtonAdmin.class);
        // Used together with truitonDevicePolicyAdmin by isMyDevicePolicyReceiverActive.
        truitonDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        //Get Single Tapped Selector From Shared Preference And Convert it to an Object
        String st_single = sp_preferences.getString(key_single_tap, Share_Settings.d_tap);
        // A slot that was never saved gets type d_not_changed, so getObject_forUI shows "Default"
        // with nic_default whatever the string default is.
        int st_single_type = sp_preferences.getInt(key_single_type, Share_Settings.d_not_changed);
        SelectorObject se_single = getObject_forUI(st_single, st_single_type);
        tx_single_tap_action.setText(se_single.get_title());
        // App entries carry a loaded Drawable, while action and fallback entries carry a resource
        // id, so the flag picks the matching ImageView setter.
        if (se_single.get_boolean_drawable())
            im_single_tap.setImageDrawable(se_single.get_icon_drawable());
        else
            im_single_tap.setImageResource(se_single.get_icon());

        //Get Double Tapped Selector From Shared Preference And Convert it to an Object
        String st_double = sp_preferences.getString(key_double_tap, Share_Settings.d_tap);
        // Same lookup as the single tap slot, using the double tap keys.
        int st_double_type = sp_preferences.getInt(key_double_type, Share_Settings.d_not_changed);
        SelectorObject se_double = getObject_forUI(st_double, st_double_type);
        tx_double_tap_action.setText(se_double.get_title());
        if (se_double.get_boolean_drawable())
            im_double_tap.setImageDrawable(se_double.get_icon_drawable());
        else
            im_double_tap.setImageResource(se_double.get_icon());

        //Get Long Pressed Selector From Shared Preference And Convert it to an Object
        String st_long = sp_preferences.getString(key_long_press, Share_Settings.d_tap);
        // Same lookup as the single tap slot, using the long press keys.
        int st_long_type = sp_preferences.getInt(key_long_type, Share_Settings.d_not_changed);
        SelectorObject se_long = getObject_forUI(st_long, st_long_type);
        tx_long_tap_action.setText(se_long.get_title());
        if (se_long.get_boolean_drawable())
            im_long_press.setImageDrawable(se_long.get_icon_drawable());
        else
            im_long_press.setImageResource(se_long.get_icon());

        //Assign Listeners to Selectors
        rl_customize.setOnClickListener(this);
        // All three slot rows share onClick, which uses the view id to choose the slot.
        rl_single_tap.setOnClickListener(this);
        rl_double_tap.setOnClickListener(this);
        rl_long_press.setOnClickListener(this);
    }

    /**
     * Saves what the result callbacks need if the activity is recreated while a system screen or
     * permission prompt is showing; onCreate reads back the same four bundle keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pres_type_admin", pres_type_admin);
        outState.putString("key_selected_tap", key_selected_tap);
        outState.putString("key_selected_type", key_selected_type);
        outState.putString("key_selected_activity", key_selected_activity);
    }

    /**
     * True once the user has accepted the activation screen for this component.
     */
    private boolean isMyDevicePolicyReceiverActive() {
        return truitonDevicePolicyManager.isAdminActive(truitonDevicePolicyAdmin);
    }

    /**
     * Saves a built-in action for the slot named by key_selected_*: the index as a string plus the
     * type d_type_action. Example: action 7 while editing the long press slot stores "7" under
     * key_long_press, and the long press row shows action_names[7]. The key_selected_* fields must
     * already point at that slot.
     */
    public void setActionAfterDialog(int action, int press_type, boolean from_dialog) {
        // Stored as a string so getObject_forUI can read it back with Integer.parseInt.
        sp_editor.putString(key_selected_tap, action + "");
        sp_editor.putInt(key_selected_type, Share_Settings.d_type_action);
        sp_editor.commit();
        // Result callbacks pass false, because the selection dialog was already cancelled before
        // the system screen opened, or may not exist after recreation.
        if (from_dialog)
            dialog.cancel();
        // press_type uses 0 for single tap, 1 for double tap and 2 for long press, the same
        // numbering as setDialogForSelection. Any other value saves the preference but leaves the
        // UI unchanged.
        if (press_type == 0) {
            tx_single_tap_action.setText(Share_Settings.action_names[action]);
            im_single_tap.setImageResource(Share_Settings.action_drawables[action]);
        } else if (press_type == 1) {
            tx_double_tap_action.setText(Share_Settings.action_names[action]);
            im_double_tap.setImageResource(Share_Settings.action_drawables[action]);
        } else if (press_type == 2) {
            tx_long_tap_action.setText(Share_Settings.action_names[action]);
            im_long_press.setImageResource(Share_Settings.action_drawables[action]);
        }
    }

    /**
     * Explains why action 7, 9, 17, 18 or 20 needs extra access. Enable stores the slot in
     * pres_type_admin, closes this prompt and the selection dialog, then opens the matching
     * settings screen under its own request code. onActivityResult later saves the action. For any
     * other position the message is empty and Enable only closes the dialogs.
     */
    public void setDialogForDeviceAdmin(final int press_type, final int position) {
        AlertDialog.Builder db_d = new AlertDialog.Builder(Buttons_Handler.this, R.style.MaterialDialogs);
        if (position == 7)
            db_d.setMessage("This Feature needs Device Admin Permission. Click to Enable!");
        else if (position == 9)
            db_d.setMessage("This feature needs Needs Notification Policy Access Settings.");
        else if (position == 17 || position == 18 || position == 20)
            db_d.setMessage("This feature needs Needs Write Settings Permission. Click to Enable");

        db_d.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogd, int which) {
                dialogd.cancel();
            }
        });
        db_d.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoge, int which) {
                dialoge.cancel();
                // Must be set before the settings screen starts; onActivityResult reads it to know
                // which slot gets the action.
                pres_type_admin = press_type;
                // Closes the selection dialog held in the field, not the prompt passed to this
                // callback.
                dialog.cancel();
                if (position == 7) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, truitonDevicePolicyAdmin);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explanation));
                    startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
                } else if (position == 9) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivityForResult(intent, REQUEST_DONT_DISTURB);
                } else if (position == 17) {
                    // The "package:" URI opens the write settings page for this app rather than
                    // the general list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTING_BRIGHT_CODE_UP);
                } else if (position == 18) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTING_BRIGHT_CODE_DOWN);
                } else if (position == 20) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTING_TOGGLE_LANDSCAPE);
                }
            }
        });
        db_d.show();
    }

    /**
     * Only the camera request is handled. A grant saves action 8 into the remembered slot. A
     * denial shows an explanation whose Enable button requests the permission again, which brings
     * control back here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // Checks the returned result and the live permission state; an empty grantResults
                // array, for example from a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(Buttons_Handler.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // pres_type_admin was set before the request in the selection handler, so the
                    // action lands in the slot that was tapped.
                    setActionAfterDialog(8, pres_type_admin, false);
                    // A screen recreated while the prompt was up has no selection dialog.
                    if (dialog != null)
                        dialog.cancel();
                    Toast.makeText(this, "Camera permissions Granted", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Toggle Flash");
                    alertDialog.setMessage("Cannot use flash without granting Camera Permissions.");
                    alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoge, int which) {
                            dialoge.cancel();
                        }
                    });
                    alertDialog.setNegativeButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoga, int which) {
                            dialoga.cancel();
                            ActivityCompat.requestPermissions(Buttons_Handler.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_CODE);
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }

    /**
     * press_type 0, 1 or 2 sets the heading. The three lists sit in the same dialog, and the
     * spinner switches which one is visible. Actions are built at once; apps and shortcuts load in
     * the background when first chosen. The dialog field is set only at the end from db.show(),
     * and the item handlers use it later to close the dialog.
     */
    public void setDialogForSelection(final int press_type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_layout = inflater.inflate(R.layout.layout_dialog,
                findViewById(R.id.root_level));
        AlertDialog.Builder db = new AlertDialog.Builder(this, R.style.FullHeightDialog);
        db.setView(dialog_layout);

        TextView txt_heading = dialog_layout.findViewById(R.id.dg_select_heading);
        final AppCompatSpinner dg_spinner = dialog_layout.findViewById(R.id.dg_select_type_spinner);
        pr_dialog = dialog_layout.findViewById(R.id.progressBar_dialog);

        if (press_type == 0)
            txt_heading.setText("Single tap");
        else if (press_type == 1)
            txt_heading.setText("Double tap");
        else if (press_type == 2)
            txt_heading.setText("Long Press");

        final ListView dg_list_actn = dialog_layout.findViewById(R.id.dg_list_items_actions);
        final ListView dg_list_apps = dialog_layout.findViewById(R.id.dg_list_items_apps);
        final ListView dg_list_shortcuts = dialog_layout.findViewById(R.id.dg_list_items_shortcuts);

        List<String> list_main = new ArrayList<String>();
        list_main.add("Actions");
        list_main.add("Applications");
        list_main.add("Shortcuts");

        // Indexes copy action_names and action_drawables one to one, so a click position can be
        // passed as the action number.
        action_selector = new SelectorObject[Share_Settings.action_names.length];
        for (int x = 0; x < Share_Settings.action_names.length; x++) {
            SelectorObject se = new SelectorObject();
            se.set_icon(Share_Settings.action_drawables[x]);
            se.set_title(Share_Settings.action_names[x]);
            action_selector[x] = se;
        }
        final base_adapter bs = new base_adapter(this, action_selector);
        dg_list_actn.setAdapter(bs);
        // Most positions save at once. Positions 5 and 15 need a minimum API level, 7 needs device
        // admin, 8 the camera permission, 9 notification policy access, and 17, 18 and 20 write
        // settings access.
        dg_list_actn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // On versions below Lollipop an explanation is shown and nothing is saved; the
                // selection dialog stays open.
                if (position == 5) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setActionAfterDialog(position, press_type, true);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Buttons_Handler.this);
                        alertDialog.setTitle("Power Dialog");
                        alertDialog.setMessage("This feature requires Lollipop or higher android version.Cannot use on this phone.");
                        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialoga, int which) {
                                dialoga.cancel();
                            }
                        });
                        alertDialog.show();

                    }
                } else if (position == 7) {
                    // If the admin component is not active yet, the prompt takes over and
                    // onActivityResult finishes the save.
                    if (isMyDevicePolicyReceiverActive()) {
                        setActionAfterDialog(position, press_type, true);
                    } else {
                        setDialogForDeviceAdmin(press_type, 7);
                    }
                } else if (position == 8) {
                    // Without the permission, the slot is stored and the system prompt is shown;
                    // the selection dialog stays open until onRequestPermissionsResult cancels it
                    // on a grant.
                    int hasCAMERAPermission = ActivityCompat.checkSelfPermission(Buttons_Handler.this, Manifest.permission.CAMERA);
                    if (hasCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
                        pres_type_admin = press_type;
                        ActivityCompat.requestPermissions(Buttons_Handler.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_CODE);
                    } else
                        setActionAfterDialog(position, press_type, true);
                } else if (position == 9) {
                    // Notification policy access is checked only on M and above; older versions
                    // save action 9 at once.
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mNotificationManager.isNotificationPolicyAccessGranted())
                            setActionAfterDialog(9, press_type, true);
                        else setDialogForDeviceAdmin(press_type, 9);
                    } else {
                        setActionAfterDialog(9, press_type, true);
                    }
                } else if (position == 15) {
                    // Below JELLY_BEAN_MR1 an explanation is shown and nothing is saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setActionAfterDialog(position, press_type, true);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Buttons_Handler.this);
                        alertDialog.setTitle("Quick Settings");
                        alertDialog.setMessage("This feature requires Android 4.2 or higher version.Cannot use on this phone.");
                        alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogj, int which) {
                                dialogj.cancel();
                            }
                        });
                        alertDialog.show();

                    }
                } else if (position == 17) {
                    // On M and above, canWrite false sends the user through the prompt with
                    // request code REQUEST_WRITE_SETTING_BRIGHT_CODE_UP; older versions save
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            setDialogForDeviceAdmin(press_type, 17);
                        } else
                            setActionAfterDialog(17, press_type, true);
                    } else
                        setActionAfterDialog(17, press_type, true);
                } else if (position == 18) {
                    // Same check as 17, but the prompt uses REQUEST_WRITE_SETTING_BRIGHT_CODE_DOWN
                    // so the result callback saves 18.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            setDialogForDeviceAdmin(press_type, 18);
                        } else
                            setActionAfterDialog(18, press_type, true);
                    } else
                        setActionAfterDialog(18, press_type, true);
                } else if (position == 20) {
                    // Same check again; REQUEST_WRITE_SETTING_TOGGLE_LANDSCAPE lets the result
                    // callback save 20.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            setDialogForDeviceAdmin(press_type, 20);
                        } else
                            setActionAfterDialog(20, press_type, true);
                    } else
                        setActionAfterDialog(20, press_type, true);
                } else
                    setActionAfterDialog(position, press_type, true);
            }
        });

        // Opens on the actions list with the progress bar hidden, matching spinner entry 0.
        dg_list_apps.setVisibility(View.INVISIBLE);
        dg_list_actn.setVisibility(View.VISIBLE);
        dg_list_shortcuts.setVisibility(View.INVISIBLE);
        pr_dialog.setVisibility(View.INVISIBLE);

        // Entry order must match the positions in onItemSelected below: 0 actions, 1 applications,
        // 2 shortcuts.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_main);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dg_spinner.setAdapter(dataAdapter);

        dg_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    // Hidden lists are INVISIBLE, so they keep their layout space.
                    dg_list_apps.setVisibility(View.INVISIBLE);
                    dg_list_actn.setVisibility(View.VISIBLE);
                    dg_list_shortcuts.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    // The bar stays visible until the loader's onPostExecute hides it.
                    pr_dialog.setVisibility(View.VISIBLE);
                    dg_list_actn.setVisibility(View.INVISIBLE);
                    dg_list_apps.setVisibility(View.VISIBLE);
                    dg_list_shortcuts.setVisibility(View.INVISIBLE);
                    // A load starts only while this list reports no checked items; each load
                    // creates a new task stored in load_data.
                    if (dg_list_apps.getCheckedItemCount() == 0) {
                        downLoadDataForApps(dg_list_apps, press_type);
                    }
                } else if (position == 2) {
                    pr_dialog.setVisibility(View.VISIBLE);
                    dg_list_apps.setVisibility(View.INVISIBLE);
                    dg_list_shortcuts.setVisibility(View.VISIBLE);
                    dg_list_actn.setVisibility(View.INVISIBLE);
                    if (dg_list_actn.getCheckedItemCount() == 0) {
                        downLoadDataForShortcuts(dg_list_shortcuts, press_type);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Closing the dialog saves nothing; only an item click writes a choice.
        db.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Keeps the shown dialog so item handlers, setDialogForDeviceAdmin and the permission
        // callback can close it.
        dialog = db.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screens for notification policy and write settings may return another code
        // even when access was granted, so the else branch checks the live permission state again
        // before saving.
        if (resultCode == RESULT_OK) {
            // Each request code maps to the action number that asked for it: device admin 7,
            // notification policy 9, the three write settings codes 17, 18 and 20. All of them
            // save into the slot held in pres_type_admin.
            switch (requestCode) {
                case REQUEST_DEVICE_ADMIN:

                    setActionAfterDialog(7, pres_type_admin, false);
                    Toast.makeText(this, "Device Admin Activated!", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_DONT_DISTURB:
                    setActionAfterDialog(9, pres_type_admin, false);
                    Toast.makeText(this, "Notification Settings Enabled!", Toast.LENGTH_SHORT).show();
                    break;
                // The camera grant is handled in onRequestPermissionsResult, so this code saves
                // nothing here.
                case REQUEST_CAMERA_CODE:
                    break;
                case REQUEST_WRITE_SETTING_BRIGHT_CODE_UP:
                    setActionAfterDialog(17, pres_type_admin, false);
                    Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_WRITE_SETTING_BRIGHT_CODE_DOWN:
                    setActionAfterDialog(18, pres_type_admin, false);
                    Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_WRITE_SETTING_TOGGLE_LANDSCAPE:
                    setActionAfterDialog(20, pres_type_admin, false);
                    Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // REQUEST_DEVICE_ADMIN has no case here, so a cancelled admin screen saves nothing. On
            // versions below M these branches also save nothing.
            switch (requestCode) {
                case REQUEST_DONT_DISTURB:
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                            Toast.makeText(this, "Notification Settings Enabled!", Toast.LENGTH_SHORT).show();
                            setActionAfterDialog(9, pres_type_admin, false);
                        } else
                            Toast.makeText(this, "Notification Settings are not Enabled!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_WRITE_SETTING_BRIGHT_CODE_UP:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext()))
                            Toast.makeText(this, "Could not activate Write Settings!", Toast.LENGTH_SHORT).show();
                        else {
                            setActionAfterDialog(17, pres_type_admin, false);
                            Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case REQUEST_WRITE_SETTING_BRIGHT_CODE_DOWN:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext()))
                            Toast.makeText(this, "Could not activate Write Settings!", Toast.LENGTH_SHORT).show();
                        else {
                            setActionAfterDialog(18, pres_type_admin, false);
                            Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case REQUEST_WRITE_SETTING_TOGGLE_LANDSCAPE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext()))
                            Toast.makeText(this, "Could not activate Write Settings!", Toast.LENGTH_SHORT).show();
                        else {
                            setActionAfterDialog(20, pres_type_admin, false);
                            Toast.makeText(this, "Write Settings Enabled!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shown when a slot row is tapped while customization is off.
     */
    public void show_snack_dialog() {
        AlertDialog.Builder db = new AlertDialog.Builder(this, R.style.MaterialDialogs);
        db.setMessage("First click on Customize to turn On.");
        db.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        db.show();
    }


    /**
     * The customize row flips the switch, which fires the listener from get_set_CustomizeStatus
     * and persists the new state. Each slot row first copies its three keys into key_selected_*,
     * because every save path writes under those fields, and then opens the dialog with 0 single,
     * 1 double or 2 long.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lay_cutomize:
                if (sw_customize.isChecked())
                    sw_customize.setChecked(false);
                else
                    sw_customize.setChecked(true);
                break;
            case R.id.lay_double_tap:
                if (buttons_active) {
                    key_selected_type = key_double_type;
                    key_selected_tap = key_double_tap;
                    key_selected_activity = key_double_activity;
                    setDialogForSelection(1);
                } else
                    show_snack_dialog();
                break;
            case R.id.lay_long_press:
                if (buttons_active) {
                    key_selected_type = key_long_type;
                    key_selected_tap = key_long_press;
                    key_selected_activity = key_long_activity;
                    setDialogForSelection(2);
                } else
                    show_snack_dialog();
                break;
            case R.id.lay_single_tap:
                if (buttons_active) {
                    key_selected_tap = key_single_tap;
                    key_selected_type = key_single_type;
                    key_selected_activity = key_single_activity;
                    setDialogForSelection(0);
                } else
                    show_snack_dialog();
                break;
        }
    }

    /**
     * Lists installed apps for the slot. doInBackground queries and filters the apps.
     * onPostExecute, on the UI thread, sorts by label, fills the list and hides the progress bar.
     * A click stores the package name with type d_type_app under key_selected_*. Example: choosing
     * an app for the double tap slot writes its package to key_double_tap, and getObject_forUI
     * turns it back into label and icon on the next onCreate.
     */
    public void downLoadDataForApps(final ListView list, final int press_type) {

        load_data = new AsyncTask<Void, Void, Void>()
        {
            ArrayList<ApplicationInfo> installedApps;
            PackageManager pm;

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Assigned before the sort, because both the comparator and the click handler load
                // labels and icons through it.
                pm = getPackageManager();
                // Case-insensitive sort by visible label, so labels differing only in case fall
                // next to each other.
                Collections.sort(installedApps, new Comparator<ApplicationInfo>()
                {
                    @Override
                    public int compare(ApplicationInfo s1, ApplicationInfo s2) {
                        String s1_lab = (s1.loadLabel(pm)) + "";
                        String s2_lab = (s2.loadLabel(pm)) + "";
                        return s1_lab.compareToIgnoreCase(s2_lab);
                    }
                });
                apps_adapter adapter = new apps_adapter(Buttons_Handler.this, installedApps);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                        // Only the package name is saved for apps; key_selected_activity is left
                        // as it was.
                        sp_editor.putString(key_selected_tap, installedApps.get(position).packageName);

                        sp_editor.putInt(key_selected_type, Share_Settings.d_type_app);
                        sp_editor.commit();
                        // Closes the dialog before updating the row; the row gets the label and
                        // icon straight from the clicked ApplicationInfo.
                        dialog.dismiss();
                        if (press_type == 0) {
                            tx_single_tap_action.setText(installedApps.get(position).loadLabel(pm));
                            im_single_tap.setImageDrawable(installedApps.get(position).loadIcon(pm));
                        } else if (press_type == 1) {
                            tx_double_tap_action.setText(installedApps.get(position).loadLabel(pm));
                            im_double_tap.setImageDrawable(installedApps.get(position).loadIcon(pm));
                        } else if (press_type == 2) {
                            tx_long_tap_action.setText(installedApps.get(position).loadLabel(pm));
                            im_long_press.setImageDrawable(installedApps.get(position).loadIcon(pm));
                        }
                    }
                });
                pr_dialog.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Flags 0 asks for the basic list with no extra metadata.
                List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
                installedApps = new ArrayList<ApplicationInfo>();
                // Keeps apps not flagged as system, plus system apps that have been updated. A
                // preinstalled app that was never updated is left out; once updated it appears.
                for (ApplicationInfo app : apps) {
                    //checks for flags; if flagged, check if updated system app
                    if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        installedApps.add(app);
                    else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        installedApps.add(app);
                }
                return null;
            }
        };
        // load_data always holds the latest task; a new call replaces the reference without
        // touching an earlier task.
        load_data.execute((Void[]) null);
    }

    /**
     * Same pattern as downLoadDataForApps, but lists activities that answer
     * ACTION_CREATE_SHORTCUT. A click stores the package name, type d_type_shortcut and the
     * activity class name under key_selected_activity.
     */
    public void downLoadDataForShortcuts(final ListView list, final int press_type) {

        load_data = new AsyncTask<Void, Void, Void>()
        {
            List<ResolveInfo> installedApps;
            PackageManager pm;

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pm = getPackageManager();
                // Sorted by each resolved activity's label, ignoring case, before the adapter is
                // built so positions match the sorted order.
                Collections.sort(installedApps, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo s1, ResolveInfo s2) {
                        String s1_lab = (s1.loadLabel(pm)) + "";
                        String s2_lab = (s2.loadLabel(pm)) + "";
                        return s1_lab.compareToIgnoreCase(s2_lab);
                    }
                });
                shortcut_adapter adapter = new shortcut_adapter(Buttons_Handler.this, installedApps);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                        // The row shows the activity's own label and icon, not the app's.
                        dialog.dismiss();
                        if (press_type == 0) {
                            tx_single_tap_action.setText(installedApps.get(position).activityInfo.loadLabel(pm));
                            im_single_tap.setImageDrawable(installedApps.get(position).activityInfo.loadIcon(pm));
                        } else if (press_type == 1) {
                            tx_double_tap_action.setText(installedApps.get(position).activityInfo.loadLabel(pm));
                            im_double_tap.setImageDrawable(installedApps.get(position).activityInfo.loadIcon(pm));
                        } else if (press_type == 2) {
                            tx_long_tap_action.setText(installedApps.get(position).activityInfo.loadLabel(pm));
                            im_long_press.setImageDrawable(installedApps.get(position).activityInfo.loadIcon(pm));
                        }
                        // On the next onCreate, getObject_forUI reads only this package string for
                        // a shortcut type, so the row then shows the application label and icon
                        // instead of the activity's.
                        sp_editor.putString(key_selected_tap, installedApps.get(position).activityInfo.packageName);
                        sp_editor.putInt(key_selected_type, Share_Settings.d_type_shortcut);
                        // The activity class name is stored only here, so shortcut slots are the
                        // only ones with a value under the activity key.
                        sp_editor.putString(key_selected_activity, installedApps.get(position).activityInfo.name);
                        sp_editor.commit();
                    }
                });
                pr_dialog.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The query finds activities that answer ACTION_CREATE_SHORTCUT.
                Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                installedApps = getPackageManager().queryIntentActivities(shortcutsIntent, 0);
                return null;
            }
        };
        load_data.execute((Void[]) null);
    }
}
