/*
 * Decides at launch which screen to open by checking five conditions: the stored privacy answer,
 * write-settings permission, Do Not Disturb policy access, whether the SystemController
 * accessibility service is enabled, and exemption from battery optimization. onCreate fills the
 * five flags and then calls proceedToNextScreen. That method opens MainActivity when all five
 * hold, PrivacyPolicyActivity when privacy was not granted, and PermisionScreen otherwise, then
 * finishes this activity. Two splash animations are loaded with listeners that each set their own
 * ended flag and call proceedToNextScreen only once the other animation has also ended.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    ImageView splashImageOne;
    ImageView splashImageTwo;
    Animation animationX, animationY;

    /**
     * Each flag is set by its own animation's listener, so the route is taken by whichever
     * animation ends last.
     */
    boolean xAnimationEnded = false,
            yAnimationEnded = false;

    public String logTag = "button_mapper";

    /**
     * All five default to false, and onCreate assigns each before proceedToNextScreen reads them.
     */
    boolean privacyGranted = false,
            accessibilityEnabled = false,
            writeSettingsAllowed = false,
            notificationPolicyGranted = false,
            batteryOptimizationIgnored = false;

    /**
     * Settings.System.canWrite exists only from API 23, so below that the method reports true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The secure setting holds flattened component names joined by colons, for example
     * "pkg/.A:pkg/.B". Each entry is unflattened and compared with the component built from the
     * context's package and the given class. A null setting means no services are enabled, and
     * entries that fail to parse come back null and are skipped.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }

    /**
     * The battery optimization query exists only from API 23, so below that the app counts as
     * exempt.
     */
    public boolean isBatteryOptimizationIgnored() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName());
        }
        return true;
    }

    // call this to load next screen
    public void proceedToNextScreen() {
        // The third condition is the negation of the first, so once privacy is granted any failed
        // check lands there. For example, privacy true and accessibility false opens
        // PermisionScreen.
        Intent intent = null;

        if (privacyGranted && writeSettingsAllowed && accessibilityEnabled && notificationPolicyGranted && batteryOptimizationIgnored) {
            intent = new Intent(this, MainActivity.class);
        } else if (!privacyGranted) {
            intent = new Intent(this, PrivacyPolicyActivity.class);
        } else if (!(privacyGranted && writeSettingsAllowed && accessibilityEnabled && notificationPolicyGranted && batteryOptimizationIgnored)) {
            intent = new Intent(this, PermisionScreen.class);
        }

        if (intent != null)
            startActivity(intent);
        // Finishing keeps the splash off the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only shows a toast, and the splash stays open while it routes.
        Toast.makeText(SplashScreen.this, "Loading App...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_intersoft);

        // find values to check what will be shown
        SharedPreferences sharedPref = getSharedPreferences("btnmaper_privacy_checker", MODE_PRIVATE);
        privacyGranted = sharedPref.getBoolean("btnmaper_privacy_granted", false);

        // Both checks exist only from API 23, so on older versions both conditions are treated as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canWriteSettings()) {
                writeSettingsAllowed = false;
            } else {
                writeSettingsAllowed = true;
            }


            // permission screen allow dnd
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This reports whether the app may change Do Not Disturb settings.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                notificationPolicyGranted = false;
            } else {
                notificationPolicyGranted = true;
            }

        } else {
            writeSettingsAllowed = true;
            notificationPolicyGranted = true;
        }

        if (isAccessibilityServiceEnabled(SplashScreen.this, SystemController.class)) {
            accessibilityEnabled = true;
        } else {
            accessibilityEnabled = false;
        }

        batteryOptimizationIgnored = isBatteryOptimizationIgnored();

        // The route is chosen here, as soon as all five flags are filled.
        proceedToNextScreen();

        splashImageOne = findViewById(R.id.splash_im1);
        splashImageTwo = findViewById(R.id.splash_im2);

        animationX = AnimationUtils.loadAnimation(this, R.anim.anim_x);
        animationY = AnimationUtils.loadAnimation(this, R.anim.anim_y);

        Animation.AnimationListener animationXListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is set before checking the other one. For example, if Y ends first,
                // xAnimationEnded is false and nothing happens. When X ends later, yAnimationEnded
                // is true and the route is taken.
                xAnimationEnded = true;

                if (yAnimationEnded)
                    proceedToNextScreen();
                Log.i(logTag, "X ended");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation.AnimationListener animationYListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This mirrors the X listener, so either ending order leads to exactly one
                // proceedToNextScreen call from the listeners.
                yAnimationEnded = true;

                if (xAnimationEnded)
                    proceedToNextScreen();
                Log.i(logTag, "Y ended");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        animationX.setAnimationListener(animationXListener);
        animationY.setAnimationListener(animationYListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
