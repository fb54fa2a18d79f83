package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

    // The launcher activity through create, start and resume, with AsyncTasks run at once; what
    // the engine is told from here on is kept.
    static ActivityController<MyRestaurantActivity> start() {
        clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(MyRestaurantActivity.class).setup();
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

    // A private field of the game's code, of owner (an object, or a class for a static field).
    static Object field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    // Copies a bundled asset to a path under the app's files folder, as a download puts it there.
    static void download(Context context, String asset, String path) throws Exception {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
