package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric as Android would (the README's start command): the launcher
 * activity through create, start and resume, then what the GL thread does: the surface is
 * created and sized and frames are drawn at the timer's pace. The engine stand-in prints each
 * call that reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws InterruptedException {
        Engine.start();
        GLView view = MyRestaurantActivity.mGLView;
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        for (int frame = 0; frame < 5; frame++) {
            Thread.sleep(33);
            view.onDrawFrame(null);
        }
    }
}
