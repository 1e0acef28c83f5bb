package com.pelsarex.navigation.buttonmapper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Shows one control for each grant the app still misses after consent; each opens its system
 * page. Once all four are granted, MainActivity opens.
 */
public class PermisionScreen extends AppCompatActivity implements View.OnClickListener {

    Button b_write_settings, b_accessibility, b_dnd, b_battery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permision_screen);
        b_write_settings = findViewById(R.id.perm_write_settings);
        b_accessibility = findViewById(R.id.perm_accessibility);
        b_dnd = findViewById(R.id.perm_dnd);
        b_battery = findViewById(R.id.perm_battery);
        b_write_settings.setOnClickListener(this);
        b_accessibility.setOnClickListener(this);
        b_dnd.setOnClickListener(this);
        b_battery.setOnClickListener(this);
    }

    /**
     * Checks every grant again, since the user comes back here from each system page. Before API
     * 23 write settings, do-not-disturb and battery optimisation count as granted, as in
     * SplashScreen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean below_m = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        boolean write_settings = below_m || Settings.System.canWrite(this);
        boolean accessibility = SplashScreen.isAccessibilityServiceEnabled(this, SystemController.class);
        boolean dnd = below_m || ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
        boolean battery = below_m || ((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName());
        showGranted(b_write_settings, write_settings);
        showGranted(b_accessibility, accessibility);
        showGranted(b_dnd, dnd);
        showGranted(b_battery, battery);
        if (write_settings && accessibility && dnd && battery) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // a granted control stays on screen as done and can no longer be tapped
    private void showGranted(Button control, boolean granted) {
        control.setEnabled(!granted);
        if (granted && !control.getText().toString().endsWith(": done"))
            control.setText(control.getText() + ": done");
    }

    @Override
    public void onClick(View v) {
        Uri this_package = Uri.parse("package:" + getPackageName());
        switch (v.getId()) {
            case R.id.perm_write_settings:
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, this_package));
                break;
            case R.id.perm_accessibility:
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                break;
            case R.id.perm_dnd:
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                break;
            case R.id.perm_battery:
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, this_package));
                break;
        }
    }
}
