package com.altavan.sportdv.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altavan.sportdv.constant.CommonConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cloud.CloudServer;
import cloud.FirmwareArea;
import devices.NovatekCamera;
import start.Host;

/**
 * A camera's firmware update from the start: the device tab keeps the cloud's firmware list, the
 * first connection offers the newer version, the package is downloaded over the home Wi-Fi, and
 * uploaded back on the camera's Wi-Fi; the camera then reports the new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class FirmwareUpdateTest {
    private static final String CAMERA_WIFI = "AKASO_B7LE_B1_1234";
    private static final String NEW_VERSION = "NT96_LE_20991231_V2.0";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    static byte[] firmwarePackage(String image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("FW96660A.bin"));
            zip.write(image.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void novatekFirmwareIsDownloadedAndUploadedToTheCamera() throws Exception {
        String model = CommonConstant.getModelFromWifiName(CAMERA_WIFI);
        FirmwareArea.addFirmware(cloud, model, NEW_VERSION, "", "Better video", firmwarePackage(NEW_VERSION));
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            String oldVersion = novatek.version;
            Host host = Phone.withCameraWifi(CAMERA_WIFI);
            Phone.addCamera(host, "Brave7 LE");
            // On the first connection the newer firmware is offered.
            host.tap("tv_update");
            host.settle(1500);
            assertEquals("com.altavan.sportdv.ui.ota.UpdateFirmwareActivity", host.top().getClass().getName());
            assertNotNull(host.screen(), host.find(NEW_VERSION));
            // On the camera's Wi-Fi there is no internet: the screen asks for another network.
            host.tap("btn_action");
            assertNotNull(host.screen(), host.find("Need conenct to internet"));
            host.tap("Switch network");
            host.joinWifi("HomeNetwork");
            host.tap("btn_action");
            host.settle(3000);
            assertNotNull(host.screen(), host.find("btn_action"));
            // Downloaded: back to the camera's Wi-Fi and upload.
            host.joinWifi(CAMERA_WIFI);
            host.tap("btn_action");
            host.settle(5000);
            assertArrayEquals(NEW_VERSION.getBytes(StandardCharsets.UTF_8), novatek.receivedFirmware);
            assertEquals(NEW_VERSION, novatek.version);
            assertNotNull(host.screen(), host.find("Update complete"));
            assertTrue(novatek.log.toString(), novatek.log.contains("cmd 3013"));
            assertTrue(oldVersion, !oldVersion.equals(novatek.version));
        }
    }
}
