/*
 * Checks the content update and the web pictures against a local GameServer that serves files from
 * a temporary folder. Each test points the http.proxyPort property at the server, starts the game,
 * and compares what the engine was told with what ended up on disk.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.GameServer;

/** The content update and the web pictures, through the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CDNTest {
    /**
     * A fresh folder for each test becomes the server's file root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameServer server;
    private String proxyPort;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the server pick any free port.
        server = new GameServer(0, folder.getRoot());
        // setProperty returns the previous value; it is kept so stop can put it back.
        proxyPort = System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stop() {
        System.setProperty("http.proxyPort", proxyPort);
        server.stop();
    }

    @Test
    public void firstCheckUnpacksNewerContentThenFindsNoUpdate() throws Exception {
        // The zip sits under folder 2, which is the content version the server offers.
        File zip = folder.newFolder("pp", "restaurant", "2");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zip, "en.zip")))) {
            // The three entries are a normal item, one whose "../" would climb out of the content
            // folder, and a sprite.
            for (String name : new String[] { "item/chair/1.png", "../evil.png", "spr/3.png" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(Paths.get("src/main/assets/spr/0.png")));
            }
        }
        // Engine.start runs AsyncTasks inline, so the whole update has finished before get
        // returns.
        Context context = Engine.start().get();

        List<String> states = Engine.lines().stream().filter(line -> line.matches("native(CheckUpdate|Version).*")).collect(Collectors.toList());
        // Two checks run: the first passes through states 3, 4 and 5 and reports the version; the
        // second finds nothing newer and ends at 0.
        assertEquals(Arrays.asList("nativeCheckUpdate(3)", "nativeCheckUpdate(4)", "nativeCheckUpdate(5)", "nativeVersion(1.1.5)",
                "nativeCheckUpdate(3)", "nativeCheckUpdate(0)", "nativeVersion(1.1.5)"), states);
        assertTrue(Engine.lines().stream().anyMatch(line -> line.startsWith("nativeUpdateCount(")));
        // The saved version is 2, stored as a four-byte little-endian int and matching the zip's
        // folder.
        assertArrayEquals(new byte[] { 2, 0, 0, 0 }, Files.readAllBytes(new File(context.getFilesDir(), "cdn_en.dat").toPath()));
        assertTrue(new File(context.getFilesDir(), ".global_en/spr/3.png").exists());
        // The "../" entry must not be written outside the content folder.
        assertFalse(new File(context.getFilesDir(), "evil.png").exists());
        assertEquals(1, ShadowLog.getLogsForTag("FiksuTrackingManager").size());

        Engine.clear();
        // After the update, state 7 (item/chair/) finds 1.png in the downloaded folder.
        GLView.LoadResource(7, 1);
        assertEquals(Arrays.asList("nativePushData(1, bitmap 16x16, 7)"), Engine.lines());
    }

    @Test
    public void serverErrorReportsFailureAndKeepsTheSavedVersion() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cdn_en.dat");
        saved.getParentFile().mkdirs();
        // A saved version 1 is seeded before start. The server has nothing to offer, so the check
        // ends at 1 and the file must stay unchanged.
        Files.write(saved.toPath(), new byte[] { 1, 0, 0, 0 });
        Engine.start();
        assertEquals(Arrays.asList("nativeCheckUpdate(3)", "nativeCheckUpdate(1)"),
                Engine.lines().stream().filter(line -> line.startsWith("nativeCheckUpdate")).collect(Collectors.toList()));
        assertArrayEquals(new byte[] { 1, 0, 0, 0 }, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowLog.getLogsForTag("FiksuTrackingManager").isEmpty());
    }

    @Test
    public void emptySavedVersionReadsAsNone() throws Exception {
        Engine.start();
        // Written after start, so only the read below sees the empty file.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cdn_en.dat").toPath(), new byte[0]);
        Method saved = CDN.class.getDeclaredMethod("GetCdnVersion");
        saved.setAccessible(true);
        // The private reader runs on a daemon thread with a 10 s limit, so a hang fails the test
        // instead of blocking it.
        FutureTask<Object> read = new FutureTask<>(() -> saved.invoke(null));
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        assertEquals(0, read.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void webPicturesComeFromTheServerOrTheBundledPlaceholders() throws Exception {
        // User 7's icon lives under icon/0/, the folder getWebImage uses. User 8 has none, so the
        // 16x16 placeholder is pushed.
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), folder.newFolder("myres", "icon", "0").toPath().resolve("7.png"));
        Engine.start();
        Engine.clear();
        GLView.MakeHubIcon(7, 3);
        GLView.MakeHubIcon(8, 4);
        GLView.MakeMyPhoto(7, 2);
        GLView.MakeMyPhoto(8, 1);
        assertEquals(Arrays.asList("nativeMakeHubIcon(3, bitmap 48x48)", "nativeMakeHubIcon(4, bitmap 16x16)",
                "nativeMakeMyPhoto(bitmap 48x48, 2)", "nativeMakeMyPhoto(bitmap 16x16, 1)"), Engine.lines());
    }
}
