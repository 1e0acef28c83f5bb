/*
 * Holds the shared preferences file name and the keys used to store each button's mapping, plus
 * default values and the action list shown to users. Each of the six button groups has eleven
 * keys: an enable key, a customize key, and three keys each for type, action and activity, for
 * single tap, double tap and long press. Other code reads and writes preferences through these
 * constants, so each string is the actual stored key. Changing one leaves values already saved
 * under the old key unread.
 */
package com.pelsarex.navigation.buttonmapper;

public class Share_Settings {

    /**
     * Name of the private preferences file; Advance opens it with MODE_PRIVATE.
     */
    public static String s_pref = "button_mapper_share";
    /**         BACK BUTTON SHARE STORAGE        */
    public static String s_back = "s_back_btn";
    public static String s_back_customize = "s_back_btn_c";
    public static String s_back_single_tap_type = "s_back_btn_s_typ";
    public static String s_back_double_tap_type = "s_back_btn_d_typ";
    public static String s_back_long_press_type = "s_back_btn_l_typ";
    public static String s_back_single_tap = "s_back_btn_s";
    public static String s_back_double_tap = "s_back_btn_d";
    public static String s_back_long_press = "s_back_btn_l";
    public static String s_back_single_tap_app_activity = "s_back_btn_s_activity";
    public static String s_back_double_tap_app_activity = "s_back_btn_d_activity";
    public static String s_back_long_press_app_activity = "s_back_btn_l_activity";

    /**         DELAY BUTTON SHARE STORAGE      */
    public static String s_double_tap_delay = "s_double_tap";
    public static String s_long_press_delay = "s_long_press";

    /**         HOME BUTTON SHARE STORAGE        */
    public static String s_home = "s_home_btn";
    public static String s_home_customize = "s_home_btn_c";
    public static String s_home_single_tap = "s_home_btn_s";
    public static String s_home_double_tap = "s_home_btn_d";
    public static String s_home_long_press = "s_home_btn_l";
    public static String s_home_single_tap_type = "s_home_btn_s_typ";
    public static String s_home_double_tap_type = "s_home_btn_d_typ";
    public static String s_home_long_press_type = "s_home_btn_l_typ";
    public static String s_home_single_tap_app_activity = "s_home_btn_s_activity";
    public static String s_home_double_tap_app_activity = "s_home_btn_d_activity";
    public static String s_home_long_press_app_activity = "s_home_btn_l_activity";


    /**         RECENT BUTTON SHARE STORAGE      */
    public static String s_recent = "s_recent_btn";
    public static String s_recent_customize = "s_recent_btn_c";
    public static String s_recent_single_tap = "s_recent_btn_s";
    public static String s_recent_double_tap = "s_recent_btn_d";
    public static String s_recent_long_press = "s_recent_btn_l";
    public static String s_recent_single_tap_type = "s_recent_btn_s_typ";
    public static String s_recent_double_tap_type = "s_recent_btn_d_typ";
    public static String s_recent_long_press_type = "s_recent_btn_l_typ";
    public static String s_recent_single_tap_activity = "s_recent_btn_s_activity";
    public static String s_recent_double_tap_activity = "s_recent_btn_d_activity";
    public static String s_recent_long_press_activity = "s_recent_btn_l_activity";


    /**         VOLUME UP SHARE STORAGE          */
    public static String s_volume_up = "s_volume_up";
    public static String s_volume_up_customize = "s_vol_up_btn_c";
    public static String s_volume_up_single_tap = "s_vol_up_btn_s";
    public static String s_volume_up_double_tap = "s_vol_up_btn_d";
    public static String s_volume_up_long_press = "s_vol_up_btn_l";
    public static String s_volume_up_single_tap_type = "s_vol_up_btn_s_typ";
    public static String s_volume_up_double_tap_type = "s_vol_up_btn_d_typ";
    public static String s_volume_up_long_press_type = "s_vol_up_btn_l_typ";
    public static String s_volume_up_single_tap_activity = "s_vol_up_btn_s_activity";
    public static String s_volume_up_double_tap_activity = "s_vol_up_btn_d_activity";
    public static String s_volume_up_long_press_activity = "s_vol_up_btn_l_activity";


