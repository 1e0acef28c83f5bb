/*
 * Checks PermisionScreen, which offers one control per missing grant and rechecks the grants each
 * time it resumes. With consent given and write-settings refused, each control starts its system
 * settings page; the write-settings and battery-optimisation intents carry a package: URI for this
 * app. After some grants, a resume disables their controls while the screen stays open. Once every
 * grant is present, the next resume starts MainActivity and finishes the screen.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermisionScreenTest {

    /**
     * Clicks the control and returns the intent it started, or null if none was started.
     */
    private static Intent tap(PermisionScreen screen, int control) {
        screen.findViewById(control).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachMissingGrantOpensItsPageAndAllGrantedOpensMain() {
        Host.consent(true);
        Host.writeSettings(false);
        ActivityController<PermisionScreen> controller = Robolectric.buildActivity(PermisionScreen.class).setup();
        PermisionScreen screen = controller.get();
        String this_package = "package:" + screen.getPackageName();

        Intent write = tap(screen, R.id.perm_write_settings);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        assertEquals(this_package, write.getDataString());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap(screen, R.id.perm_accessibility).getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, tap(screen, R.id.perm_dnd).getAction());
        Intent battery = tap(screen, R.id.perm_battery);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(this_package, battery.getDataString());

        // coming back with some grants: those show as done, the screen stays
        Host.accessibility();
        Host.battery();
        // The pause and resume is what triggers the recheck. The granted accessibility control
        // becomes disabled, while write settings, still refused, stays enabled.
        controller.pause().resume();
        assertFalse(screen.findViewById(R.id.perm_accessibility).isEnabled());
        assertTrue(screen.findViewById(R.id.perm_write_settings).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Granting the last two leaves no grant missing, so the next resume moves on to
        // MainActivity.
        Host.writeSettings(true);
        Host.doNotDisturb();
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
