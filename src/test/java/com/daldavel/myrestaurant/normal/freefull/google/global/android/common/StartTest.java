/*
 * Checks that launching MyRestaurantActivity through Engine fills the static mGLView and
 * GLView.mActivity, picks country en and language 1, and that surface, frame, pause and resume
 * callbacks each reach the engine as recorded native calls.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheEngineAndAFrameReachesIt() {
        MyRestaurantActivity activity = Engine.start().get();
        assertSame(activity.findViewById(R.id.glView), MyRestaurantActivity.mGLView);
        assertSame(activity, GLView.mActivity);
        assertEquals("en", MyRestaurantActivity.m_sCountry);
        assertEquals(1, activity.m_nLanguage);

        // Called by hand with null GL objects because no GL thread runs here; 800 by 480 must
        // arrive as nativeChanged(800, 480).
        MyRestaurantActivity.mGLView.onSurfaceCreated(null, null);
        MyRestaurantActivity.mGLView.onSurfaceChanged(null, 800, 480);
        MyRestaurantActivity.mGLView.onDrawFrame(null);
        assertTrue(Engine.said("nativeCreated()"));
        assertTrue(Engine.said("nativeChanged(800, 480)"));
        assertTrue(Engine.lines().stream().anyMatch(line -> line.startsWith("nativeDrawFrame(")));
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        // start returns the controller, so pause and resume can be driven after launch.
        ActivityController<MyRestaurantActivity> controller = Engine.start();
        controller.pause();
        assertTrue(Engine.said("nativePause()"));
        controller.resume();
        assertTrue(Engine.said("nativeResume()"));
    }
}