    /**         VOLUME DOWN SHARE STORAGE         */
    public static String s_volume_down = "s_volume_down";
    public static String s_volume_down_customize = "s_vol_down_btn_c";
    public static String s_volume_down_single_tap = "s_vol_down_btn_s";
    public static String s_volume_down_double_tap = "s_vol_down_btn_d";
    public static String s_volume_down_long_press = "s_vol_down_btn_l";
    public static String s_volume_down_single_tap_type = "s_vol_down_btn_s_typ";
    public static String s_volume_down_double_tap_type = "s_vol_down_btn_d_typ";
    public static String s_volume_down_long_press_type = "s_vol_down_btn_l_typ";
    public static String s_volume_down_single_tap_activity = "s_vol_down_btn_s_activity";
    public static String s_volume_down_double_tap_activity = "s_vol_down_btn_d_activity";
    public static String s_volume_down_long_press_activity = "s_vol_down_btn_l_activity";


    /**         HEADSETS SHARE STORAGE          */
    public static String s_headset = "s_headset";
    public static String s_headset_customize = "s_headset_btn_c";
    public static String s_headset_single_tap = "s_headset_btn_s";
    public static String s_headset_double_tap = "s_headset_btn_d";
    public static String s_headset_long_press = "s_headset_btn_l";
    public static String s_headset_single_tap_type = "s_headset_btn_s_typ";
    public static String s_headset_double_tap_type = "s_headset_btn_d_typ";
    public static String s_headset_long_press_type = "s_headset_btn_l_typ";
    public static String s_headset_single_tap_activity = "s_headset_btn_s_activity";
    public static String s_headset_double_tap_activity = "s_headset_btn_d_activity";
    public static String s_headset_long_press_activity = "s_headset_btn_l_activity";


    /**         More Bypass Triggers SHARE STORAGE      */
    public static String bypass_camera = "bt_bypass_camera";
    public static String bypass_phone = "bt_bypass_call";
    public static String bypass_apps = "bt_bypass_apps";
    /**
     * The last key in this group, named for phone state; no code here reads or writes it.
     */
    public static String phone_state = "bt_phone_state";


    public static boolean d_customize_universal = false;
    /**
     * Type codes 0 to 3: action, app, shortcut, and not changed. Stored type values are compared
     * against these numbers, so renumbering them changes the meaning of saved data.
     */
    public static int d_type_action = 0;
    public static int d_type_app = 1;
    public static int d_type_shortcut = 2;
    public static int d_not_changed = 3;
    public static boolean d_back_customize = false;
    /**
     * Matches action_names[1], the "Default" entry.
     */
    public static String d_tap = "Default";
    /**
     * A parallel array with action_drawables: both have 26 entries, and index i in one goes with
     * index i in the other. For example, index 8 pairs "Toggle Flashlight" with nic_toggleflash.
     * Adding, removing or reordering an entry in one array needs the same change in the other.
     */
    public static String[] action_names = {"No Action" , "Default" , "Home" , "Back" , "Recents" , "Power dialog" , "Kill foreground app" , "Turn screen off" , "Toggle Flashlight" , "Do not disturb" , "Toggle silent/vibrate" , "Mute volume" , "Mute microphone" , "Volume +" , "Volume -" , "Quick settings" , "Notifications" , "Brightness +" , "Brightness -" , "Toggle WIFI" , "Toggle Portrait" , "Play/Pause" , "Next Track" , "Previous Track" , "Search" , "Assistance"};
    public static int[] action_drawables = {R.drawable.nic_noaction , R.drawable.nic_default  , R.drawable.nic_home , R.drawable.nic_back , R.drawable.nic_recent , R.drawable.nic_powerdialog , R.drawable.nic_close , R.drawable.nic_turnscreenoff , R.drawable.nic_toggleflash , R.drawable.nic_dontdisturb , R.drawable.nic_togglevibrate , R.drawable.nic_mutevol , R.drawable.nic_micoff , R.drawable.nic_increasevol , R.drawable.nic_decreasevol , R.drawable.nic_quicksettings , R.drawable.nic_notify , R.drawable.nic_increasebrightness , R.drawable.nic_decreasebrightness , R.drawable.nic_togglewifi , R.drawable.nic_togglepotrait , R.drawable.nic_play , R.drawable.nic_next , R.drawable.nic_previous , R.drawable.nic_searchweb , R.drawable.nic_assistant};

    /**
     * Instance fields, not static, so each Share_Settings object keeps its own copy of these two
     * flags.
     */
    public boolean running_owncamera = false;
    public boolean running_phonecall = false;
}
