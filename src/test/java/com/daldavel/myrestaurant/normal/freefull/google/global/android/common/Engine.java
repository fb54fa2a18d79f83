package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/** What the engine stand-in prints, and the game started as Android starts it. */
final class Engine {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
    }

    // The launcher activity through create, start and resume, with AsyncTasks run at once.
    static ActivityController<MyRestaurantActivity> start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<MyRestaurantActivity> controller = Robolectric.buildActivity(MyRestaurantActivity.class).setup();
        clear();
        return controller;
    }

    static synchronized void clear() {
        printed.reset();
    }

    static synchronized List<String> lines() {
        return Arrays.asList(printed.toString().split("\n"));
    }

    static boolean said(String line) {
        return lines().contains(line);
    }
}
