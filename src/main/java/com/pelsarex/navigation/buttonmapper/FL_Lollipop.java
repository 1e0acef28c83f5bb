/*
 * Runs as a started service that switches the torch of every camera reporting a flash unit on or
 * off. onStartCommand sets the torch_on field from the "checker" extra and calls toggleFlashLight,
 * which applies it through CameraManager. After each camera is set, a local broadcast reports the
 * new state. onDestroy forces the torch off the same way.
 */
package com.pelsarex.navigation.buttonmapper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class FL_Lollipop extends Service {

    /**
     * Values compared against the "checker" extra in onStartCommand; only ACTION_TURN_ON switches
     * the torch on.
     */
    public static final String ACTION_TURN_ON = "com.inso.buttonMapper.TURN_ON";
    public static final String ACTION_TURN_OFF = "com.inso.buttonMapper.TURN_OFF";

    /**
     * The state toggleFlashLight applies. It must be set before each call, since the method takes
     * no argument.
     */
    boolean torch_on = false;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so the toggleFlashLight call below turns every flash off when the service
        // stops.
        torch_on=false;
        toggleFlashLight();
    }
    @SuppressLint("NewApi")
    public void toggleFlashLight(){
        try {

            CameraManager cameraManager = (CameraManager)getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id: cameraManager.getCameraIdList()){
                if ((cameraManager.getCameraCharacteristics(id)).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)){
                    cameraManager.setTorchMode(id,torch_on);

                    sendMessage(torch_on);
                }

            }
        } catch (Exception ex){
            Toast.makeText(getApplicationContext(),"Cannot start FlashLight. ",Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "checker" extra must be present. Any value other than ACTION_TURN_ON counts as off,
        // and so does the null intent of a sticky restart; a missing extra throws.
        String state = intent == null ? null : (String)intent.getExtras().get("checker");
        if (ACTION_TURN_ON.equals(state)){
            torch_on=true;
            toggleFlashLight();
        } else {
            torch_on=false;
            toggleFlashLight();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends code 0 for on and 1 for off under the same local action PhonecallReceiver uses for its
     * codes 2 and 3, so a listener can tell the two sources apart by value.
     */
    private void sendMessage(boolean start) {
        Intent intent = new Intent("com.pelsarex.event.cameraphone.detector");

        if (start){
            intent.putExtra("call_camera", 0);
        }
        else {
            intent.putExtra("call_camera", 1);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
