package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.altavan.sportdv.bean.device.DownloadTask;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import devices.AmbaCamera;
import devices.CameraFiles;
import start.Host;

/**
 * A Brave8's super-steady recording sent to the stabilised download (as in Brave8DownloadTest)
 * that the converter cannot read as video: the task fails and the downloaded original is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.brave8fail")
public class Brave8StabiliseFailTest {

    @Test
    public void aRecordingThePhoneCannotReadAsVideoFailsItsStabilisationAndItsDownloadIsRemoved() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            // Not registered with the phone's extractor: the converter finds no video track in the
            // download (its error 401).
            CameraFiles.Entry recording = amba.card.addVideo("SUPE", "MP4", 6, "avc1");
            Host host = Brave8DownloadTest.addBrave8AndDownloadStabilised(recording.name);
            DownloadTask task = ((DownloadManagerActivity) host.top()).taskList.get(0);
            for (int i = 0; i < 60 && task.getStatus() != 7; i++) {
                host.settle(500);
            }
            // 7 with error -2: the stabilisation failed; the downloaded original is deleted.
            assertEquals(7, task.getStatus());
            assertEquals(-2, task.getErrorCode());
            assertFalse(new File(task.getSavePath()).exists());
            assertNull(Brave8DownloadTest.Gallery.published());
        }
    }
}
