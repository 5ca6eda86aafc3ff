/*
 * Tests SplashScreen. The GIF must load into the image view, and MainActivity must open with its
 * transition animations at 4 s but not at 3.9 s. Pressing back before then must open nothing, even
 * after 5 s.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void playsGifThenOpensMainAfterFourSeconds() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ImageView image = splash.findViewById(R.id.imageView);
        // Glide decodes off the main thread, so the loop polls up to 50 times at 100 ms (about 5
        // s), idling the looper each time so the posted result is applied.
        for (int i = 0; i < 50 && !(image.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof GifDrawable);

        // Nothing is opened after 3900 ms, and 100 ms more reaches 4000 ms, which fixes the delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.main_activity_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backBeforeFourSecondsOpensNothing() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        controller.get().onBackPressed();
        // The activity is torn down after back, and idling 5000 ms then runs anything still
        // queued, so a start left pending would show up.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
