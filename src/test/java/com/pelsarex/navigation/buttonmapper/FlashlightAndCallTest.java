/*
 * Tests FL_Lollipop, FlashlightService and PhonecallReceiver by recording the "call_camera" codes
 * each one sends on the local broadcast that SystemController reads. The codes are 0 torch on, 1
 * torch off, 2 call started and 3 call ended. A receiver is registered before each test and
 * appends every code it hears. Reads go through heard(), which first runs the main looper so
 * pending broadcasts are delivered.
 */
package com.pelsarex.navigation.buttonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flashlight services and the call receiver, heard on the local broadcast SystemController reads. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightAndCallTest {

    /**
     * Codes in arrival order; -1 would mark a broadcast without the extra.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("call_camera", -1));
            }
        }, new IntentFilter("com.pelsarex.event.cameraphone.detector"));
    }

    private List<Integer> heard() {
        // LocalBroadcastManager delivers on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    /**
     * Registers a camera with Robolectric's CameraManager shadow, with or without a flash unit.
     */
    private static void addCamera(CameraManager manager, String id, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(manager).addCamera(id, characteristics);
    }

    @Test
    public void lollipopTorchTurnsOnAndOffOnEachFlashCameraAndOffWhenStopped() {
        CameraManager manager = (CameraManager) Host.app().getSystemService(Context.CAMERA_SERVICE);
        addCamera(manager, "0", true);
        // Camera "0" has a flash and "1" has none; the torch is checked on "0".
        addCamera(manager, "1", false);
        ServiceController<FL_Lollipop> torch = Robolectric.buildService(FL_Lollipop.class,
                new Intent().putExtra("checker", FL_Lollipop.ACTION_TURN_ON)).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getTorchMode("0"));
        assertEquals(Arrays.asList(0), heard());

        torch.withIntent(new Intent().putExtra("checker", FL_Lollipop.ACTION_TURN_OFF)).startCommand(0, 2);
        assertFalse(shadowOf(manager).getTorchMode("0"));
        // Turned on again, then a null-intent start turns it off. The codes run 0 on, 1 off, 0 on,
        // 1 on the null intent, and a final 1 from destroy even though the torch is already off.
        torch.withIntent(new Intent().putExtra("checker", FL_Lollipop.ACTION_TURN_ON)).startCommand(0, 3);
        // a sticky restart after the process was killed brings no intent
        torch.get().onStartCommand(null, 0, 4);
        assertFalse(shadowOf(manager).getTorchMode("0"));
        torch.destroy();
        assertFalse(shadowOf(manager).getTorchMode("0"));
        assertEquals(Arrays.asList(0, 1, 0, 1, 1), heard());
    }

    @Test
    public void olderFlashlightHoldsTheCameraInTorchModeUntilStopped() {
        ServiceController<FlashlightService> torch = Robolectric.buildService(FlashlightService.class,
                new Intent().putExtra("checker", FL_Lollipop.ACTION_TURN_ON)).create().startCommand(0, 1);
        // The test reads the held camera straight from the service's field.
        Camera camera = torch.get().camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(Arrays.asList(0), heard());
        torch.destroy();
        // Destroy releases the camera and adds code 1 after the earlier 0.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Arrays.asList(0, 1), heard());
    }

    private static void phone(String state) {
        // A new receiver for each state; the expected codes show that call state outlives a single
        // receiver instance.
        new PhonecallReceiver().onReceive(Host.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void phoneStatesBecomeCallStartedAndEndedBroadcasts() {
        // A first idle settles any state left by earlier tests, and its broadcasts are dropped.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        heard().clear();
        // incoming, answered, hung up
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // Ringing, answered, hung up: one 2 and one 3.
        assertEquals(Arrays.asList(2, 3), heard());
        // outgoing: its own broadcast is skipped, off-hook starts it
        new PhonecallReceiver().onReceive(Host.app(), new Intent("android.intent.action.NEW_OUTGOING_CALL"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // missed
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList(2, 3, 2, 3, 2, 3), heard());
    }
}
