package com.altavan.sportdv.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Build;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.altavan.sportdv.bean.device.DownloadTask;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import devices.AmbaCamera;
import devices.CameraFiles;
import start.Host;

/**
 * A super-steady recording of an Ambarella camera (named SUPE...) downloaded from the album: the
 * album offers the normal or the stabilised download; the stabiliser is for arm64 phones only, so
 * a phone without arm64 is refused it and downloads the recording as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.supersteady")
public class SuperSteadyDownloadTest {

    @Test
    public void aPhoneWithoutArm64IsRefusedTheStabiliserAndDownloadsTheRecordingAsItIs() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            CameraFiles.Entry recording = amba.card.addVideo("SUPE", "MP4", 6, "avc1");
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"x86_64"});
            Host host = Phone.withCameraWifi("AKASO_Brave7_B1_1234");
            Phone.addCamera(host, "Brave7");
            DeviceAlbumActivity album = AlbumSelection.downloadOne(host, recording.name);

            host.tap("tv_super_steady");
            host.settle(500);
            assertEquals("Not support supersteady", ShadowToast.getTextOfLatestToast());
            assertEquals(album, host.top());

            host.tap("tv_normal");
            host.settle(8000);
            DownloadManagerActivity dm = (DownloadManagerActivity) host.top();
            assertEquals(1, dm.taskList.size());
            DownloadTask task = dm.taskList.get(0);
            // 9: downloaded and saved (an H.264 file, which needs no transcoding).
            assertEquals(task.getSavePath(), 9, task.getStatus());
            assertArrayEquals(recording.data, java.nio.file.Files.readAllBytes(new java.io.File(task.getSavePath()).toPath()));
        }
    }
}
