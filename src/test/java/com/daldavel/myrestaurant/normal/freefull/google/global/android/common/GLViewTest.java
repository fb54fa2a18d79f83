/*
 * Starts the game under Robolectric and calls GLView's static entry points directly, as the engine
 * would. Each test then compares the native calls printed by the engine, in order, against what it
 * expects. setup clears the printed lines after startup, so only the calls a test triggers are
 * compared. Private static state such as the sound pool, the media player and the paint is read
 * through Engine.field. Downloads are simulated by copying bundled assets into the .global_en
 * folder.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What GLView serves the engine, from the started game. */
@RunWith(RobolectricTestRunner.class)
public class GLViewTest {
    private ActivityController<MyRestaurantActivity> controller;
    private MyRestaurantActivity activity;
    private GLView view;

    @Before
    public void start() {
        controller = Engine.start();
        activity = controller.get();
        view = MyRestaurantActivity.mGLView;
        // Startup output is dropped so the assertions see only this test's calls.
        Engine.clear();
    }

    @Test
    public void imagesLoadFromAssetsAndDownloadedFiles() throws Exception {
        Engine.download(activity, "spr/0.png", ".global_en/item/chair/4.png");
        // door_bg matches no folder in the table, so this file is never looked up.
        Engine.download(activity, "spr/0.png", ".global_en/item/door_bg/5.png");
        GLView.LoadResource(0, 23);
        GLView.LoadResource(7, 4);
        GLView.LoadResource(998, 5);
        // Nothing was downloaded for state 8, picture 9, so the expected list has no entry for it.
        GLView.LoadResource(8, 9);
        assertEquals(Arrays.asList("nativePushData(23, bitmap 16x16, 0)", "nativePushData(4, bitmap 16x16, 7)",
                "nativePushData(5, bitmap 16x16, 998)"), Engine.lines());
    }

    @Test
    public void spriteAndCostumeImagesLoad() throws Exception {
        Engine.download(activity, "spr/0.png", ".global_en/spr/3.png");
        GLView.LoadResourceSprite(3, 0);
        GLView.LoadResourceSpriteGlobal(4, 3);
        GLView.LoadResourceCostume(0, 0, 0);
        assertEquals(Arrays.asList("nativePushData(0, bitmap 16x16, 3)", "nativePushData(3, bitmap 16x16, 4)",
                "nativePushCostumeData(0, 0, bitmap 16x16)"), Engine.lines());
    }

    @Test
    public void unloadsRunOnTheNextFrameNewestFirst() {
        // Unloads are only queued here; the next frame runs them newest first.
        GLView.UnLoadResource(5);
        GLView.UnLoadResource(9);
        assertFalse(Engine.said("nativeUnLoadState(5)"));
        view.onDrawFrame(null);
        List<String> lines = Engine.lines();
        // The frame's first printed line is skipped; only the two unloads are compared.
        assertEquals(Arrays.asList("nativeUnLoadState(9)", "nativeUnLoadState(5)"), lines.subList(1, 3));
    }

    @Test
    public void spriteTablesLoadOneAFrameAfterTheDelayFrameAndTouchesWait() {
        GLView.LoadSprite(0);
        GLView.LoadSprite(1);
        // The first frame only reports two tables pending, and the touch sent after it is not
        // forwarded while loading. Each later frame loads one table, newest first, until
        // nativeLoadingEnd; then normal drawing resumes.
        view.onDrawFrame(null);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onDrawFrame(null);
        view.onDrawFrame(null);
        view.onDrawFrame(null);
        List<String> lines = Engine.lines();
        assertEquals(Arrays.asList("nativeLoading(2)", "nativeLoading(2)", "nativeSprData(byte[40], 1)",
                "nativeLoading(1)", "nativeSprData(byte[55], 0)", "nativeLoadingEnd()"), lines.subList(0, 6));
        assertTrue(lines.get(6).startsWith("nativeDrawFrame("));
    }

    @Test
    public void globalSpriteTableLoadsFromDownloadsOrNull() throws Exception {
        Engine.download(activity, "spr/1.dat", ".global_en/spr/3.dat");
        GLView.LoadGlobalSprite(3);
        // No download exists for 4, so null is sent in place of data.
        GLView.LoadGlobalSprite(4);
        assertEquals(Arrays.asList("nativeSprGlobalData(byte[40], 3)", "nativeSprGlobalData(null, 4)"), Engine.lines());
    }

