/*
 * Splash screen: plays an animated GIF through Glide, starts AdsCompat loading its data, and after
 * four seconds opens MainActivity with a custom transition and finishes. The delayed step is a
 * Runnable kept in a field so that onDestroy can cancel it.
 */
package com.bravonex.shaketounlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kzads.com.ads.AdsCompat;

public class SplashScreen extends Activity {
	Handler mHandler;
	Runnable r;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spash_screen);
		ImageView im = findViewById(R.id.imageView);
		Glide.with(this).asGif().load(R.drawable.shake).into(im);
		AdsCompat.getInstance(this).loadData();
		mHandler = new Handler();

		r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this,MainActivity.class);
                startActivity(intent);
                SplashScreen.this.overridePendingTransition(R.anim.in,R.anim.main_activity_out);
                finish();
            }
        };
		// 4000 ms delay before MainActivity opens.
		mHandler.postDelayed(r, 4000);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable stops MainActivity from opening after the splash has
        // already been destroyed, for example when the user leaves early.
        if(mHandler != null && r != null){
            mHandler.removeCallbacks(r);
        }
    }
}
