/*
 * Runs as an accessibility service that filters hardware key events for back, home, menu, app
 * switch, volume up, volume down and the headset hook, and turns each press into a single tap,
 * double tap or long press by timing it with Handler callbacks. onServiceConnected loads each
 * button's per-tap action, type and activity from shared preferences, and
 * onSharedPreferenceChanged keeps those fields current afterwards. onKeyEvent decides whether a
 * key is captured, and the posted runnables decide the tap kind. doSomethingForKey then picks the
 * stored setting for that key and tap, and doAction carries it out as an app launch, a shortcut
 * launch or a numbered built-in action. A local broadcast receiver updates camera and call flags
 * that can suspend capture.
 */
package com.pelsarex.navigation.buttonmapper;

import static com.pelsarex.navigation.buttonmapper.Share_Settings.*;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.util.List;

// implementation of the Accessibility Service. This is where buttons are mapped to
// different actions
public class SystemController extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener {

    // local variables that are read from the shared preferences
    boolean customize_back = false, customize_home = false, customize_recent = false,
    customize_volume_up = false, customize_volume_down = false, customize_headset = false,
    toggle_control = false;
    /**
     * The _do strings hold each button and tap kind's stored action. It is a package name when the
     * matching type is d_type_app or d_type_shortcut, and a numbered built-in action code that
     * doAction reads when the type is d_type_action.
     */
    String single_back_do = "", double_back_do = "", long_back_do = "", single_home_do = "",
    double_home_do = "", long_home_do = "", single_recent_do = "", double_recent_do = "",
    long_recent_do = "", single_volume_up_do = "", double_volume_up_do = "",
    long_volume_up_do = "", single_volume_down_do = "", double_volume_down_do = "",
    long_volume_down_do = "", single_headset_do = "", double_headset_do = "",
    long_headset_do = "";
    /**
     * Types tell doAction how to read the matching _do string; d_not_changed makes doAction fall
     * back to the button's default behaviour.
     */
    int single_back_type = d_not_changed, double_back_type = d_not_changed, long_back_type = d_not_changed,
    single_home_type = d_not_changed, double_home_type = d_not_changed,
    long_home_type = d_not_changed, single_recent_type = d_not_changed,
    double_recent_type = d_not_changed, long_recent_type = d_not_changed,
    single_volume_up_type = d_not_changed, double_volume_up_type = d_not_changed,
    long_volume_up_type = d_not_changed, single_volume_down_type = d_not_changed,
    double_volume_down_type = d_not_changed, long_volume_down_type = d_not_changed,
    single_headset_type = d_not_changed, double_headset_type = d_not_changed,
    long_headset_type = d_not_changed;
    /**
     * Activity class names are used only for shortcut-type settings, where doAction pairs them
     * with the package in the _do string to build a ComponentName.
     */
    String single_back_activity = "", double_back_activity = "", long_back_activity = "",
    	    single_home_activity = "", double_home_activity = "", long_home_activity = "",
    	    single_recent_activity = "", double_recent_activity = "", long_recent_activity = "",
    	    single_volume_up_activity = "", double_volume_up_activity = "", long_volume_up_activity = "",
    	    single_volume_down_activity = "", double_volume_down_activity = "", 
    	    long_volume_down_activity = "", single_headset_activity = "", 
    	    double_headset_activity = "", long_headset_activity = "";
    /**
     * exec_onlong is set when the long-press check fires, so the following release is not counted
     * as a tap. exec_onup is set on release, so a long-press check that still runs afterwards does
     * nothing. Both are cleared on each fresh key-down.
     */
    boolean exec_onlong = false, exec_onup = false;
    /**
     * succession counts releases within the current double-tap window; single_tap, double_tap and
     * long_tap are the tap-kind codes 0, 1 and 2 passed to doSomethingForKey.
     */
    int succession = 0, single_tap = 0, double_tap = 1, long_tap = 2;
    /**
     * double_tap_running is true while a double-tap timer is posted, so later releases in that
     * window only raise succession. The two held flags keep a long-press volume repeat going from
     * key-down until the matching release.
     */
    boolean double_tap_running = false, long_tap_still_held_for_volume_up = false,
    long_tap_still_held_for_volume_down = false, media_volume_zero = false;
    /**
     * When true, capture is suspended while a camera process is in the foreground (bypass_camera)
     * or while a call is reported (bypass_call).
     */
    boolean bypass_camera = true, bypass_call = true;
    /**
     * Package names joined by the :abid: separator. While any of them is in the foreground, keys
     * go to the system untouched; an empty string means no app bypass.
     */
    String bypass_apps = "";
    SharedPreferences prefs;
    /**
     * ctx is the Application context, set at the end of onServiceConnected and used by most
     * actions.
     */
    Context ctx;
    /**
     * handler is replaced on each fresh key-down and carries that press's long-press check.
     */
    Handler  handler;
    /**
     * These hold the most recently created runnables. run_forLongCheck is cancelled on release,
     * and run_forDoubleTap is rebuilt on each release but posted only when no double-tap timer is
     * pending.
     */
    Runnable run_forDoubleTap, run_forLongCheck;
    /**
     * Set and cleared by mMessageReceiver; toggle_Flash also clears owncamera_running when it
     * stops a flashlight service.
     */
    boolean owncamera_running = false, owncall_running = false;
    /**
     * Timing windows in milliseconds, replaced by the stored values in onServiceConnected and on
     * preference change.
     */
    int s_doubleTapdelay = 300, s_longPressdelay = 500; 

