/*
 * Locks the screen or first gets the rights to do so, with no screen of its own. If ShakeUpState
 * reports that admin rights are held, ScreenHandler turns the screen off and the activity finishes
 * straight away. Otherwise it opens the system's device-admin prompt for AdminReceiver and waits
 * for the answer in onActivityResult.
 */
package com.bravonex.shaketounlock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravonex.shaketounlock.funtion.ScreenHandler;
import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.recevice.AdminReceiver;

public class LockActivity extends Activity {
	
	/**
	 * Request code for the admin prompt; onActivityResult acts only on results that carry it.
	 */
	private final int REQUEST_LOCK = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ShakeUpState.getInstance(this).isLockScreenAdmin()){
			ScreenHandler.getInstance(this).turnOffScreen();
			this.finish();
		}else{
			activeAdminDevice();
		}
	}

	private void activeAdminDevice(){
		ComponentName mAdminComponentName;
		mAdminComponentName = new ComponentName(this, AdminReceiver.class);
		// The system prompt names AdminReceiver as the admin component and shows the explanation
		// text to the user.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponentName);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"Use administrator for application to can lock screen");
		startActivityForResult(intent, REQUEST_LOCK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A granted request locks the screen and closes; a refused one shows a message and closes.
		// Other request codes are ignored.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_LOCK){
				ScreenHandler.getInstance(this).turnOffScreen();
				this.finish();
			}
		}else{
			if(requestCode == REQUEST_LOCK){
				Toast.makeText(this, "Activate administrator not successfully.", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}
}
