package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Starts the game under Robolectric as Android would (the README's start command): the launcher
 * activity through create, start and resume, then what the GL thread does: the surface is
 * created and sized and frames are drawn at the timer's pace. The engine stand-in prints each
 * call that reaches it; the content downloaded at start is listed last.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        MyRestaurantActivity activity = Engine.start().get();
        GLView view = MyRestaurantActivity.mGLView;
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        for (int frame = 0; frame < 5; frame++) {
            Thread.sleep(33);
            view.onDrawFrame(null);
        }
        File content = new File(activity.getFilesDir(), ".global_" + MyRestaurantActivity.m_sCountry);
        if (content.exists()) {
            try (Stream<Path> files = Files.walk(content.toPath())) {
                files.filter(Files::isRegularFile).forEach(file -> System.out.println("downloaded content: " + file));
            }
        }
    }
}
