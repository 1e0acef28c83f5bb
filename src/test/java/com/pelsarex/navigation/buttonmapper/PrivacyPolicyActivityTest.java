/*
 * Exercises the consent screen, which loads a bundled policy page into a WebView, stores the
 * user's answer under btnmaper_privacy_granted and then routes on. Agree, or accept after
 * disagree, stores true and opens PermisionScreen. Skip after disagree stores false and opens
 * MainActivity. Back is blocked with a toast until the user answers.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    /**
     * Reads the raw stored value, so null means no answer has been written yet; that is different
     * from an explicit false.
     */
    private static Boolean stored() {
        return (Boolean) Host.app().getSharedPreferences("btnmaper_privacy_checker", Context.MODE_PRIVATE)
                .getAll().get("btnmaper_privacy_granted");
    }

    /**
     * Returns the class name of the activity just started.
     */
    private static String nextScreen(PrivacyPolicyActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheLocalPolicyAndAgreeStoresConsent() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/privacy/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // A positive first read shows the asset is packaged and not empty.
        InputStream asset = activity.getAssets().open("privacy/privacy_policy.html");
        assertTrue(asset.read() > 0);
        assertTrue(shadowOf(page).getWebViewClient() instanceof MyBrowser);

        // Agree stores consent immediately, with no confirmation dialog, and opens PermisionScreen
        // next.
        activity.findViewById(R.id.agree).performClick();
        assertEquals(Boolean.TRUE, stored());
        assertEquals(PermisionScreen.class.getName(), nextScreen(activity));
    }

    /**
     * Disagree only opens a dialog and stores nothing yet. The chosen button then decides the
     * stored answer, and the activity finishes either way.
     */
    private static PrivacyPolicyActivity answerDisagree(int button) {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        activity.findViewById(R.id.disagree).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(stored());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void disagreeThenAcceptStoresConsent() {
        PrivacyPolicyActivity activity = answerDisagree(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, stored());
        assertEquals(PermisionScreen.class.getName(), nextScreen(activity));
    }

    @Test
    public void disagreeThenSkipStoresRefusalAndOpensMain() {
        PrivacyPolicyActivity activity = answerDisagree(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, stored());
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void backOnlyShowsAToast() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        activity.onBackPressed();
        // Back neither finishes the activity nor starts another one.
        assertFalse(activity.isFinishing());
        assertEquals("Either Click Agree or Click Disagree", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
