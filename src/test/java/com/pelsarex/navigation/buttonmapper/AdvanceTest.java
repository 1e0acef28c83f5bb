/*
 * Robolectric tests of the Advance screen's bypass rows and its bypass-apps dialog, checked
 * against the stored settings and a connected SystemController. Each test writes the settings
 * before building the activity, because Advance reads them during setup. AsyncTask work runs in
 * place, so the app list is filled by the time the dialog is shown.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdvanceTest {

    /**
     * The same preferences MainActivityTest reads, so values written here are what Advance loads.
     */
    private final SharedPreferences settings = MainActivityTest.settings();

    @Before
    public void runLoadsInPlace() {
        // A direct executor runs AsyncTask work on the calling thread, so tests need not wait for
        // it.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
    }

    @Test
    public void bypassRowsTurnOverTheStoredSwitchesAndTheServiceFollows() {
        // Only the camera bypass is stored; the phone bypass is left unset, and the call switch
        // still starts checked.
        settings.edit().putBoolean(Share_Settings.bypass_camera, false).commit();
        // Connected first, so the test can check that a row click also updates the running
        // service's fields.
        SystemController service = SystemControllerTest.connect();
        Advance advance = Robolectric.buildActivity(Advance.class).setup().get();
        SwitchCompat camera = (SwitchCompat) advance.findViewById(R.id.adv_bypass_cam_sw);
        SwitchCompat call = (SwitchCompat) advance.findViewById(R.id.adv_bypass_call_sw);
        assertFalse(camera.isChecked());
        assertTrue(call.isChecked());

        // A row click flips the switch, the stored value and the service field together.
        advance.findViewById(R.id.lay_bypass_camera).performClick();
        assertTrue(camera.isChecked());
        assertTrue(settings.getBoolean(Share_Settings.bypass_camera, false));
        assertTrue(service.bypass_camera);

        advance.findViewById(R.id.lay_bypass_phone).performClick();
        assertFalse(call.isChecked());
        assertFalse(settings.getBoolean(Share_Settings.bypass_phone, true));
        assertFalse(service.bypass_call);

        advance.findViewById(R.id.lay_bypass_phone).performClick();
        assertTrue(settings.getBoolean(Share_Settings.bypass_phone, false));
        // The switch is not clickable itself, so a tap on the row is the only way to toggle it.
        assertFalse(call.isClickable());
    }

    private static ListView openApps(Advance advance) {
        advance.findViewById(R.id.lay_bypass_other_apps).performClick();
        // Idling the main looper lets the dialog appear and its list fill before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dg_apps_item);
    }

    private static void tick(ListView list, int row) {
        // The row view is built fresh from the adapter, as a real tap would pass one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    private static boolean ticked(ListView list, int row) {
        // A fresh row view shows the adapter's current tick state, not that of an earlier view.
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.apps_status)).isChecked();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bypassAppsAreTickedFromTheStoredListAndDoneStoresThem() {
        Host.install("org.example.chat", new SpannableString("Chat"));
        Host.install("org.example.game", "Game");
        // Each stored package is followed by ":abid:", as the asserts below show.
        settings.edit().putString(Share_Settings.bypass_apps, "org.example.game:abid:").commit();
        Advance advance = Robolectric.buildActivity(Advance.class).setup().get();

        ListView apps = openApps(advance);
        // Row 0 is a heading, so the installed apps start at row 1: chat at 1 and game at 2.
        assertEquals("Button Mapper", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.apps_heading)).getText().toString());
        assertFalse(ticked(apps, 1));
        assertTrue(ticked(apps, 2));
        tick(apps, 1);
        tick(apps, 2);
        // Cancelling drops both ticks and leaves the stored list as it was.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("org.example.game:abid:", settings.getString(Share_Settings.bypass_apps, ""));

        apps = openApps(advance);
        tick(apps, 1);
        assertTrue(ticked(apps, 1));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Done stores every ticked package, each followed by the separator, chat before game.
        assertEquals("org.example.chat:abid:org.example.game:abid:", settings.getString(Share_Settings.bypass_apps, ""));
    }
}
