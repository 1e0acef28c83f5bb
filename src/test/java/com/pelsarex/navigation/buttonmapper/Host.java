/*
 * Static helpers that put the Robolectric device into the states the app's screens check: privacy
 * consent, write settings, accessibility, do-not-disturb access, battery optimization exemption,
 * and installed packages. allGrants sets all five grants at once, while tests needing one missing
 * grant call the single helpers. Everything goes through the running application and its shadowed
 * system services.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/** Sets the host device up through Robolectric's shadows: the grants the screens check and the installed apps. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the consent flag to the preference file the screens read; false sets a refusal rather
     * than clearing it.
     */
    static void consent(boolean granted) {
        app().getSharedPreferences("btnmaper_privacy_checker", Context.MODE_PRIVATE).edit()
                .putBoolean("btnmaper_privacy_granted", granted).commit();
    }

    static void writeSettings(boolean allowed) {
        // The write-settings grant is the app-op mode for this uid and package; MODE_ERRORED
        // stands for denied.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void accessibility() {
        // Another service comes first, joined by ":", so the check must find this one among
        // several entries.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.pkg/.Service:" + new ComponentName(app(), SystemController.class).flattenToString());
    }

    static void doNotDisturb() {
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    static void battery() {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
    }

    /** Installs a user app with the given label, plain or styled. */
    static ApplicationInfo install(String packageName, CharSequence label) {
        // The label is stored as nonLocalizedLabel, so a styled label stays as given. The
        // ApplicationInfo is returned so a test can attach it to a ResolveInfo.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label.toString();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /**
     * Consent plus every grant, enough for the screens to let the user through.
     */
    static void allGrants() {
        consent(true);
        writeSettings(true);
        accessibility();
        doNotDisturb();
        battery();
    }
}
