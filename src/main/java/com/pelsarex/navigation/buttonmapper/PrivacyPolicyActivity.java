/*
 * Shows the bundled privacy policy page in a web view and stores the user's answer in the
 * "btnmaper_privacy_checker" preferences, which SplashScreen reads on each launch to pick its
 * route. Agreeing, from the Agree button or from the dialog shown after Disagree, stores true and
 * opens PermisionScreen. Choosing Skip in that dialog stores false and opens MainActivity. Back is
 * swallowed, so the screen closes only through one of these choices.
 */
package com.pelsarex.navigation.buttonmapper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // Only a toast is shown and the activity stays open, so the user must answer to leave.
        Toast.makeText(this,"Either Click Agree or Click Disagree",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        setupWebView(R.id.web_view);

        AppCompatButton appCompatButton = findViewById(R.id.agree);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set permission to shared preference
                SharedPreferences sharedPref = getSharedPreferences("btnmaper_privacy_checker", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("btnmaper_privacy_granted", true);
                // commit() writes synchronously, so the flag is saved before the next screen
                // starts and this one finishes.
                editor.commit();

                Intent intent = new Intent(PrivacyPolicyActivity.this, PermisionScreen.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from PermisionScreen
                // does not return here.
                finish();
            }
        });

        appCompatButton = findViewById(R.id.disagree);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("devlog_btn", "disagree");

                // creating alert
                AlertDialog.Builder
                        builder = new AlertDialog.Builder(PrivacyPolicyActivity.this, R.style.MaterialDialogs);
                // The dialog offers a second chance to accept before falling back to Skip.
                builder.setMessage(R.string.acesibility_disagree);

                builder.setPositiveButton("Accept Privacy Policy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // proceed to next screen
                        SharedPreferences sharedPref = getSharedPreferences("btnmaper_privacy_checker", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("btnmaper_privacy_granted", true);
                        editor.commit();
                        dialog.dismiss();
                        startActivity(new Intent(PrivacyPolicyActivity.this, PermisionScreen.class));
                        finish();

                    }
                });
                builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set permission to shared preference
                        SharedPreferences sharedPref = getSharedPreferences("btnmaper_privacy_checker", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Storing false keeps SplashScreen routing to this screen on later
                        // launches, because it checks privacyGranted before any other condition.
                        editor.putBoolean("btnmaper_privacy_granted", false);
                        editor.commit();
                        dialog.dismiss();
                        // Skip goes straight to MainActivity, without passing through
                        // PermisionScreen.
                        startActivity(new Intent(PrivacyPolicyActivity.this, MainActivity.class));
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // loading from local file
        String file_url = "file:///android_asset/privacy/privacy_policy.html";
        // An android_asset path is read from the app's own assets, so the policy shows without
        // network access.
        webView.loadUrl(file_url);
    }
}
