/*
 * Drives the SystemController accessibility service with synthetic key events and a paused main
 * looper. It checks how the service turns presses into single taps, double taps and long presses,
 * runs the mapped actions, apps or shortcuts, and lets keys through to the system. press() returns
 * only the result of the down event, which says whether the key was consumed. Actions fire on
 * timers, so tests advance the clock and then read the global actions the shadow recorded. Timings
 * assume the 300 ms double-tap and 500 ms long-press defaults that MainActivityTest sees after a
 * reset.
 */
package com.pelsarex.navigation.buttonmapper;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SystemControllerTest {

    /**
     * The same preference file the activity writes.
     */
    private final SharedPreferences settings = MainActivityTest.settings();

    /**
     * Calls onServiceConnected directly after create().
     */
    static SystemController connect() {
        SystemController service = Robolectric.buildService(SystemController.class).create().get();
        service.onServiceConnected();
        return service;
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due, which is how tap
     * and long-press timers fire.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses the key, holds it for the given time, releases it; returns whether the press was consumed. */
    private static boolean press(SystemController service, int key, long hold) {
        boolean consumed = service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        advance(hold);
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        return consumed;
    }

    /**
     * Maps back's single tap to action 2, double tap to 4 and long press to 5, which the asserts
     * show as Home, Recents and the power dialog.
     */
    private void mapBack(SharedPreferences.Editor editor) {
        editor.putBoolean(Share_Settings.s_back_customize, true)
                .putInt(Share_Settings.s_back_single_tap_type, Share_Settings.d_type_action).putString(Share_Settings.s_back_single_tap, "2")
                .putInt(Share_Settings.s_back_double_tap_type, Share_Settings.d_type_action).putString(Share_Settings.s_back_double_tap, "4")
                .putInt(Share_Settings.s_back_long_press_type, Share_Settings.d_type_action).putString(Share_Settings.s_back_long_press, "5").commit();
    }

    @Test
    public void customizedKeyRunsItsSingleDoubleAndLongPressActions() {
        mapBack(settings.edit());
        SystemController service = connect();

        // A 50 ms press plus 200 ms is still inside the 300 ms double-tap window, so nothing runs
        // yet. Another 100 ms passes the window, and the single tap runs Home.
        assertTrue(press(service, KeyEvent.KEYCODE_BACK, 50));
        advance(200);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        advance(100);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());

        // Two presses 100 ms apart fall inside one window, so only Recents runs.
        press(service, KeyEvent.KEYCODE_BACK, 50);
        advance(100);
        press(service, KeyEvent.KEYCODE_BACK, 50);
        advance(300);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());

        // Held for 600 ms, past the 500 ms long-press delay, so the power dialog runs instead of a
        // tap.
        press(service, KeyEvent.KEYCODE_BACK, 600);
        advance(300);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());

        // a key held long enough for the system's auto-repeat still makes one long press
        long down = SystemClock.uptimeMillis();
        service.onKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        // Every auto-repeat down event is consumed, and after release only one more power dialog
        // is recorded.
        for (int repeat = 1; repeat <= 10; repeat++) {
            advance(100);
            assertTrue(service.onKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat)));
        }
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(600);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void pressesLeftAtDefaultRunTheKeysOwnAction() {
        // Back is customized with only its single tap mapped; headset is customized with nothing
        // mapped.
        settings.edit().putBoolean(Share_Settings.s_back_customize, true).putBoolean(Share_Settings.s_headset_customize, true)
                .putInt(Share_Settings.s_back_single_tap_type, Share_Settings.d_type_action).putString(Share_Settings.s_back_single_tap, "2").commit();
        SystemController service = connect();
        // The two quick presses form a double tap and the 600 ms hold a long press. Neither is
        // mapped, so each runs the key's own Back action, and the mapped single tap never fires.
        press(service, KeyEvent.KEYCODE_BACK, 50);
        press(service, KeyEvent.KEYCODE_BACK, 50);
        advance(300);
        press(service, KeyEvent.KEYCODE_BACK, 600);
        advance(300);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        // An unmapped headset tap is forwarded as a media-button broadcast carrying play/pause.
        press(service, KeyEvent.KEYCODE_HEADSETHOOK, 50);
        advance(300);
        Intent media = shadowOf(Host.app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, media.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, ((KeyEvent) media.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
    }

    @Test
    public void delaysSetAfterConnectTimeTheTaps() {
        SystemController service = connect();
        // The delays are written after connecting, so the service must read them after it
        // connects.
        mapBack(settings.edit().putInt(Share_Settings.s_double_tap_delay, 600).putInt(Share_Settings.s_long_press_delay, 1000));

        // The second press starts 450 ms after the first. Under the 300 ms default that would be
        // two singles, but under 600 ms it is one double tap, so only Recents runs.
        press(service, KeyEvent.KEYCODE_BACK, 50);
        advance(400);
        press(service, KeyEvent.KEYCODE_BACK, 50);
        advance(600);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());

        // Held for 700 ms, short of the 1000 ms long-press delay, so it counts as a single tap and
        // runs Home once the window passes.
        press(service, KeyEvent.KEYCODE_BACK, 700);
        advance(600);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void headsetRunsItsMappedAppShortcutAndAction() {
        // Registers a launcher activity for the mapped package so the app mapping has something to
        // start.
        ComponentName launcher = new ComponentName("org.example.music", "org.example.music.Player");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(launcher, main);
        settings.edit().putBoolean(Share_Settings.s_headset_customize, true)
                .putInt(Share_Settings.s_headset_single_tap_type, Share_Settings.d_type_app).putString(Share_Settings.s_headset_single_tap, "org.example.music")
                .putInt(Share_Settings.s_headset_double_tap_type, Share_Settings.d_type_shortcut)
                .putString(Share_Settings.s_headset_double_tap_activity, "org.example.contacts.DirectDial").putString(Share_Settings.s_headset_double_tap, "org.example.contacts")
                .putInt(Share_Settings.s_headset_long_press_type, Share_Settings.d_type_action).putString(Share_Settings.s_headset_long_press, "24").commit();
        SystemController service = connect();

        // A single tap starts the package's launcher activity.
        assertTrue(press(service, KeyEvent.KEYCODE_HEADSETHOOK, 50));
        advance(300);
        assertEquals(launcher, shadowOf(Host.app()).getNextStartedActivity().getComponent());

        // A double tap starts the shortcut component built from the stored package and activity
        // names.
        press(service, KeyEvent.KEYCODE_HEADSETHOOK, 50);
        press(service, KeyEvent.KEYCODE_HEADSETHOOK, 50);
        advance(300);
        assertEquals(new ComponentName("org.example.contacts", "org.example.contacts.DirectDial"), shadowOf(Host.app()).getNextStartedActivity().getComponent());

        // The long press is mapped to action 24; the web search intent is read with no time
        // advanced after the release.
        press(service, KeyEvent.KEYCODE_HEADSETHOOK, 600);
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void keyMappedToARemovedAppToastsAndTheServiceGoesOn() {
        // The double tap points at a package that is not installed, and the single tap maps to
        // action 2.
        settings.edit().putBoolean(Share_Settings.s_volume_down_customize, true)
                .putInt(Share_Settings.s_volume_down_double_tap_type, Share_Settings.d_type_app).putString(Share_Settings.s_volume_down_double_tap, "com.removed.app")
                .putInt(Share_Settings.s_volume_down_single_tap_type, Share_Settings.d_type_action).putString(Share_Settings.s_volume_down_single_tap, "2").commit();
        SystemController service = connect();
        press(service, KeyEvent.KEYCODE_VOLUME_DOWN, 50);
        press(service, KeyEvent.KEYCODE_VOLUME_DOWN, 50);
        advance(300);
        // The missing app only raises a toast. The next press is still consumed and runs Home.
        assertEquals("Assigned App removed!", ShadowToast.getTextOfLatestToast());

        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_DOWN, 50));
        advance(300);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void uncustomizedAndUnhandledKeysPassToTheSystem() {
        settings.edit().putBoolean(Share_Settings.s_volume_up_customize, true).commit();
        SystemController service = connect();
        // Volume down is not customized and the camera key is one the service does not handle, so
        // both pass through.
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_DOWN, 50));
        assertFalse(press(service, KeyEvent.KEYCODE_CAMERA, 50));
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP, 50));
        // Clearing the flag after connect makes the next volume-up press pass, so the customize
        // flag is read on each event.
        settings.edit().putBoolean(Share_Settings.s_volume_up_customize, false).commit();
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_UP, 50));
    }

    /**
     * Feeds a phone-state broadcast to PhonecallReceiver and idles so the change is in effect
     * before the next key press.
     */
    private static void phoneState(String state) {
        new PhonecallReceiver().onReceive(Host.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the named process the only foreground process the ActivityManager shadow reports.
     */
    private static void inFront(String process) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process, 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void callsCameraAppsAndListedAppsLetKeysPass() {
        // Starts idle, so a customized home key is consumed.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        settings.edit().putBoolean(Share_Settings.s_home_customize, true).commit();
        SystemController service = connect();
        assertTrue(press(service, KeyEvent.KEYCODE_HOME, 50));

        // While the phone rings, keys pass through unless bypass_phone is false.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(press(service, KeyEvent.KEYCODE_HOME, 50));
        settings.edit().putBoolean(Share_Settings.bypass_phone, false).commit();
        assertTrue(press(service, KeyEvent.KEYCODE_HOME, 50));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        // With org.example.camera as the foreground process, keys pass through unless
        // bypass_camera is false.
        inFront("org.example.camera");
        assertFalse(press(service, KeyEvent.KEYCODE_HOME, 50));
        settings.edit().putBoolean(Share_Settings.bypass_camera, false).commit();
        assertTrue(press(service, KeyEvent.KEYCODE_HOME, 50));

        inFront("org.example.game");
        // bypass_apps joins package names with :abid:. Keys pass while the foreground package is
        // listed and are consumed again once it is removed.
        settings.edit().putString(Share_Settings.bypass_apps, "org.example.chat:abid:org.example.game:abid:").commit();
        assertFalse(press(service, KeyEvent.KEYCODE_HOME, 50));
        settings.edit().putString(Share_Settings.bypass_apps, "org.example.chat:abid:").commit();
        assertTrue(press(service, KeyEvent.KEYCODE_HOME, 50));
    }

    @Test
    public void screenOffLocksOnlyWithButtonAdminActive() {
        // Recent apps' single tap is mapped to action 7, which the asserts show turning the screen
        // off by locking it.
        settings.edit().putBoolean(Share_Settings.s_recent_customize, true)
                .putInt(Share_Settings.s_recent_single_tap_type, Share_Settings.d_type_action).putString(Share_Settings.s_recent_single_tap, "7").commit();
        SystemController service = connect();
        KeyguardManager keyguard = (KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE);

        // Without ButtonAdmin as an active device admin, a toast says the screen cannot turn off
        // and the keyguard stays unlocked.
        press(service, KeyEvent.KEYCODE_APP_SWITCH, 50);
        advance(300);
        assertEquals("Cannot turn screen off. needs Device Admin", ShadowToast.getTextOfLatestToast());
        assertFalse(keyguard.isKeyguardLocked());

        DevicePolicyManager dpm = (DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once ButtonAdmin is active, the same tap locks the keyguard.
        shadowOf(dpm).setActiveAdmin(new ComponentName(Host.app(), ButtonAdmin.class));
        press(service, KeyEvent.KEYCODE_APP_SWITCH, 50);
        advance(300);
        assertTrue(keyguard.isKeyguardLocked());
    }
}
