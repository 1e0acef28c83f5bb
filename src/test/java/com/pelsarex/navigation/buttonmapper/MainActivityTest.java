/*
 * Drives MainActivity under Robolectric and checks several behaviours: the overview it builds from
 * the shared settings file, the screens its rows and menu open, the delay dialogs, the rating
 * dialog shown on back, and the phone-state permission flow. Most tests start through open(),
 * which calls Host.accessibility() before building the activity; the accessibility-off test builds
 * without that call. latestAlert() idles the main looper before it fetches the newest dialog, so
 * queued UI work has already run when it returns. SystemControllerTest reuses settings(), so both
 * suites read and write one preference file.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the preference file named by Share_Settings.s_pref in private mode. Tests write key
     * mappings and delays here, and the activity and the service react to them.
     */
    static SharedPreferences settings() {
        return Host.app().getSharedPreferences(Share_Settings.s_pref, Context.MODE_PRIVATE);
    }

    /**
     * Converts the view's text to a plain String, so a label built from styled text still compares
     * equal to a plain literal.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls Host.accessibility() first, then creates, starts and resumes the activity through
     * setup(). The accessibility-off test skips that call and gets grey rows and a prompt instead.
     */
    private static MainActivity open() {
        Host.accessibility();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs pending main-looper work first, so a dialog shown from a click handler or a queued task
     * is the one returned. The cast expects a support AlertDialog.
     */
    private static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void overviewShowsStoredLabelsAndDelaysAndFollowsChanges() {
        // Maps home to action 2, back to this app's own package, volume down to an installed
        // package with a styled label, and headset to a shortcut in a package that is not
        // installed. Recent apps stays unset.
        settings().edit()
                .putString(Share_Settings.s_home_single_tap, "2").putInt(Share_Settings.s_home_single_tap_type, Share_Settings.d_type_action)
                .putString(Share_Settings.s_back_single_tap, Host.app().getPackageName()).putInt(Share_Settings.s_back_single_tap_type, Share_Settings.d_type_app)
                .putString(Share_Settings.s_volume_down_single_tap, "org.example.styled").putInt(Share_Settings.s_volume_down_single_tap_type, Share_Settings.d_type_app)
                .putString(Share_Settings.s_headset_single_tap, "com.removed.app").putInt(Share_Settings.s_headset_single_tap_type, Share_Settings.d_type_shortcut)
                .putInt(Share_Settings.s_double_tap_delay, 250).putInt(Share_Settings.s_long_press_delay, 800).commit();
        // Registers the package with a SpannableString label; the overview must still show it as
        // the plain word.
        Host.install("org.example.styled", new SpannableString("Styled"));
        MainActivity activity = open();

        // Each label follows its mapping type: action 2 shows Home, an app shows its label, a
        // missing package shows the not-found text, and an unset row shows Default. Delays show as
        // the number followed by ms(delay).
        assertEquals("Home", text(activity, R.id.txt_home_act));
        assertEquals("Button Mapper", text(activity, R.id.txt_back_act));
        assertEquals("Styled", text(activity, R.id.txt_volume_down_act));
        assertEquals("Assigned app not found.", text(activity, R.id.txt_headset_act));
        assertEquals("Default", text(activity, R.id.txt_recent_apps_act));
        assertEquals("250 ms(delay)", text(activity, R.id.txt_double_tap_options));
        assertEquals("800 ms(delay)", text(activity, R.id.txt_long_press_options));
        // With accessibility on, button names are drawn white rather than in the inactive colour.
        assertEquals(ContextCompat.getColor(activity, android.R.color.white), ((TextView) activity.findViewById(R.id.txt_home_btn)).getCurrentTextColor());

        // These values are written after the activity is already open. The asserts that follow
        // pass without a reopen or resume, so the activity picks up preference changes while it
        // runs.
        settings().edit().putInt(Share_Settings.s_volume_up_single_tap_type, Share_Settings.d_type_action)
                .putString(Share_Settings.s_volume_up_single_tap, "13").putInt(Share_Settings.s_long_press_delay, 650).commit();
        assertEquals("Volume +", text(activity, R.id.txt_volume_up_act));
        assertEquals("650 ms(delay)", text(activity, R.id.txt_long_press_options));
    }

    @Test
    public void withAccessibilityOffRowsAreGreyAndTapsOnlyPrompt() {
        // Built without Host.accessibility(), unlike open().
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(activity, R.color.inactive_items), ((TextView) activity.findViewById(R.id.txt_home_btn)).getCurrentTextColor());
        // In this state an alert appears as soon as the activity opens. Dismissing it makes the
        // next latestAlert() return the prompt raised by the row tap.
        latestAlert().dismiss();

        activity.findViewById(R.id.lay_home_btn).performClick();
        // The tap must not start the button handler while accessibility is off.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog prompt = latestAlert();
        assertTrue(prompt.isShowing());
        assertEquals("Go to Accessibility", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button leads to the system accessibility settings page.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachButtonRowOpensItsHandler() {
        MainActivity activity = open();
        // Rows and titles are parallel arrays. Each row's index must equal the button_id extra the
        // activity sends, so the order back, home, recent apps, volume up, volume down, headset
        // fixes the ids 0 to 5.
        int[] rows = {R.id.lay_back_button, R.id.lay_home_btn, R.id.lay_recent_apps_button,
                R.id.lay_volume_up_button, R.id.lay_volume_down_button, R.id.lay_headset_button};
        String[] titles = {"Back Button", "Home Button", "Recent Apps", "Volume Up", "Volume Down", "Headset"};
        for (int id = 0; id < rows.length; id++) {
            activity.findViewById(rows[id]).performClick();
            Intent route = shadowOf(activity).getNextStartedActivity();
            assertEquals(Buttons_Handler.class.getName(), route.getComponent().getClassName());
            assertEquals(id, route.getIntExtra("button_id", -1));
            // The captured intent is fed to a real Buttons_Handler, which checks that the id sent
            // selects the matching heading and action bar title.
            Buttons_Handler handler = Robolectric.buildActivity(Buttons_Handler.class, route).setup().get();
            assertEquals(titles[id], text(handler, R.id.bt_heading_buttons));
            assertEquals(titles[id], handler.getSupportActionBar().getTitle().toString());
        }
        // The advanced options row opens Advance rather than the handler.
        activity.findViewById(R.id.lay_advance_options).performClick();
        assertEquals(Advance.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOfOverviewAndButtonScreenShowInTheWindow() {
        MainActivity activity = open();
        activity.findViewById(R.id.lay_back_button).performClick();
        Buttons_Handler handler = Robolectric.buildActivity(Buttons_Handler.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Idling lets layout run before the visible rectangles are measured.
        shadowOf(Looper.getMainLooper()).idle();
        for (View row : new View[]{activity.findViewById(R.id.lay_back_button), handler.findViewById(R.id.lay_single_tap)}) {
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a view clipped entirely out of the window,
            // and a zero height would mean a collapsed row. Both the overview row and the
            // button-screen row must pass both checks.
            assertTrue(row.getGlobalVisibleRect(shown));
            assertTrue(shown.height() > 0);
        }
    }

    /**
     * Opens the row's delay dialog, types into its field and confirms. Idling afterwards lets the
     * save and the label refresh finish before callers assert.
     */
    private static void typeDelay(MainActivity activity, int row, String typed) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.delay_edit)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void delaysStoreTypedNumbersAndRefuseText() {
        MainActivity activity = open();
        typeDelay(activity, R.id.lay_double_tap_ui, "450");
        assertEquals(450, settings().getInt(Share_Settings.s_double_tap_delay, 0));
        assertEquals("450 ms(delay)", text(activity, R.id.txt_double_tap_options));
        typeDelay(activity, R.id.lay_long_press_ui, "900");
        assertEquals(900, settings().getInt(Share_Settings.s_long_press_delay, 0));
        assertEquals("900 ms(delay)", text(activity, R.id.txt_long_press_options));

        // Non-numeric input raises a toast and leaves both the stored 900 and its label untouched.
        typeDelay(activity, R.id.lay_long_press_ui, "fast");
        assertEquals("Only Numbers can be used", ShadowToast.getTextOfLatestToast());
        assertEquals(900, settings().getInt(Share_Settings.s_long_press_delay, 0));
        assertEquals("900 ms(delay)", text(activity, R.id.txt_long_press_options));
    }

    @Test
    public void menuOpensAccessibilityLoadsDefaultsAndShowsPolicy() {
        MainActivity activity = open();
        // Customizes home and changes the double-tap delay and the camera bypass, so the reset
        // below has values to undo.
        settings().edit().putBoolean(Share_Settings.s_home_customize, true)
                .putString(Share_Settings.s_home_single_tap, "2").putInt(Share_Settings.s_home_single_tap_type, Share_Settings.d_type_action)
                .putInt(Share_Settings.s_double_tap_delay, 120).putBoolean(Share_Settings.bypass_camera, false).commit();
        assertEquals("Home", text(activity, R.id.txt_home_act));

        shadowOf(activity).clickMenuItem(R.id.action_access);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Load defaults asks for confirmation first; the reset runs only after the positive
        // button.
        shadowOf(activity).clickMenuItem(R.id.action_default);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset the customize flag is false, the tap type holds d_not_changed, camera
        // bypass is on again, and the delays are back to 300 and 500 ms.
        assertFalse(settings().getBoolean(Share_Settings.s_home_customize, true));
        assertEquals(Share_Settings.d_not_changed, settings().getInt(Share_Settings.s_home_single_tap_type, -1));
        assertTrue(settings().getBoolean(Share_Settings.bypass_camera, false));
        assertEquals("Default", text(activity, R.id.txt_home_act));
        assertEquals("300 ms(delay)", text(activity, R.id.txt_double_tap_options));
        assertEquals("500 ms(delay)", text(activity, R.id.txt_long_press_options));

        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        // The policy WebView is the first child of the appcompat custom panel the dialog was
        // given. A URL has been loaded into it, and MyBrowser is its client.
        WebView policy = (WebView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertNotNull(shadowOf(policy).getLastLoadedUrl());
        assertTrue(shadowOf(policy).getWebViewClient() instanceof MyBrowser);
    }

    @Test
    public void backAsksForARatingAndRemembersTheAnswer() {
        // Rating answers live in the default shared preferences, separate from settings().
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(Host.app());
        MainActivity activity = open();
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Remind me closes the activity without storing anything, so the dialog shows again on the
        // next back.
        rate.findViewById(R.id.remind_me).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(defaults.getAll().isEmpty());

        activity = open();
        activity.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Rate it opens the store page for this package and stores rate = true.
        rate.findViewById(R.id.rate_it).performClick();
        assertEquals("market://details?id=com.pelsarex.navigation.buttonmapper", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(defaults.getBoolean("rate", false));

        // With rate stored, back finishes at once. The latest dialog is still the one from the
        // previous activity, so no new dialog was created.
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void noThanksStopsTheRatingDialog() {
        MainActivity activity = open();
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // No thanks stores rate_app = true, a different key from the one Rate it writes. Either
        // key stops the dialog.
        rate.findViewById(R.id.no_thanks).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("rate_app", false));
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void deniedPhoneStateOffersEnableOrTurnsCallBypassOff() {
        MainActivity activity = open();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // Opening the activity already requests READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Kept so the test can show that the negative answer below makes a fresh request.
        Object first_request = shadowOf(activity).getLastRequestedPermission();
        // The first denial shows a dialog. Its negative button asks again with the same request
        // code and leaves bypass_phone unwritten.
        activity.onRequestPermissionsResult(MainActivity.GENERAL_PERMISSION_REQUEST_CODE, phone, denied);
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first_request != shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.GENERAL_PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(settings().contains(Share_Settings.bypass_phone));

        // A second denial answered with the positive button stores bypass_phone = false, which
        // SystemControllerTest shows makes keys stay consumed during a ringing call.
        activity.onRequestPermissionsResult(MainActivity.GENERAL_PERMISSION_REQUEST_CODE, phone, denied);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings().getBoolean(Share_Settings.bypass_phone, true));
    }
}