    public String[] array_splitter_for_packages(String pnames) {
        // Splits on the literal :abid: separator, e.g. "com.a:abid:com.b" gives ["com.a",
        // "com.b"]; an empty input gives one empty element.
        return pnames.split(":abid:");
    }
    
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Scans every entry ActivityManager returns and matches the given class's fully qualified
        // name; toggle_Flash uses the result as the on/off state of the flashlight.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isForeground(Context ctx, String myPackage) {
        // Compares the package of the top activity in the most recent task with myPackage.
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);        
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    } 
    
    // increase volume for amount determined by media volume
    // used to implement the increase/decrease volume in 
    // long tap event
    public void increase_volume_longPress(){
        // Raises two steps now, then after 300 ms re-enters doAction with built-in code 1 and
        // button 42, which calls this method again. The chain adds two steps every 300 ms until
        // the volume-up release clears long_tap_still_held_for_volume_up.
        increase_decrease_volume(true);
        increase_decrease_volume(true);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (long_tap_still_held_for_volume_up) {
                    doAction("1", d_type_action,"",42);
                }
            }
        };

        // The new Handler posts to this thread's looper. The runnable checks the held flag only
        // when it fires, so a release within 300 ms stops the repeat before its next round.
        Handler h = new Handler();
        h.postDelayed(r, 300);
        
    }
    
 // decrease volume for amount determined by media volume
    // used to implement the increase/decrease volume in 
    // long tap event
    public void decrease_volume_longPress(){
        
        // Lowers one step per round, using the same 300 ms chain as increase_volume_longPress but
        // through button 52, stopped by the volume-down release.
        increase_decrease_volume(false);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (long_tap_still_held_for_volume_down) {
                    doAction("1", d_type_action,"",52);
                }
            }
        };
        Handler h = new Handler();
        h.postDelayed(r, 300);
    }
    
 // close the foreground app
    public void close_foreground_app() {
           // Starting the home screen with a new-task flag moves the foreground app behind the
           // launcher; no process is stopped.
           Intent intent = new Intent();
           intent.setAction(Intent.ACTION_MAIN);
           intent.addCategory(Intent.CATEGORY_HOME);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intent);
    }
    
    // turn the screen off 
    public void turn_screen_off() {
        // lockNow works only while ButtonAdmin is an active device admin; otherwise a toast is
        // shown and nothing else happens.
        ComponentName truitonDevicePolicyAdmin = new ComponentName(this, ButtonAdmin.class);
        DevicePolicyManager truitonDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        if (truitonDevicePolicyManager.isAdminActive(truitonDevicePolicyAdmin))
        {
            // lockNow turns the screen off and locks the device at once.
            truitonDevicePolicyManager.lockNow();
        }
        else
        {
            Toast.makeText(ctx,  "Cannot turn screen off. needs Device Admin", Toast.LENGTH_SHORT).show();
           
        }
    }
    
    // set ringtone mode to Do Not Disturb
    public void toggle_do_not_disturb() {
        // On API 23 and later the interruption filter toggles between ALL and NONE, and any other
        // filter, such as priority only, counts as on and goes to ALL. Without notification-policy
        // access only a toast is shown.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                // dnd not on
                if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL)
                    mNotificationManager
                            .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                else
                    mNotificationManager
                            .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            } else {
                Toast.makeText(ctx, "Notification Permission needs Activated", Toast.LENGTH_SHORT).show();
                
            }
        } else {
            // Before API 23 the ringer mode is toggled instead: silent goes to normal, and vibrate
            // or normal goes to silent.
            final AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            else
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }
    
    // toggle flashlight. depending on android version, follow different methods
    public void toggle_Flash() {
        
        // Lollipop and later use the FL_Lollipop service, older versions use FlashlightService.
        // Both paths send an on request through the checker extra and turn the light off by
        // stopping the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        { 
            // Whether the flashlight is on is judged by whether its service is running, so
            // stopping the service turns the light off. owncamera_running is cleared because the
            // camera is no longer held by this app.
            if(isMyServiceRunning(FL_Lollipop.class))
            {
                Intent n = new Intent(ctx, FL_Lollipop.class);
                n.putExtra("checker", FL_Lollipop.ACTION_TURN_OFF);
                ctx.stopService(n);
                owncamera_running = false;
            }
            else
            {
                Intent n = new Intent(ctx, FL_Lollipop.class);
                n.putExtra("checker", FL_Lollipop.ACTION_TURN_ON);
                // Starting the service only requests the on state; setting owncamera_running is
                // left to mMessageReceiver.
                ctx.startService(n);
            }
             
        }
        else
        {
            // Same on/off test against FlashlightService; the on request reuses the FL_Lollipop
            // action constant as its checker value.
            if(isMyServiceRunning(FlashlightService.class))
            {
                Intent n = new Intent(ctx, FlashlightService.class);
                ctx.stopService(n);
                owncamera_running = false;

            }
            else
            {
                Intent n = new Intent(ctx, FlashlightService.class);
                n.putExtra("checker", FL_Lollipop.ACTION_TURN_ON);
                ctx.startService(n);

            }
        } 
    }

    // toggle music play and pause, using media player buttons of the system
    public void toggle_Music_new() {
        // A press and a release of play/pause are sent as two ordered media-button broadcasts
        // sharing one timestamp, so a full key stroke is delivered.
        long eventtime = System.currentTimeMillis();
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventtime, eventtime, 
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        sendOrderedBroadcast(downIntent, null);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventtime, eventtime, 
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        sendOrderedBroadcast(upIntent, null);
    }

    // if (next == true) next music, else previous music, using system's media player button
    public void next_previous_track(boolean next) {
        // Unlike toggle_Music_new, only a key-down event is broadcast, for next or for previous.
        long eventtime = System.currentTimeMillis();
        if (next) {
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, 
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            sendOrderedBroadcast(downIntent, null);
        } else {
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent downEvent = new KeyEvent(eventtime, eventtime, 
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            sendOrderedBroadcast(downIntent, null);
        }
    }
    
    // toggle the output volume
    public void mute_volume() {
       
        AudioManager am = (AudioManager)ctx.getSystemService(AUDIO_SERVICE);
        // media_volume_zero only tracks this method's own toggle, not the real stream level.
        // Unmuting asks for 100, and setStreamVolume caps that at the stream's maximum.
        if(!media_volume_zero)
        { 
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            media_volume_zero = true;
         
        }
        else
        {
            media_volume_zero = false;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI);
        }
    }
    
    // silence the microphone
    public void mute_microphone() {
        // Flips the microphone mute state and names the new state in a toast.
        AudioManager am = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE); 
        if(am.isMicrophoneMute())
        {
            am.setMicrophoneMute(false);
            Toast.makeText(ctx,  "Mute Mic released!", Toast.LENGTH_SHORT).show(); 
        }
        else
        {
            am.setMicrophoneMute(true);
            Toast.makeText(ctx,  "Mute Mic", Toast.LENGTH_SHORT).show(); 
        }
    }
    // toggle mode, vibrate, silent, sound
    public void toggle_silent_vibrate() {
        // Cycles silent to vibrate to normal and back to silent; a mode value outside these three
        // is left unchanged.
        AudioManager am = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE); 
         int mode = am.getRingerMode();
         if (mode == AudioManager.RINGER_MODE_SILENT) { 
             am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
         } else if (mode == AudioManager.RINGER_MODE_VIBRATE) { 
             am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
         } else if (mode == AudioManager.RINGER_MODE_NORMAL) { 
             am.setRingerMode(AudioManager.RINGER_MODE_SILENT); 
         }
    }

    // redirect the actions, depending on the type of them
    public void doAction(String action, int type, String activity, int btn) {
        // A setting never saved has type d_not_changed and becomes built-in action 1, the button's
        // default behaviour, so an unset tap acts like the normal key.
        if (type == d_not_changed) {
            type = d_type_action;
            action = "1";
        }
        
        // App type: action holds a package name, which is launched through its launcher intent.
        if(type == d_type_app)
        {
        	try
        	{
	            // getLaunchIntentForPackage returns null for a package that has no launcher entry
	            // or is no longer installed: starting null throws NullPointerException.
	            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(action);  
	            // The launch intent from the package manager is started as it comes, from the
	            // application context.
	            ctx.startActivity(i);
        	}
            catch (ActivityNotFoundException | NullPointerException e)
            {
            	// A missing activity and a null launch intent both end in this toast with no
            	// launch.
            	Toast.makeText(ctx, "Assigned App removed!", Toast.LENGTH_SHORT).show();
            }
            
        }
        else if(type == d_type_shortcut)
        {
        	// Shortcut type: action is the package and activity is the class name. The new-task
        	// flag is required to start an activity from a service context.
        	try
        	{
	            Intent intent = new Intent(Intent.ACTION_MAIN, null);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            
	            ComponentName cn = new ComponentName(action,activity );
	            intent.setComponent(cn);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
        	}
        	catch (ActivityNotFoundException e)
            {
            	e.printStackTrace();
            	Toast.makeText(ctx, "Assigned shortcut removed!", Toast.LENGTH_SHORT).show();
            }
            
        }
        else if (type == d_type_action){
            // Built-in action codes are strings; "0" does nothing, and a code with no case falls
            // through silently.
            switch (action) {
                case "0":
                    break;
                case "1":
                    // default behaviour of the button; tens digit is the button, units digit the tap kind
                    switch(btn)
                    {
                        // Button codes come from doSomethingForKey: tens 1 back, 2 home, 3 menu or
                        // app switch, 4 volume up, 5 volume down, 6 headset hook; units 0 single,
                        // 1 double, 2 long. Back, home, recents and headset run the same default
                        // for every tap kind.
                        case 10:
                        case 11:
                        case 12:
                            performGlobalAction(GLOBAL_ACTION_BACK);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            performGlobalAction(GLOBAL_ACTION_HOME);
                            break;
                        case 30: 
                        case 31:
                        case 32:
                            performGlobalAction(GLOBAL_ACTION_RECENTS);
                            break;
                        case 60:
                        case 61:
                        case 62:
                            toggle_Music_new();
                            break;
                        // Volume single and double taps adjust by one step each. Long presses
                        // start the repeating chains: 42 raises two steps a round and 52 lowers
                        // one.
                        case 40:
                            increase_decrease_volume(true);
                            break;
                        case 50:
                            increase_decrease_volume(false);
                            break;
                        case 42:
                            increase_volume_longPress();
                            break;
                        case 41: 
                            increase_decrease_volume(true);
                            break;
                        case 51:
                            increase_decrease_volume(false);
                            break;
                        case 52:
                            decrease_volume_longPress();
                            break;    
                    }
                    break;
                // Codes 2 to 5, 15 and 16 are direct global actions, the same whichever button
                // triggered them.
                case "2":
                    performGlobalAction(GLOBAL_ACTION_HOME);
                    break;
                case "3":
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    break;
                case "4":
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    break;
                case "5":
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    break;
                case "6":
                    close_foreground_app();
                    break;
                case "7":
                    turn_screen_off();
                    break;
                case "8":
                    toggle_Flash();
                    break;
                case "9":
                    toggle_do_not_disturb();
                    break;
                case "10":
                    toggle_silent_vibrate();
                    break;
                case "11":
                    mute_volume();
                    break;
                case "12":
                    mute_microphone();
                    break;
                case "13":
                    increase_decrease_volume(true);
                    break;
                case "14":
                    increase_decrease_volume(false);
                    break;
                case "15":
                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                    break;
                case "16":
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    break;
                case "17": // increase screen brightness
                    // Reads the system brightness (0 when unset), adds 25, and writes the result
                    // only while it stays within 0 to 255. For example, 240 becomes 265, so
                    // nothing is written and a toast is shown instead.
                    int brightness_c = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                    brightness_c = brightness_c + 25;
                    if (brightness_c >= 0 && brightness_c <=255) 
                    {
                        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness_c);
                    } 
                    else 
                    {
                        Toast.makeText(ctx,  "Full Brightness", Toast.LENGTH_SHORT).show();
                    }
                    
                    break;
                case "18": //decrease screen brightness
                    // Lowers by 10 under the same 0 to 255 check. For example, 5 becomes -5, so
                    // the toast is shown and the stored value stays at 5.
                    int brightness_n = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                    brightness_n = brightness_n - 10;
                    if (brightness_n >= 0 && brightness_n <=255) 
                    {
                        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness_n);
                    }
                    else 
                    {
                        Toast.makeText(ctx,  "Low Brightness", Toast.LENGTH_SHORT).show();
                    }
                    
                    break;
                case "19": // enable/disable wi-fi
                    // The toggle follows the current Wi-Fi state: unknown does nothing, disabling
                    // or disabled turns Wi-Fi on, and enabling or enabled turns it off.
                    WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                       int wifi_state = wifiManager.getWifiState();
                       switch (wifi_state) 
                       {

                           case WifiManager.WIFI_STATE_UNKNOWN:
                            break;

                           case WifiManager.WIFI_STATE_DISABLING:
                           case WifiManager.WIFI_STATE_DISABLED:
                           wifiManager.setWifiEnabled(true);
                           Toast.makeText(ctx,  "Turning on WIFI...!", Toast.LENGTH_SHORT).show();
                            break;

                           case WifiManager.WIFI_STATE_ENABLING:
                           case WifiManager.WIFI_STATE_ENABLED:
                           wifiManager.setWifiEnabled(false);
                           Toast.makeText(ctx,  "Turning off WIFI...!", Toast.LENGTH_SHORT).show();
                       }
                    break;
                case "20": // rotate 
                    try 
                    {
                        // getInt without a default throws SettingNotFoundException when the
                        // setting is absent, which lands in the toast below. Auto-rotation is
                        // switched off first so that the fixed user rotation takes effect.
                        if (Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) 
                        {
                            Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        }
                        // toggle_control alternates USER_ROTATION between 0 and 1 on each call.
                        // The flag lives only in memory and starts false, so the first call after
                        // the service starts writes 1.
                        if(toggle_control)
                        {
                            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
                            toggle_control = false;
                        }
                        else
                        {
                            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 1);
                            toggle_control = true;
                        }
                        
                        
                    } 
                    catch (Settings.SettingNotFoundException e1) 
                    { 
                      Toast.makeText(ctx,  "Cannot rotate screen!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "21": //play music
                    toggle_Music_new();
                    break;
                case "22": // next
                    next_previous_track(true);
                    break;
                case "23": // previous
                    next_previous_track(false);
                    break;
                case "24": // launch a web search
                    // Web search and voice command are implicit intents; started from the
                    // application context, they need the new-task flag.
                    Intent intent_search = new Intent(Intent.ACTION_WEB_SEARCH);  
                    intent_search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent_search);    
                    break;
                case "25":  // open up the voice assistant
                    Intent intent_voice = new Intent(Intent.ACTION_VOICE_COMMAND);  
                    intent_voice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent_voice);
                    break;

            }
        }

    }

    // raise or lower the volume by one step and show the volume UI
    public void increase_decrease_volume(boolean increase) {
        // adjustVolume lets the system choose which stream to change by one step in the chosen
        // direction, and FLAG_SHOW_UI shows the volume panel.
        AudioManager am = (AudioManager)ctx.getSystemService(AUDIO_SERVICE);
        int x = AudioManager.ADJUST_RAISE;
        if (!increase) x = AudioManager.ADJUST_LOWER;
        am.adjustVolume(x, AudioManager.FLAG_SHOW_UI);

    }

    // after main check, keyevent is redirect through here whith the button to be captured
    // then based on key and onWhatAction to be done (singletap , longtap, doubletap...) is determined
    public void doSomethingForKey(KeyEvent key, int tap) {
        // Maps the key code and tap kind to that button's three stored fields and to a two-digit
        // button code passed on to doAction; key codes not listed here do nothing.
        switch (key.getKeyCode()) {

            case (KeyEvent.KEYCODE_BACK):
                if (tap == single_tap) {
                    doAction(single_back_do, single_back_type, single_back_activity, 10);
                } else if (tap == double_tap) {
                    doAction(double_back_do, double_back_type, double_back_activity, 11);
                } else if (tap == long_tap) {
                    doAction(long_back_do, long_back_type, long_back_activity, 12);
                }
                break;
            case (KeyEvent.KEYCODE_HOME):
                if (tap == single_tap) {
                    doAction(single_home_do, single_home_type, single_home_activity, 20);
                } else if (tap == double_tap) {
                    doAction(double_home_do, double_home_type, double_home_activity, 21);
                } else if (tap == long_tap) {
                    doAction(long_home_do, long_home_type, long_home_activity, 22);
                }
                break;
            case (KeyEvent.KEYCODE_VOLUME_UP):
                if (tap == single_tap) {
                    doAction(single_volume_up_do, single_volume_up_type, single_volume_up_activity, 40);
                } else if (tap == double_tap) {
                    doAction(double_volume_up_do, double_volume_up_type, double_volume_up_activity, 41);
                } else if (tap == long_tap) {
                    doAction(long_volume_up_do, long_volume_up_type, long_volume_up_activity, 42);
                }
                break;
            case (KeyEvent.KEYCODE_VOLUME_DOWN):
                if (tap == single_tap) {
                    doAction(single_volume_down_do, single_volume_down_type, single_volume_down_activity, 50);
                } else if (tap == double_tap) {
                    doAction(double_volume_down_do, double_volume_down_type, double_volume_down_activity, 51);
                } else if (tap == long_tap) {
                    doAction(long_volume_down_do, long_volume_down_type, long_volume_down_activity, 52);
                }
                break;
            case (KeyEvent.KEYCODE_HEADSETHOOK):
                if (tap == single_tap) {
                    doAction(single_headset_do, single_headset_type, single_headset_activity, 60);
                } else if (tap == double_tap) {
                    doAction(double_headset_do, double_headset_type, double_headset_activity, 61);
                } else if (tap == long_tap) {
                    doAction(long_headset_do, long_headset_type, long_headset_activity, 62);
                }
                break;
            // Menu and app switch both map to the recent-button settings.
            case KeyEvent.KEYCODE_MENU:
                if (tap == single_tap) {
                    doAction(single_recent_do, single_recent_type, single_recent_activity, 30);
                } else if (tap == double_tap) {
                    doAction(double_recent_do, double_recent_type, double_recent_activity, 31);
                } else if (tap == long_tap) {
                    doAction(long_recent_do, long_recent_type, long_recent_activity, 32);
                }
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                if (tap == single_tap) {
                    doAction(single_recent_do, single_recent_type, single_recent_activity, 30);
                } else if (tap == double_tap) {
                    doAction(double_recent_do, double_recent_type, double_recent_activity, 31);
                } else if (tap == long_tap) {
                    doAction(long_recent_do, long_recent_type, long_recent_activity, 32);
                }
                break;
        }

    }

    // runnable for if user uses long tap
    private Runnable createRunnable(final KeyEvent event) {
        // Fires s_longPressdelay after a fresh key-down unless a release came first, either
        // through removeCallbacks or through exec_onup. When it runs, exec_onlong marks the press
        // as long so that the release is left alone.
        return new Runnable() {
            public void run() {
                if (!exec_onup) {
                    exec_onlong = true;
                    doSomethingForKey(event, long_tap);
                }
            }
        };
    }

    // based of the delay user did next or previous tap, decide which action is required
    // for double tap
    private Runnable createRunnableForDouble(final KeyEvent event) {
        // Fires once per double-tap window, s_doubleTapdelay after its first release. Both paths
        // reset the counter and the pending flag first, so the next release opens a new window.
        // With a 300 ms delay, releases at 0 and 200 give a double tap at 300. Releases at 0 and
        // 350 give a single tap at 300 and open a new window from 350.
        return new Runnable() {
            public void run() {
                // Exactly two releases count as a double tap; three quick taps yield a single tap.
                if (succession == 2) {
                    succession = 0;
                    double_tap_running = false;
                    doSomethingForKey(event, double_tap);
                } else {
                    succession = 0;
                    double_tap_running = false;
                    doSomethingForKey(event, single_tap);
                }
            }
        };
    }
     
    // check if there is a camera running at the moment
    public boolean camera_running(){
        // Matches by substring on each foreground process name, so any foreground process whose
        // name contains camera in any position counts.
        ActivityManager activityManager =
        (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
              if(appProcess.processName.contains("camera")){
                  return true;
              }
            }
        }
        return false;
  }
    
    // check if other apps that are not allowed, are running
    // its based on designated packages user provided
    public boolean other_apps_running(){
        // Returns true when a foreground process name equals one of the bypass packages exactly; a
        // process name with a suffix such as package:remote does not match.
        ActivityManager activityManager =
        (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
        String[] apps = array_splitter_for_packages(bypass_apps);
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                for(int ap_ch=0; ap_ch<apps.length;ap_ch++)
                {
                    if(apps[ap_ch].equals(appProcess.processName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    
    // main captured key event
    @Override
    protected boolean onKeyEvent(KeyEvent event) 
    {
        // Only these seven key codes are considered; every other key goes straight to the final
        // return false.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP 
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
                || keyCode == KeyEvent.KEYCODE_BACK 
                || keyCode == KeyEvent.KEYCODE_HOME 
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_APP_SWITCH) 
        {
            
            // Key handling is skipped while another app's camera process is in the foreground,
            // unless camera bypass is off or the camera is this app's own flashlight, which the
            // receiver reports through owncamera_running.
            if(!bypass_camera || owncamera_running || !camera_running())
            {
                // With call bypass on, keys pass through while mMessageReceiver reports
                // owncall_running.
                if(!bypass_call || !owncall_running)
                {
                    // The empty check skips the process scan when no bypass apps are stored.
                    if(!bypass_apps.equals("") && other_apps_running())
                    {
                        return false;
                    }
                    // A key whose button is not customised is passed back to the system, and menu
                    // and app switch share customize_recent. Only customised keys go on to tap
                    // timing.
                    switch (keyCode) {
    
    
                        case (KeyEvent.KEYCODE_VOLUME_UP):
                            if (!customize_volume_up) {
                                return false;
                            }
                            break;
    
                        case (KeyEvent.KEYCODE_VOLUME_DOWN):
                            if (!customize_volume_down) {
                                return false;
                            }
                            break;
    
                        case (KeyEvent.KEYCODE_BACK):
                            if (!customize_back) {
                                return false;
                            }
                            break;
    
                        case (KeyEvent.KEYCODE_HOME):
                            if (!customize_home) {
                                return false;
                            }
                            break;
                        case (KeyEvent.KEYCODE_HEADSETHOOK):
                            if (!customize_headset) {
                                return false;
                            }
                            break;
                        case (KeyEvent.KEYCODE_MENU):
                            if (!customize_recent) {
                                return false;
                            }
                            break;
                        case (KeyEvent.KEYCODE_APP_SWITCH):
                            if (!customize_recent) {
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }
    
                    // Returning true for any action consumes the key.
                    int action = event.getAction();
                    // On release the volume held flag is cleared first, so a long-press volume
                    // chain stops even when the release itself is passed on.
                    if (action == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            long_tap_still_held_for_volume_down = false;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            long_tap_still_held_for_volume_up = false;
                        }
    
                        // After a long press has already fired, the release is returned unconsumed
                        // and adds nothing to succession.
                        if (exec_onlong) {
                            return false;
                        }
    
                        // exec_onup keeps a long check that was already dequeued from acting on
                        // this release.
                        exec_onup = true;
                        // Cancelling the long check turns the press into a tap. It is removed from
                        // the handler that this press's key-down created.
                        handler.removeCallbacks(run_forLongCheck); //remove long press check
                        run_forDoubleTap = createRunnableForDouble(event); // check if next key is pressed throug out user tap delay
                        // succession counts releases inside the s_doubleTapdelay window. Exactly 2
                        // gives a double tap; 1 or 3 or more fall back to a single tap.
                        succession++;
    
                        // Only the first release in a window posts the timer. Later releases just
                        // raise succession, and the posted runnable keeps the key event it was
                        // created with.
                        if (!double_tap_running) {
                            handler.postDelayed(run_forDoubleTap, s_doubleTapdelay); // now check if user next tap comes through defined time
                            double_tap_running = true;
                        }
    
                    } else if (action == KeyEvent.ACTION_MULTIPLE) {
    
                    } else {
                        // A new press clears both flags so the previous gesture's state cannot
                        // suppress or misroute this one. The auto-repeat downs of a held key are
                        // not a new press.
                        if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            exec_onup = false;
                            exec_onlong = false;
    
                            // The callback keeps the down event so that the long action knows its
                            // key; a new Handler per press carries this press's check.
                            run_forLongCheck = createRunnable(event);
                            handler = new Handler();
                            // Setting the flag lets the long-press volume repeat keep going until
                            // the matching release.
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                long_tap_still_held_for_volume_down = true;
                            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                long_tap_still_held_for_volume_up = true;
                            }
    
                            // A release that comes before s_longPressdelay cancels the check, so
                            // the press becomes a tap.
                            handler.postDelayed(run_forLongCheck, s_longPressdelay); // check if the user is performing a long tap for the defined time
                        }
    
                    }
                    // Apart from the release after a long press, every event of a customised key
                    // ends here and is consumed. That includes repeat downs and ACTION_MULTIPLE,
                    // so the system's own handling of that key does not run.
                    return true;
                }
            }
        }
        // The key is not one of the handled codes, or a camera or call bypass applies, so the
        // system delivers it as usual.
        return false;

    }

    // set up the accessibility service
    @Override
    protected void onServiceConnected() {
        // The listener is registered before the fields are loaded, so each key read below can also
        // be updated later through onSharedPreferenceChanged.
        prefs = this.getSharedPreferences(s_pref, Context.MODE_PRIVATE); // set up shared pref
        prefs.registerOnSharedPreferenceChangeListener(this); //get ready for changes to react
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The receiver listens for local broadcasts with this action and updates the camera and
        // call flags.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("com.pelsarex.event.cameraphone.detector"));
        // setServiceInfo replaces the service's configuration; FLAG_REQUEST_FILTER_KEY_EVENTS is
        // what routes hardware keys to onKeyEvent.
        info.flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        info.flags |= AccessibilityServiceInfo.DEFAULT;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY;
        this.setServiceInfo(info);

        // Customise flags default to d_customize_universal, and both bypass switches default to
        // on.
        customize_back = prefs.getBoolean(s_back_customize, d_customize_universal);
        customize_home = prefs.getBoolean(s_home_customize, d_customize_universal);
        customize_recent = prefs.getBoolean(s_recent_customize, d_customize_universal);
        customize_volume_up = prefs.getBoolean(s_volume_up_customize, d_customize_universal);
        customize_volume_down = prefs.getBoolean(s_volume_down_customize, d_customize_universal);
        customize_headset = prefs.getBoolean(s_headset_customize, d_customize_universal);
        bypass_apps = prefs.getString(Share_Settings.bypass_apps,"");
        bypass_camera = prefs.getBoolean(Share_Settings.bypass_camera, true);
        bypass_call = prefs.getBoolean(Share_Settings.bypass_phone, true);

        // back buton variables
        single_back_do = prefs.getString(s_back_single_tap, d_tap);
        // Each tap kind reads three keys: the action (default d_tap), the type (default
        // d_not_changed, which doAction treats as the button's default) and the activity used by
        // shortcuts.
        single_back_type = prefs.getInt(s_back_single_tap_type, d_not_changed);
        single_back_activity = prefs.getString(s_back_single_tap_app_activity, "");

        double_back_do = prefs.getString(s_back_double_tap, d_tap);
        double_back_type = prefs.getInt(s_back_double_tap_type, d_not_changed);
        double_back_activity = prefs.getString(s_back_double_tap_app_activity, "");
        
        long_back_do = prefs.getString(s_back_long_press, d_tap);
        long_back_type = prefs.getInt(s_back_long_press_type, d_not_changed);
        long_back_activity = prefs.getString(s_back_long_press_app_activity, "");

        // home button variables
        single_home_do = prefs.getString(s_home_single_tap, d_tap);
        single_home_type = prefs.getInt(s_home_single_tap_type, d_not_changed);
        single_home_activity = prefs.getString(s_home_single_tap_app_activity, "");

        double_home_do = prefs.getString(s_home_double_tap, d_tap);
        double_home_type = prefs.getInt(s_home_double_tap_type, d_not_changed);
        double_home_activity = prefs.getString(s_home_double_tap_app_activity, "");
        
        long_home_do = prefs.getString(s_home_long_press, d_tap);
        long_home_type = prefs.getInt(s_home_long_press_type, d_not_changed);
        long_home_activity = prefs.getString(s_home_long_press_app_activity, "");

        //recent button variables
        single_recent_do = prefs.getString(s_recent_single_tap, d_tap);
        single_recent_type = prefs.getInt(s_recent_single_tap_type, d_not_changed);
        single_recent_activity = prefs.getString(s_recent_single_tap_activity, "");
        
        double_recent_do = prefs.getString(s_recent_double_tap, d_tap);
        double_recent_type = prefs.getInt(s_recent_double_tap_type, d_not_changed);
        double_recent_activity = prefs.getString(s_recent_double_tap_activity, "");
        
        long_recent_do = prefs.getString(s_recent_long_press, d_tap);
        long_recent_type = prefs.getInt(s_recent_long_press_type, d_not_changed);
        long_recent_activity = prefs.getString(s_recent_long_press_activity, "");

        // volume up button variables
        single_volume_up_do = prefs.getString(s_volume_up_single_tap, d_tap);
        single_volume_up_type = prefs.getInt(s_volume_up_single_tap_type, d_not_changed);
        single_volume_up_activity = prefs.getString(s_volume_up_single_tap_activity, "");
        
        double_volume_up_do = prefs.getString(s_volume_up_double_tap, d_tap);
        double_volume_up_type = prefs.getInt(s_volume_up_double_tap_type, d_not_changed);
        double_volume_up_activity = prefs.getString(s_volume_up_double_tap_activity, "");
        
        long_volume_up_do = prefs.getString(s_volume_up_long_press, d_tap);
        long_volume_up_type = prefs.getInt(s_volume_up_long_press_type, d_not_changed);
        long_volume_up_activity = prefs.getString(s_volume_up_long_press_activity, "");

        // volum down button variables
        single_volume_down_do = prefs.getString(s_volume_down_single_tap, d_tap);
        single_volume_down_type = prefs.getInt(s_volume_down_single_tap_type, d_not_changed);
        single_volume_down_activity = prefs.getString(s_volume_down_single_tap_activity, "");
        
        double_volume_down_do = prefs.getString(s_volume_down_double_tap, d_tap);
        double_volume_down_type = prefs.getInt(s_volume_down_double_tap_type, d_not_changed);
        double_volume_down_activity = prefs.getString(s_volume_down_double_tap_activity, "");
        
        long_volume_down_do = prefs.getString(s_volume_down_long_press, d_tap);
        long_volume_down_type = prefs.getInt(s_volume_down_long_press_type, d_not_changed);
        long_volume_down_activity = prefs.getString(s_volume_down_long_press_activity, "");

        //headset button variables
        single_headset_do = prefs.getString(s_headset_single_tap, d_tap);
        single_headset_type = prefs.getInt(s_headset_single_tap_type, d_not_changed);
        single_headset_activity = prefs.getString(s_headset_single_tap_activity, "");
        
        double_headset_do = prefs.getString(s_headset_double_tap, d_tap);
        double_headset_type = prefs.getInt(s_headset_double_tap_type, d_not_changed);
        double_headset_activity = prefs.getString(s_headset_double_tap_activity, "");
        
        long_headset_do = prefs.getString(s_headset_long_press, d_tap);
        long_headset_type = prefs.getInt(s_headset_long_press_type, d_not_changed);
        long_headset_activity = prefs.getString(s_headset_long_press_activity, "");
        
        // Delays default to 300 ms for double tap and 500 ms for long press when not stored.
        s_doubleTapdelay = prefs.getInt(s_double_tap_delay, 300);
        s_longPressdelay = prefs.getInt(s_long_press_delay, 500);
        
        // ctx is assigned last, and the actions reached from onKeyEvent use it, so key handling
        // relies on this method having finished.
        ctx = this.getApplication();

    }

    // see if camera or other app detector has send an update
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes 0 and 1 set and clear owncamera_running, and 2 and 3 set and clear
            // owncall_running; a missing extra reads as 4 and changes nothing.
            int message = intent.getIntExtra("call_camera",4);
            if(message == 0)
            {
                owncamera_running = true;
            }
            else if(message == 1)
            {
                owncamera_running = false;
            }
            else if(message == 2)
            {
                owncall_running = true;
            }
            else if(message == 3)
            {
                owncall_running = false;
            }           
        }
    };

    /**
     * Key filtering needs no accessibility events, so they are ignored.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        //IGNORE

    }

    @Override
    public void onInterrupt() {
        //IGNORE

    }

    // overriden methods to detect when to stop various detectors
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the preference listener and the local receiver registered in
        // onServiceConnected. prefs is set only there, so this expects the service to have
        // connected.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    
    // if settings fronts off provide changes for following variables
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Dispatches on the changed key. Each tap setting reloads its action, type and activity
        // together, but type and activity keys have no branch of their own, so they are reread
        // only when a change to the action key is reported.
        if(key.equals(s_back_customize))
        {
            customize_back = sharedPreferences.getBoolean(s_back_customize, d_customize_universal);
        }
        else if(key.equals(s_home_customize))
        {
            customize_home = sharedPreferences.getBoolean(s_home_customize, d_customize_universal);
       }
        else if(key.equals(s_recent_customize))
        {
            customize_recent = sharedPreferences.getBoolean(s_recent_customize, d_customize_universal);
        }
        else if(key.equals(s_volume_up_customize))
        {
            customize_volume_up = sharedPreferences.getBoolean(s_volume_up_customize, d_customize_universal);
        }
        else if(key.equals(s_volume_down_customize))
        {
            customize_volume_down = sharedPreferences.getBoolean(s_volume_down_customize, d_customize_universal);
        }
        else if(key.equals(s_headset_customize))
        {
            customize_headset = sharedPreferences.getBoolean(s_headset_customize, d_customize_universal);
        }
        
        
        // back button
        else if (key.equals(s_back_single_tap)) 
        {
            single_back_do = sharedPreferences.getString(s_back_single_tap, d_tap);
            single_back_type = sharedPreferences.getInt(s_back_single_tap_type, d_not_changed);
            single_back_activity = sharedPreferences.getString(s_back_single_tap_app_activity, "");
        } 
        else if (key.equals(s_back_double_tap)) 
        {
            double_back_do = sharedPreferences.getString(s_back_double_tap, d_tap);
            double_back_type = sharedPreferences.getInt(s_back_double_tap_type, d_not_changed);
            double_back_activity = sharedPreferences.getString(s_back_double_tap_app_activity, "");
        }
        else if (key.equals(s_back_long_press)) 
        {
            long_back_do = sharedPreferences.getString(s_back_long_press, d_tap);
            long_back_type = sharedPreferences.getInt(s_back_long_press_type, d_not_changed);
            long_back_activity = sharedPreferences.getString(s_back_long_press_app_activity, "");
        }
        
        // home button
        else if (key.equals(s_home_single_tap)) 
        {
            single_home_do = sharedPreferences.getString(s_home_single_tap, d_tap);
            single_home_type = sharedPreferences.getInt(s_home_single_tap_type, d_not_changed);
            single_home_activity = sharedPreferences.getString(s_home_single_tap_app_activity, "");
        } 
        else if (key.equals(s_home_double_tap)) 
        {
            double_home_do = sharedPreferences.getString(s_home_double_tap, d_tap);
            double_home_type = sharedPreferences.getInt(s_home_double_tap_type, d_not_changed);
            double_home_activity = sharedPreferences.getString(s_home_double_tap_app_activity, "");
        }
        else if (key.equals(s_home_long_press)) 
        {
            long_home_do = sharedPreferences.getString(s_home_long_press, d_tap);
            long_home_type = sharedPreferences.getInt(s_home_long_press_type, d_not_changed);
            long_home_activity = sharedPreferences.getString(s_home_long_press_app_activity, "");
        }
        
        // recent button
        else if (key.equals(s_recent_single_tap)) 
        {
            single_recent_do = sharedPreferences.getString(s_recent_single_tap, d_tap);
            single_recent_type = sharedPreferences.getInt(s_recent_single_tap_type, d_not_changed);
            single_recent_activity = sharedPreferences.getString(s_recent_single_tap_activity, "");
        } 
        else if (key.equals(s_recent_double_tap)) 
        {
            double_recent_do = sharedPreferences.getString(s_recent_double_tap, d_tap);
            double_recent_type = sharedPreferences.getInt(s_recent_double_tap_type, d_not_changed);
            double_recent_activity = sharedPreferences.getString(s_recent_double_tap_activity, "");
        }
        else if (key.equals(s_recent_long_press)) 
        {
            long_recent_do = sharedPreferences.getString(s_recent_long_press, d_tap);
            long_recent_type = sharedPreferences.getInt(s_recent_long_press_type, d_not_changed);
            long_recent_activity = sharedPreferences.getString(s_recent_long_press_activity, "");
        }
        
        // volume up butotn
        else if (key.equals(s_volume_up_single_tap)) 
        {
            single_volume_up_do = sharedPreferences.getString(s_volume_up_single_tap, d_tap);
            single_volume_up_type = sharedPreferences.getInt(s_volume_up_single_tap_type, d_not_changed);
            single_volume_up_activity = sharedPreferences.getString(s_volume_up_single_tap_activity, "");
        } 
        else if (key.equals(s_volume_up_double_tap)) 
        {
            double_volume_up_do = sharedPreferences.getString(s_volume_up_double_tap, d_tap);
            double_volume_up_type = sharedPreferences.getInt(s_volume_up_double_tap_type, d_not_changed);
            double_volume_up_activity = sharedPreferences.getString(s_volume_up_double_tap_activity, "");
        }
        else if (key.equals(s_volume_up_long_press)) 
        {
            long_volume_up_do = sharedPreferences.getString(s_volume_up_long_press, d_tap);
            long_volume_up_type = sharedPreferences.getInt(s_volume_up_long_press_type, d_not_changed);
            long_volume_up_activity = sharedPreferences.getString(s_volume_up_long_press_activity, "");
        }
        
        // volume down button
        else if (key.equals(s_volume_down_single_tap)) 
        {
            single_volume_down_do = sharedPreferences.getString(s_volume_down_single_tap, d_tap);
            single_volume_down_type = sharedPreferences.getInt(s_volume_down_single_tap_type, d_not_changed);
            single_volume_down_activity = sharedPreferences.getString(s_volume_down_single_tap_activity, "");
        } 
        else if (key.equals(s_volume_down_double_tap)) 
        {
            double_volume_down_do = sharedPreferences.getString(s_volume_down_double_tap, d_tap);
            double_volume_down_type = sharedPreferences.getInt(s_volume_down_double_tap_type, d_not_changed);
            double_volume_down_activity = sharedPreferences.getString(s_volume_down_double_tap_activity, "");
        }
        else if (key.equals(s_volume_down_long_press)) 
        {
            long_volume_down_do = sharedPreferences.getString(s_volume_down_long_press, d_tap);
            long_volume_down_type = sharedPreferences.getInt(s_volume_down_long_press_type, d_not_changed);
            long_volume_down_activity = sharedPreferences.getString(s_volume_down_long_press_activity, "");
        }
        
        // headset button
        else if (key.equals(s_headset_single_tap)) 
        {
            single_headset_do = sharedPreferences.getString(s_headset_single_tap, d_tap);
            single_headset_type = sharedPreferences.getInt(s_headset_single_tap_type, d_not_changed);
            single_headset_activity = sharedPreferences.getString(s_headset_single_tap_activity, "");
        } 
        else if (key.equals(s_headset_double_tap)) 
        {
            double_headset_do = sharedPreferences.getString(s_headset_double_tap, d_tap);
            double_headset_type = sharedPreferences.getInt(s_headset_double_tap_type, d_not_changed);
            double_headset_activity = sharedPreferences.getString(s_headset_double_tap_activity, "");
        }
        else if (key.equals(s_headset_long_press)) 
        {
            long_headset_do = sharedPreferences.getString(s_headset_long_press, d_tap);
            long_headset_type = sharedPreferences.getInt(s_headset_long_press_type, d_not_changed);
            long_headset_activity = sharedPreferences.getString(s_headset_long_press_activity, "");
        }
        else if (key.equals(s_double_tap_delay)) 
        {
            // onKeyEvent times taps with the stored delays.
            s_doubleTapdelay = sharedPreferences.getInt( s_double_tap_delay, 300);
        }
        else if (key.equals(s_long_press_delay)) 
        {
            // New delays take effect from the next key-down or release that posts a callback.
            s_longPressdelay = sharedPreferences.getInt(s_long_press_delay, 500);
        }
        
       else if (key.equals(Share_Settings.bypass_apps)) 
       {
            // A new bypass list takes effect from the next captured key event.
            bypass_apps = sharedPreferences.getString(Share_Settings.bypass_apps,"");
       }
        else if(key.equals(Share_Settings.bypass_camera))
        {
            // Both bypass switches default to on, as in onServiceConnected.
            bypass_camera = sharedPreferences.getBoolean(Share_Settings.bypass_camera, true);
        }
        else if(key.equals(Share_Settings.bypass_phone))
        {
            bypass_call = sharedPreferences.getBoolean(Share_Settings.bypass_phone, true);
        }
        
    }

}
