/*
 * Checks where SplashScreen sends the user: to the privacy consent screen until consent is stored,
 * then to PermisionScreen while any grant is missing, then to MainActivity. Consent is checked
 * before the grants. Both the splash and the consent screen finish once they pass the user on.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * getShortClassName begins with a dot for classes in the app's own package. Stripping the dot
     * leaves the bare class name to compare.
     */
    private static String opened() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    /** Starts the launcher as on a new install and prints the screen it opened (README). */
    @Test
    public void launch() {
        String screen = opened();
        System.out.println("SplashScreen opened " + screen);
        assertEquals("PrivacyPolicyActivity", screen);
    }

    @Test
    public void consentGivenButAGrantMissingOpensPermisionScreen() {
        Host.allGrants();
        // Replaces the enabled-services list with another app's service, so the accessibility
        // grant is the only one missing.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.pkg/.Service");
        assertEquals("PermisionScreen", opened());
    }

    @Test
    public void consentAndAllGrantsOpenMainActivity() {
        Host.allGrants();
        assertEquals("MainActivity", opened());
    }

    @Test
    public void missingConsentComesBeforeMissingGrants() {
        Host.allGrants();
        Host.consent(false);
        assertEquals("PrivacyPolicyActivity", opened());
        // All grants are in place, so the privacy screen opens purely because consent is false.
        assertTrue(SplashScreen.isAccessibilityServiceEnabled(Host.app(), SystemController.class));
    }

    @Test
    public void splashAndConsentLeaveTheBackStackOnceTheySendTheUserOn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        PrivacyPolicyActivity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        consent.findViewById(R.id.agree).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(consent.isFinishing());
    }
}
