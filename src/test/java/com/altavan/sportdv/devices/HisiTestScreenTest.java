package com.altavan.sportdv.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import devices.HisiCamera;
import start.Host;

/**
 * The HiSilicon firmware test screen, started as Android starts it (nothing in the app opens it):
 * a package picked from the phone's files is announced to the camera with the typed version and
 * uploaded; the camera's answers are logged on the screen. A camera without a card refuses the
 * package (the screen logs the refusal and posts the package anyway, which the camera turns down).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class HisiTestScreenTest {

    private static Activity open(Host host, File pkg) {
        Intent intent = new Intent().setClassName(host.application(), "com.altavan.sportdv.ui.devicetest.HytHaisiTestActivity")
                .putExtra("deviceMOdel", "Brave7");
        host.startActivity(intent);
        host.settle(500);
        host.type("et_version_name", "V1.2.3");
        host.tap("btn_select_file");
        Activity screen = host.top();
        // The phone's file picker hands back the chosen package.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pkg)));
        host.settle(300);
        host.tap("btn_update");
        return screen;
    }

    private static String waitForLog(Host host, String text) {
        String log = "";
        for (int i = 0; i < 20 && !log.contains(text); i++) {
            host.settle(300);
            log = ((TextView) host.find("tv_msg")).getText().toString();
        }
        return log;
    }

    @Test
    public void pickedPackageIsAnnouncedAndUploaded() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            File pkg = new File(host.application().getCacheDir(), "fw_picked.zip");
            byte[] bytes = "PK firmware package".getBytes();
            Files.write(pkg.toPath(), bytes);
            open(host, pkg);
            String log = waitForLog(host, "upload");
            assertTrue(log, log.contains("var softversion=\"V1.2.3\";"));
            assertTrue(log, log.contains("var upload=\"" + bytes.length + "\";"));
            assertEquals("V1.2.3", camera.announcedVersion);
            assertArrayEquals(bytes, camera.receivedFirmware);
            assertEquals("brave7Test.zip", camera.receivedFileName);
        }
    }

    @Test
    public void cameraWithoutCardRefusesThePackage() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            camera.card.cardPresent = false;
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            File pkg = new File(host.application().getCacheDir(), "fw_picked.zip");
            Files.write(pkg.toPath(), "PK firmware package".getBytes());
            open(host, pkg);
            // The screen logs the refusal and still posts the package, which the camera turns down.
            String log = waitForLog(host, "SvrFuncResult=\"-1\"");
            assertTrue(log, log.contains("SvrFuncResult=\"sd is not ready\""));
            assertTrue(log, log.contains("SvrFuncResult=\"-1\""));
            assertEquals(null, camera.receivedFirmware);
        }
    }
}