    @Test
    public void costumeTableIsReadAtConstruction() throws Exception {
        // Building a view reads the costume table again; the 12 bytes become the three rows
        // checked below.
        new GLView(activity, null);
        assertEquals(Arrays.asList("nativeMakeCostumeData(byte[12], 12)"), Engine.lines());
        int[][] rows = (int[][]) Engine.field(GLView.class, "arrSprCostume");
        assertArrayEquals(new int[][] { { 0, 0 }, { 1, 2 }, { 3, 1 } }, rows);
    }

    @Test
    public void imagePackIsUnpackedToExternalStorage() {
        File global = new File(Environment.getExternalStorageDirectory(), "global");
        // Deleting 0.png shows that InitResource writes it again. Exactly the files 0 and 1 must
        // exist afterwards, each 8 pixels wide.
        new File(global, "0.png").delete();
        view.InitResource();
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(global, i + ".png").getPath());
            assertEquals(8, bitmap.getWidth());
        }
        assertFalse(new File(global, "2.png").exists());
    }

    @Test
    public void fontsAreDrawnPlainAndOutlined() {
        GLView.MakeFont(1, "Hi", 20, 0xFF8800);
        GLView.MakeFont(2, "Hello, chef", 20, 0xFF8800);
        GLView.MakeFont(3, "Hello, chef", 40, 0);
        // According to the assertion message, size 140 is outlined text measured as size 40, so it
        // must match the third bitmap exactly.
        GLView.MakeFont(4, "Hello, chef", 140, 100);
        List<String> lines = Engine.lines();
        int[][] sizes = new int[4][];
        for (int i = 0; i < 4; i++) {
            Matcher m = Pattern.compile("nativeMakeFont\\(" + (i + 1) + ", bitmap (\\d+)x(\\d+)\\)").matcher(lines.get(i));
            assertTrue(lines.get(i), m.matches());
            sizes[i] = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        assertTrue("longer text, wider bitmap", sizes[1][0] > sizes[0][0]);
        assertTrue("bigger size, taller bitmap", sizes[2][1] > sizes[1][1]);
        assertArrayEquals("outlined 140 is measured at 40", sizes[2], sizes[3]);
    }

    @Test
    public void plainTextAfterOutlinedTextIsFilled() throws Exception {
        GLView.MakeFont(1, "Hi", 118, 0);
        // The Paint is shared, so plain text drawn after outlined text must set the style back to
        // FILL.
        GLView.MakeFont(2, "Hi", 18, 0);
        assertEquals(Paint.Style.FILL, ((Paint) Engine.field(GLView.class, "mPaint")).getStyle());
    }

    @Test
    public void soundsPlayTheNamedClip() throws Exception {
        // Language 0 lets voices play. With 1, the manager voice below is skipped.
        activity.m_nLanguage = 0;
        GLView.PlaySound(3, 10);
        GLView.PlayManagerSound(5, 10, 3);
        GLView.PlayGuestSound(2, 10, 1, 1);
        ShadowSoundPool pool = Shadow.extract(Engine.field(GLView.class, "mSoundPool"));
        assertTrue(pool.wasResourcePlayed(R.raw.level));
        assertTrue(pool.wasResourcePlayed(R.raw.vo_cf_06));
        assertTrue(pool.wasResourcePlayed(R.raw.vo_cus_fb03));

        activity.m_nLanguage = 1;
        GLView.PlayManagerSound(6, 10, 3);
        assertFalse(pool.wasResourcePlayed(R.raw.vo_cf_07));
    }

    @Test
    public void soundsPlayAtTheGivenVolume() throws Exception {
        activity.m_nLanguage = 0;
        // Volume 5 becomes 0.5 for the sound pool and the music alike, i.e. volume / 10.
        GLView.PlayManagerSound(5, 5, 3);
        GLView.PlayGuestSound(2, 5, 1, 1);
        GLView.PlayMusic("title", 5, 1);
        ShadowSoundPool pool = Shadow.extract(Engine.field(GLView.class, "mSoundPool"));
        assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.vo_cf_06).get(0).leftVolume, 0.001f);
        assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.vo_cus_fb03).get(0).leftVolume, 0.001f);
        ShadowMediaPlayer music = Shadow.extract(Engine.field(GLView.class, "mMediaPlayer"));
        assertEquals(0.5f, music.getLeftVolume(), 0.001f);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void managerVoicesLoadAndUnloadByBlock() throws Exception {
        activity.m_nLanguage = 0;
        Map<String, Integer> loaded = (Map<String, Integer>) Engine.field(GLView.class, "mSoundPoolMap");
        // Manager 3 loads the vo_cf block. Unloading it removes only that block; vo_mf, loaded
        // earlier, stays.
        GLView.LoadManagerSound(3);
        assertTrue(loaded.containsKey("vo_cf_01") && loaded.containsKey("vo_cf_22"));
        GLView.UnLoadManagerSound(3);
        assertFalse(loaded.containsKey("vo_cf_01") || loaded.containsKey("vo_cf_22"));
        assertTrue(loaded.containsKey("vo_mf_01"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unknownManagerUnloadsTheBlockItsLoadTook() throws Exception {
        activity.m_nLanguage = 0;
        Map<String, Integer> loaded = (Map<String, Integer>) Engine.field(GLView.class, "mSoundPoolMap");
        // An unknown manager 9 loads the vo_mm block, and unloading 9 removes that same block
        // while vo_mf stays.
        GLView.LoadManagerSound(9);
        assertTrue(loaded.containsKey("vo_mm_22"));
        GLView.UnLoadManagerSound(9);
        assertFalse(loaded.containsKey("vo_mm_01") || loaded.containsKey("vo_mm_22"));
        assertTrue(loaded.containsKey("vo_mf_01") && loaded.containsKey("vo_mf_09"));
    }

    @Test
    public void musicPlaysStopsAndIsSilentWhilePaused() throws Exception {
        GLView.PlayMusic("title", 10, 1);
        MediaPlayer player = (MediaPlayer) Engine.field(GLView.class, "mMediaPlayer");
        assertTrue(player.isLooping());
        assertEquals(R.raw.title, ((ShadowMediaPlayer) Shadow.extract(player)).getSourceResId());
        // Stopping releases the player and sets the field to null.
        GLView.StopMusic();
        assertNull(Engine.field(GLView.class, "mMediaPlayer"));

        GLView.PlayMusic("main_basic", 10, 1);
        // Pausing the activity drops the player too. While paused, both music and sounds are
        // ignored.
        controller.pause();
        assertNull(Engine.field(GLView.class, "mMediaPlayer"));
        GLView.PlayMusic("main_basic", 10, 1);
        GLView.PlaySound(0, 10);
        assertNull(Engine.field(GLView.class, "mMediaPlayer"));
        ShadowSoundPool pool = Shadow.extract(Engine.field(GLView.class, "mSoundPool"));
        assertFalse(pool.wasResourcePlayed(R.raw.button));
    }

    @Test
    public void touchesPinchAndBackKeyReachTheEngine() {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // Fingers at (100, 50) and (300, 150) give the midpoint (200, 100) and the
        // first-minus-second offsets (-200, -100). The last number is the action, here 5 for a
        // pointer going down.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Moving the first finger to x 120 gives the midpoint 210 and the offset -180, with action
        // 2.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 120));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        // A single-finger move after the up reaches the engine as nothing, so the expected list
        // has no line for it.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("nativeTouch(10, 20, 0, 0, 0)", "nativeTouch(200, 100, -200, -100, 5)",
                "nativeTouch(210, 100, -180, -100, 2)", "nativeTouch(10, 20, 0, 0, 1)", "nativeExitPopup()"), Engine.lines());
    }

    // Two pointers, at (x0, 50) and (300, 150).
    private static MotionEvent twoFingers(int action, int x0) {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // The two pointers need different ids, 0 and 1, to be seen as two fingers.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[0].y = 50;
        coords[1].x = 300;
        coords[1].y = 150;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void toastShowsTheText() {
        GLView.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstFrameGetsAboutOneIntervalAndATickRunningAtStopEnds() throws Exception {
        // A second activity that is only created, not resumed, so its view has no timer yet.
        Robolectric.buildActivity(MyRestaurantActivity.class).create();
        GLView fresh = MyRestaurantActivity.mGLView;
        fresh.SetTimer(1000);
        long passed = 0;
        // Polls for up to 5 s until a tick has recorded the time passed.
        for (long deadline = System.currentTimeMillis() + 5000; passed == 0 && System.currentTimeMillis() < deadline; Thread.sleep(1)) {
            passed = (Long) Engine.field(fresh, "m_lPassed");
        }
        TimerTask tick = (TimerTask) Engine.field(fresh, "mTimerTask");
        fresh.StopTimer();
        Engine.clear();
        fresh.onDrawFrame(null);
        // The first frame's number must be within 100 of the 1000 ms interval.
        int frame = Integer.parseInt(Engine.lines().get(0).replaceAll("\\D", ""));
        assertTrue("first frame passed " + frame, frame >= 900 && frame <= 1100);
        // Running a tick that was captured before StopTimer must not throw.
        tick.run();
    }
}
