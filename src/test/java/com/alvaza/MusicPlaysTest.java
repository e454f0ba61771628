package com.alvaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The SDK's music job, as the music pickers use it: a MusicPlayer given a file builds its one
 * track through the engine and plays it until paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvaza.musicsandbox")
public class MusicPlaysTest {

    @Test
    public void aMusicFilePlaysUntilPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        File song = new File(app.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});

        MusicPlayer player = new MusicPlayer(app);
        player.setDataSource(song.getPath());
        player.build();
        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
    }
}
