/*
 * Tracks whether a call is ringing or in progress from phone state broadcasts and exposes the
 * result through Companion.isOngoingCall. The state lives in static fields, so every receiver
 * instance in the process shares it, and it reads false until the first broadcast arrives.
 */
package com.bravonex.shaketounlock.recevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public final class CallStateReceiver extends BroadcastReceiver {
    private static String lastState = "";
    private static boolean isOngoingCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            Bundle extras = intent.getExtras();
            String callState = extras.getString("state");
            // lastState starts empty, so the first non-null state is always handled; a repeat of
            // the last state is skipped, and any state other than idle, off-hook or ringing
            // changes nothing.
            if (callState != null && !callState.equals(lastState)) {
                lastState = callState;
                if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    isOngoingCall = false;
                } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    isOngoingCall = true;
                }

            }
        }
    }

    public static final class Companion {
        public static final boolean isOngoingCall() {
            return CallStateReceiver.isOngoingCall;
        }

        private final void setOngoingCall(boolean ongoingCall) {
            CallStateReceiver.isOngoingCall = ongoingCall;
        }

        private Companion() {
        }
    }
}
