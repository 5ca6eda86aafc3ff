package com.bravonex.shaketounlock.recevice;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Because onReceive is overridden without calling super, the base class never dispatches its
 * per-event callbacks.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    // ALl broadcast actions are implemented by overriding onReceive(Context, Intent),
    // which is called to handle them:
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED) {
            intent.getAction();
        }

    }
}
