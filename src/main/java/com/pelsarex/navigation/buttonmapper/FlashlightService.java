/*
 * Runs the flashlight on devices below Lollipop by holding the camera with its torch on for as
 * long as the service lives. A start whose "checker" extra equals FL_Lollipop.ACTION_TURN_ON opens
 * the default camera, sets torch mode, starts the preview and broadcasts code 0. onDestroy undoes
 * these steps in reverse order and broadcasts code 1. The camera field is the only state, and it
 * ties these two calls together.
 */
package com.pelsarex.navigation.buttonmapper;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

/**
 * Flashlight below Lollipop: holds the camera with its torch on while the service runs, and turns
 * it off and releases it when the service is stopped.
 */
public class FlashlightService extends Service {

    /**
     * Non-null only while the torch is held; it blocks a second open and tells onDestroy there is
     * something to release.
     */
    Camera camera;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, another checker value, or a start while the torch is already on does
        // nothing here.
        if (camera == null && intent != null && FL_Lollipop.ACTION_TURN_ON.equals(intent.getStringExtra("checker"))) {
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                sendMessage(true);
            } catch (Exception ex) {
                // On failure no broadcast is sent, so listeners keep seeing the torch as off.
                Toast.makeText(getApplicationContext(), "Cannot start FlashLight. ", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying a service that never opened the camera sends nothing.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            // Cleared so a later start on the same instance can open the camera again.
            camera = null;
            sendMessage(false);
        }
    }

    private void sendMessage(boolean start) {
        Intent intent = new Intent("com.pelsarex.event.cameraphone.detector");
        // Same codes as FL_Lollipop: 0 the torch is on, 1 it is off.
        intent.putExtra("call_camera", start ? 0 : 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only driven by start and stop.
        return null;
    }
}
