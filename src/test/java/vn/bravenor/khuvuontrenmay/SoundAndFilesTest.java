/*
 * Checks the sound and file helpers in Util under Robolectric. Each test starts MainActivity
 * through Launcher and first registers every media source the shadow player may open. It then
 * loads, plays and frees sounds through Util and inspects the players kept in Util.s_aPlayer.
 * Index 0 of that array holds the music player, and sound effect slot n lives at index n + 1, so
 * slot 0 is read at 1 and slot 5 at 6. Raw resource reads and the SD card merge are checked
 * against the small part files named in the class comment. The After step deletes the two files
 * the tests write, so one test never sees another's output.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.Launcher;

/** Raw files in src/test/res/raw: part.bin "abcd", part_1.bin "efgh", part_2.bin "ij"; song, beep, bell.ogg. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndFilesTest {
    /**
     * Folder the tests treat as the game's SD card directory; Util.Init must create it with an
     * avatar subfolder and a .nomedia file.
     */
    private static final String DIR = "/sdcard/vng/sgmb/";
    /**
     * Written only by the music test, to show that LoadMusic picks a card file over the raw
     * resource once the file exists.
     */
    private final File sdSong = new File(DIR + "sdsong.ogg");
    /**
     * Output of MergeFileToSDCard for the part files; it is deleted after every test, so the first
     * CheckFileOnSDCard in filesOnTheSdCard finds nothing.
     */
    private final File merged = new File(DIR + "part.bin");
    private ActivityController<MainActivity> app;

    @Before
    public void start() {
        app = Launcher.start();
        // All raw names and the card path are registered before any load, because the shadow
        // player fails on a source it was not told of.
        for (String name : new String[] {"song", "beep", "bell"}) media(raw(name));
        media(DataSource.toDataSource(sdSong.getPath()));
    }

    @After
    public void clean() {
        sdSong.delete();
        merged.delete();
    }

    private static DataSource raw(String name) {
        String pkg = MainActivity.s_Context.getPackageName();
        // Builds the same resource URI that MediaPlayer.create opens, with the numeric id looked
        // up by name, so DataSource equality compares against what Util really opened.
        return DataSource.toDataSource("android.resource://" + pkg + "/" + MainActivity.s_Resources.getIdentifier(name, "raw", pkg));
    }

    /** The media player shadow plays only sources it was told of: MediaPlayer.create(context, id) takes android.resource://pkg/id. */
    private static void media(DataSource source) {
        // Each clip gets a 1000 ms duration and no preparation delay, so a test can advance 400 ms
        // and still be mid-clip.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static MediaPlayer player(int slot) {
        // Slot n of the Util API maps to index n + 1 here, and index 0 is the music player.
        return Util.s_aPlayer[slot];
    }

    private static DataSource source(int slot) {
        return shadowOf(player(slot)).getDataSource();
    }

    @Test
    public void musicLoadsPlaysStopsAndResumesWithTheActivity() throws Exception {
        Util.LoadMusic("song.ogg");
        assertEquals(raw("song"), source(0));
        // The argument is a loop flag: 1 starts a looping play, and the 0 below gives a single
        // pass.
        Util.PlayCurrentMusic(1);
        assertTrue(player(0).isPlaying() && player(0).isLooping());
        // Pausing the activity must pause the music, and resuming must restart it with looping
        // kept.
        app.pause();
        assertFalse(player(0).isPlaying());
        app.resume();
        assertTrue(player(0).isPlaying() && player(0).isLooping());

        Util.StopCurrentMusic();
        assertFalse(player(0).isPlaying());
        Util.PlayCurrentMusic(0);
        assertTrue(player(0).isPlaying() && !player(0).isLooping());
        Util.PauseMusic();
        assertFalse(player(0).isPlaying());
        Util.ResumeMusic();
        assertTrue(player(0).isPlaying() && !player(0).isLooping());

        Util.StopCurrentMusic();
        // After an explicit stop, a pause and resume of the activity must not restart music, so
        // resume only restarts what was playing.
        app.pause().resume();
        assertFalse(player(0).isPlaying());

        // One byte is enough, because the shadow player never decodes the file; its existence
        // alone makes LoadMusic choose the card path.
        Files.write(sdSong.toPath(), new byte[] {1});
        Util.LoadMusic("sdsong.ogg");
        assertEquals(DataSource.toDataSource(sdSong.getPath()), source(0));
        Util.PlayCurrentMusic(1);
        assertTrue(player(0).isPlaying());
    }

    @Test
    public void soundEffectsPlayRewindStopAndFree() {
        Util.LoadSFX("beep.ogg", 0);
        Util.LoadSFX("bell.ogg", 5);
        assertEquals(raw("beep"), source(1));
        assertEquals(raw("bell"), source(6));
        Util.PlaySFX(0);
        Util.PlaySFX(5);
        assertTrue(player(1).isPlaying() && !player(1).isLooping());
        // The looper clock drives the shadow position, so 400 ms into the 1000 ms clip the
        // position reads exactly 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(400, player(1).getCurrentPosition());
        // Playing a sound that is still playing rewinds it to 0 instead of starting a second copy.
        Util.PlaySFX(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player(1).getCurrentPosition());

        // Stopping slot 0 leaves slot 5 playing, and the stopped player can be played again
        // without a reload.
        Util.StopSFX(0);
        assertFalse(player(1).isPlaying());
        assertTrue(player(6).isPlaying());
        Util.PlaySFX(0);
        assertTrue(player(1).isPlaying());
        Util.StopAllSFX();
        assertFalse(player(1).isPlaying() || player(6).isPlaying());

        // The reference is kept so its state can be checked after Util drops it; END shows the
        // player was released.
        MediaPlayer beep = player(1);
        Util.FreeAllSound();
        assertNull(player(1));
        assertNull(player(6));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }

    @Test
    public void poolFreesAnIdleSoundForAnotherAndReloadsItByItsLastName() {
        // Index 1 (slot 0) and indexes 2 to 6 end up holding beep, beep and bell players, so
        // loading slot 7 must free one. The playing beep must survive, while idle slot 1 (index 2)
        // is released. Playing slot 1 then reloads it from the last name given to it, beep, not
        // the earlier bell.
        Util.LoadSFX("beep.ogg", 0);
        Util.LoadSFX("bell.ogg", 1);
        Util.LoadSFX("beep.ogg", 1);
        for (int i = 2; i < 7; i++) Util.LoadSFX("bell.ogg", i);
        Util.PlaySFX(0);
        MediaPlayer playing = player(1);
        Util.LoadSFX("bell.ogg", 7);
        assertSame(playing, player(1));
        assertNull(player(2));
        Util.PlaySFX(1);
        assertEquals(raw("beep"), source(2));
        assertTrue(player(2).isPlaying());
    }

    @Test
    public void rawResourcesWholeInPartsAndAcrossSplitParts() {
        // part_1 and part_2 continue part. Offset 2 with length 4 takes cd from part and ef from
        // part_1. Offset 5 with length 5 takes fgh from part_1 and ij from part_2. An unknown name
        // gives null from the readers and 0 from the length.
        assertArrayEquals("abcd".getBytes(), Util.GetRawResource("part", "raw", 0, 4));
        assertArrayEquals("bc".getBytes(), Util.GetRawResource("part", "raw", 1, 2));
        assertArrayEquals("cdef".getBytes(), Util.GetRawResource("part", "raw", 2, 4));
        assertArrayEquals("fghij".getBytes(), Util.GetRawResource("part", "raw", 5, 5));
        assertEquals(2, Util.GetRawResourceLength("part_2", "raw"));
        assertArrayEquals("efgh".getBytes(), Util.GetResourceShader("part_1", "raw"));
        assertNull(Util.GetRawResource("none", "raw", 0, 4));
        assertEquals(0, Util.GetRawResourceLength("none", "raw"));
        assertNull(Util.GetResourceShader("none", "raw"));
    }

    @Test
    public void filesOnTheSdCard() throws Exception {
        // Children are removed first, because File.delete leaves a directory that still holds
        // entries; Init must then build the folder from nothing.
        new File(DIR + ".nomedia").delete();
        new File(DIR + "avatar").delete();
        new File(DIR).delete();
        Util.Init();
        assertTrue(new File(DIR + "avatar").isDirectory() && new File(DIR + ".nomedia").isFile());

        assertFalse(Util.CheckFileOnSDCard("part.bin"));
        // 10 is the total size of the three parts, 4 + 4 + 2.
        Util.MergeFileToSDCard("part", "bin", 10);
        assertArrayEquals("abcdefghij".getBytes(), Files.readAllBytes(merged.toPath()));
        // A second merge must leave exactly 10 bytes, so merging never appends to an existing
        // file.
        Util.MergeFileToSDCard("part", "bin", 10);
        assertEquals(10, merged.length());
        assertTrue(Util.CheckFileOnSDCard("part.bin"));
        assertEquals(MainActivity.s_Context.getFilesDir().getAbsolutePath(), Util.GetAbsoluteFileDirsPath());
    }
}
