/*
 * Turns phone-state broadcasts into call start and end events, sent as local broadcasts. onReceive
 * maps the state string to a TelephonyManager constant, and onCallStateChanged compares it with
 * the last state seen to decide which event to fire. Every start sends code 2 and every end or
 * missed call sends code 3. The last state and the incoming flag are static, so they persist
 * between broadcasts that arrive at separate receiver instances in one process.
 */
package com.pelsarex.navigation.buttonmapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

public class PhonecallReceiver extends BroadcastReceiver {

    /**
     * Starts as idle, so a first IDLE broadcast is ignored as a duplicate.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;

    @Override
    public void onReceive(Context context, Intent intent) {


        // Outgoing-call broadcasts are skipped; an outgoing call is detected later by its OFFHOOK
        // state change.
        if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // An unknown state string counts as idle.
            int state = TelephonyManager.CALL_STATE_IDLE;
            if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }


            onCallStateChanged(context, state);
        }
    }

    /**
     * Code 2 marks a call starting and 3 a call ending, under the same action FL_Lollipop uses for
     * its codes 0 and 1.
     */
    private void sendMessage(boolean start, Context ct) {
        Intent intent = new Intent("com.pelsarex.event.cameraphone.detector");

        if (start){
            intent.putExtra("call_camera", 2);
        }
        else {
            intent.putExtra("call_camera", 3);
        }

        LocalBroadcastManager.getInstance(ct).sendBroadcast(intent);
    }


    protected void onIncomingCallStarted(Context ctx)
    {
        sendMessage(true , ctx);
    }

    protected void onOutgoingCallStarted(Context ctx)
    {
        sendMessage(true , ctx);
    }
    protected void onIncomingCallEnded(Context ctx)
    {
        sendMessage(false , ctx);
    }

    protected void onOutgoingCallEnded(Context ctx)
    {
        sendMessage(false , ctx);
    }
    /**
     * Sends the same code as a normal end, so listeners cannot tell a missed call from an ended
     * one.
     */
    protected void onMissedCall(Context ctx)
    {
        sendMessage(false , ctx);
    }



    /**
     * Traces: RINGING, OFFHOOK, IDLE sends 2, nothing, then 3 as an incoming end. RINGING, IDLE
     * sends 2 then 3 as missed. IDLE, OFFHOOK, IDLE sends 2 then 3 as an outgoing end.
     */
    public void onCallStateChanged(Context context, int state) {
        // A repeated state fires nothing and leaves lastState as it is.
        if(lastState == state){
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                onIncomingCallStarted(context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK right after RINGING means an answered call, which already sent its start
                // at ringing, so nothing is sent.
                if(lastState != TelephonyManager.CALL_STATE_RINGING)
                {
                    isIncoming = false;
                    onOutgoingCallStarted(context);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Checked before isIncoming because a missed call also has isIncoming set from the
                // ringing step.
                if(lastState == TelephonyManager.CALL_STATE_RINGING)
                {
                    onMissedCall(context);
                }
                else if(isIncoming)
                {
                    onIncomingCallEnded(context);
                }
                else
                {
                    onOutgoingCallEnded(context);
                }
                break;
        }
        // Updated after the switch because each branch compares against the previous state.
        lastState = state;
    }
}
