/*
 * Robolectric tests of Buttons_Handler, the per-button screen with a customize switch and three
 * press slots: single tap, double tap and long press. Each test opens the screen for a "button_id"
 * extra, taps a slot and picks an entry from the dialog's actions list, apps tab or shortcuts tab.
 * It then checks the stored preference keys and the slot's text and icon. The keys used show the
 * ids: 0 back, 1 home, 2 recent, 3 volume up, 4 volume down, 5 headset. Picks that need a grant
 * (screen off, flashlight, do-not-disturb, write settings) store nothing until an activity result
 * or permission result comes back.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.SpannableString;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ButtonsHandlerTest {

    /**
     * Shared with MainActivityTest, so what the screen stores can be read straight back.
     */
    private final SharedPreferences settings = MainActivityTest.settings();

    @Before
    public void runLoadsInPlace() {
        // AsyncTask work runs in place, so the app and shortcut lists are filled before they are
        // read.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
    }

    /**
     * setup() takes the activity through create, start and resume. With customized set, one tap on
     * the customize row turns the switch on, so the slots accept picks.
     */
    private static Buttons_Handler open(int button, boolean customized) {
        Intent start = new Intent(Host.app(), Buttons_Handler.class).putExtra("button_id", button);
        Buttons_Handler handler = Robolectric.buildActivity(Buttons_Handler.class, start).setup().get();
        if (customized)
            handler.findViewById(R.id.btn_lay_cutomize).performClick();
        return handler;
    }

    private static AlertDialog latest() {
        // Pending dialog work is run first, so the latest dialog is the one the last tap opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ListView tab(int position, int list) {
        AlertDialog dialog = latest();
        ((AppCompatSpinner) dialog.findViewById(R.id.dg_select_type_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) dialog.findViewById(list);
    }

    private static void pick(ListView list, int position) {
        // No row view is passed, since the handler only needs the position.
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(Activity activity, int image) {
        // Gives the resource id the shown drawable was made from, to compare with
        // Share_Settings.action_drawables.
        return shadowOf(((ImageView) activity.findViewById(image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void customizeIsStoredPerButtonAndGatesTheSlots() {
        // Volume down with customize off: a slot tap only shows the hint dialog.
        Buttons_Handler handler = open(4, false);
        handler.findViewById(R.id.lay_single_tap).performClick();
        AlertDialog hint = latest();
        assertEquals("First click on Customize to turn On.", ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.dismiss();

        handler.findViewById(R.id.btn_lay_cutomize).performClick();
        assertTrue(((SwitchCompat) handler.findViewById(R.id.btn_swi_customize)).isChecked());
        assertTrue(settings.getBoolean(Share_Settings.s_volume_down_customize, false));
        // The flag is kept per button: volume up's key is never written, and reopening shows id 4
        // on and id 3 off.
        assertFalse(settings.contains(Share_Settings.s_volume_up_customize));
        assertTrue(((SwitchCompat) open(4, false).findViewById(R.id.btn_swi_customize)).isChecked());
        assertFalse(((SwitchCompat) open(3, false).findViewById(R.id.btn_swi_customize)).isChecked());

        // A second tap turns customize off and stores false rather than removing the key.
        handler.findViewById(R.id.btn_lay_cutomize).performClick();
        assertFalse(settings.getBoolean(Share_Settings.s_volume_down_customize, true));
    }

    @Test
    public void pickedActionsAreStoredPerPressAndShownWithTheirIcon() {
        Buttons_Handler handler = open(1, true);
        int[] slots = {R.id.lay_single_tap, R.id.lay_double_tap, R.id.lay_long_press};
        String[] keys = {Share_Settings.s_home_single_tap, Share_Settings.s_home_double_tap, Share_Settings.s_home_long_press};
        String[] types = {Share_Settings.s_home_single_tap_type, Share_Settings.s_home_double_tap_type, Share_Settings.s_home_long_press_type};
        int[] texts = {R.id.txt_single_tap_action, R.id.txt_double_tap_action, R.id.txt_long_press_action};
        int[] images = {R.id.img_single_tap_action, R.id.img_double_tap_action, R.id.img_long_press_action};
        // Indices into the 26-entry action list, one per slot. Index 24 is stored as the string
        // "24" with type d_type_action. Its name from Share_Settings.action_names, "Search", is
        // what comes back on reopening.
        int[] actions = {4, 21, 24};
        for (int press = 0; press < 3; press++) {
            handler.findViewById(slots[press]).performClick();
            ListView list = (ListView) latest().findViewById(R.id.dg_list_items_actions);
            assertEquals(26, list.getAdapter().getCount());
            pick(list, actions[press]);
            assertEquals(actions[press] + "", settings.getString(keys[press], ""));
            assertEquals(Share_Settings.d_type_action, settings.getInt(types[press], -1));
            assertEquals(Share_Settings.action_names[actions[press]], MainActivityTest.text(handler, texts[press]));
            assertEquals(Share_Settings.action_drawables[actions[press]], iconOf(handler, images[press]));
        }
        // Each pick closes the action dialog.
        assertFalse(latest().isShowing());
        // a stored action comes back when the screen opens again
        assertEquals("Search", MainActivityTest.text(open(1, false), R.id.txt_long_press_action));
    }

    @Test
    public void screenOffAsksForButtonAdminAndIsStoredOnceActive() {
        // Back button, double tap, action 7 (turn screen off). Without an active ButtonAdmin, the
        // pick only opens a confirm dialog and stores nothing.
        Buttons_Handler handler = open(0, true);
        handler.findViewById(R.id.lay_double_tap).performClick();
        pick((ListView) latest().findViewById(R.id.dg_list_items_actions), 7);
        assertFalse(settings.contains(Share_Settings.s_back_double_tap));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button asks the system to add ButtonAdmin as device admin.
        Intent ask = shadowOf(handler).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(handler, ButtonAdmin.class), ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // An OK result stores "7" and updates the slot's text.
        shadowOf(handler).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("7", settings.getString(Share_Settings.s_back_double_tap, ""));
        assertEquals("Turn screen off", MainActivityTest.text(handler, R.id.txt_double_tap_action));

        DevicePolicyManager dpm = (DevicePolicyManager) handler.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once the admin is active, the same pick stores straight away with no dialog.
        shadowOf(dpm).setActiveAdmin(new ComponentName(handler, ButtonAdmin.class));
        handler.findViewById(R.id.lay_single_tap).performClick();
        pick((ListView) latest().findViewById(R.id.dg_list_items_actions), 7);
        assertEquals("7", settings.getString(Share_Settings.s_back_single_tap, ""));
    }

    @Test
    public void flashlightIsStoredOnceTheCameraIsGranted() {
        // Recent button, long press, action 8 (flashlight). The pick requests CAMERA and stores
        // nothing until the answer comes.
        Buttons_Handler handler = open(2, true);
        handler.findViewById(R.id.lay_long_press).performClick();
        pick((ListView) latest().findViewById(R.id.dg_list_items_actions), 8);
        assertEquals(Manifest.permission.CAMERA, shadowOf(handler).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(settings.contains(Share_Settings.s_recent_long_press));

        shadowOf(handler.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand with the screen's own request code.
        handler.onRequestPermissionsResult(Buttons_Handler.REQUEST_CAMERA_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("8", settings.getString(Share_Settings.s_recent_long_press, ""));
        assertEquals("Toggle Flashlight", MainActivityTest.text(handler, R.id.txt_long_press_action));

        // the answer reaches a screen recreated, say by rotation, while the prompt was up
        shadowOf(handler.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The pending pick must survive recreation: the double-tap slot is picked, the activity is
        // recreated, and the grant reaches the new instance, which stores "8" for double tap.
        ActivityController<Buttons_Handler> recreated = Robolectric.buildActivity(Buttons_Handler.class,
                new Intent(Host.app(), Buttons_Handler.class).putExtra("button_id", 2)).setup();
        recreated.get().findViewById(R.id.lay_double_tap).performClick();
        pick((ListView) latest().findViewById(R.id.dg_list_items_actions), 8);
        recreated.recreate();
        shadowOf(handler.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        recreated.get().onRequestPermissionsResult(Buttons_Handler.REQUEST_CAMERA_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("8", settings.getString(Share_Settings.s_recent_double_tap, ""));
        assertEquals("Toggle Flashlight", MainActivityTest.text(recreated.get(), R.id.txt_double_tap_action));
    }

    /**
     * Picks an action for the single-tap slot, accepts the explanation dialog, and returns the
     * system page it started.
     */
    private static Intent askThroughDialog(Buttons_Handler handler, int action) {
        handler.findViewById(R.id.lay_single_tap).performClick();
        pick((ListView) latest().findViewById(R.id.dg_list_items_actions), action);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void doNotDisturbAndWriteSettingsActionsAreStoredOnceGranted() {
        // Write settings are denied first, so actions 17 and 20 go through the grant page.
        Host.writeSettings(false);
        Buttons_Handler handler = open(3, true);

        Intent dnd = askThroughDialog(handler, 9);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, dnd.getAction());
        // A cancelled result while access is still off stores nothing; after the grant, the same
        // cancelled result stores "9". So the stored pick rests on the grant, not on the result
        // code.
        shadowOf(handler).receiveResult(dnd, Activity.RESULT_CANCELED, null);
        assertFalse(settings.contains(Share_Settings.s_volume_up_single_tap));
        Host.doNotDisturb();
        shadowOf(handler).receiveResult(dnd, Activity.RESULT_CANCELED, null);
        assertEquals("9", settings.getString(Share_Settings.s_volume_up_single_tap, ""));

        Intent brightness = askThroughDialog(handler, 17);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, brightness.getAction());
        // The page is opened for this package only.
        assertEquals("package:" + handler.getPackageName(), brightness.getDataString());
        Host.writeSettings(true);
        shadowOf(handler).receiveResult(brightness, Activity.RESULT_CANCELED, null);
        assertEquals("17", settings.getString(Share_Settings.s_volume_up_single_tap, ""));

        Host.writeSettings(false);
        Intent rotate = askThroughDialog(handler, 20);
        // Write settings are still denied here, yet an OK result stores action 20.
        shadowOf(handler).receiveResult(rotate, Activity.RESULT_OK, null);
        assertEquals("20", settings.getString(Share_Settings.s_volume_up_single_tap, ""));
        assertEquals("Toggle Portrait", MainActivityTest.text(handler, R.id.txt_single_tap_action));
    }

    @Test
    public void applicationsTabListsAppsByLabelAndStoresThePick() {
        // Labels differ in case ("Zeta", "alpha"), so the order check below must ignore case.
        // Other installed packages may be listed too, hence count >= 2.
        Host.install("org.example.zeta", "Zeta");
        Host.install("org.example.alpha", new SpannableString("alpha"));
        Buttons_Handler handler = open(5, true);
        handler.findViewById(R.id.lay_double_tap).performClick();
        ListView apps = tab(1, R.id.dg_list_items_apps);
        int count = apps.getAdapter().getCount();
        assertTrue(count >= 2);
        String previous = "";
        for (int row = 0; row < count; row++) {
            String label = ((TextView) apps.getAdapter().getView(row, null, apps).findViewById(R.id.d_item_root_heading)).getText().toString();
            assertTrue(previous.compareToIgnoreCase(label) <= 0);
            previous = label;
        }
        // Row 0 is "alpha". It is stored by package name with type d_type_app, and the slot shows
        // the label.
        pick(apps, 0);
        assertEquals("org.example.alpha", settings.getString(Share_Settings.s_headset_double_tap, ""));
        assertEquals(Share_Settings.d_type_app, settings.getInt(Share_Settings.s_headset_double_tap_type, -1));
        assertEquals("alpha", MainActivityTest.text(handler, R.id.txt_double_tap_action));
        // Once the package has an icon, reopening still shows the stored app's label.
        shadowOf(Host.app().getPackageManager()).setApplicationIcon("org.example.alpha", new ColorDrawable());
        assertEquals("alpha", MainActivityTest.text(open(5, false), R.id.txt_double_tap_action));
    }

    @Test
    public void shortcutsTabListsShortcutActivitiesAndStoresTheActivity() {
        // A fake activity that answers ACTION_CREATE_SHORTCUT; it is the only entry the shortcuts
        // tab lists.
        ResolveInfo shortcut = new ResolveInfo();
        shortcut.activityInfo = new android.content.pm.ActivityInfo();
        shortcut.activityInfo.packageName = "org.example.contacts";
        shortcut.activityInfo.name = "org.example.contacts.DirectDial";
        shortcut.activityInfo.nonLocalizedLabel = "Direct dial";
        shortcut.activityInfo.applicationInfo = Host.install("org.example.contacts", "Contacts");
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), shortcut);

        Buttons_Handler handler = open(0, true);
        handler.findViewById(R.id.lay_long_press).performClick();
        ListView shortcuts = tab(2, R.id.dg_list_items_shortcuts);
        assertEquals(1, shortcuts.getAdapter().getCount());
        pick(shortcuts, 0);
        // A shortcut stores its package under the slot key and its activity class under the
        // _app_activity key. The slot shows the activity's label, not the app's.
        assertEquals("org.example.contacts", settings.getString(Share_Settings.s_back_long_press, ""));
        assertEquals(Share_Settings.d_type_shortcut, settings.getInt(Share_Settings.s_back_long_press_type, -1));
        assertEquals("org.example.contacts.DirectDial", settings.getString(Share_Settings.s_back_long_press_app_activity, ""));
        assertEquals("Direct dial", MainActivityTest.text(handler, R.id.txt_long_press_action));
    }
}
