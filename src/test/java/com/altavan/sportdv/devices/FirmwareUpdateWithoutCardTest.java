package com.altavan.sportdv.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altavan.sportdv.constant.CommonConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.CloudServer;
import cloud.FirmwareArea;
import devices.NovatekCamera;
import start.Host;

/**
 * A firmware update to a camera whose card was taken out after the download: the screen says that
 * there is no card. In its own sandbox, as FirmwareUpdateTest is: the app keeps the cloud it first
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.nocard")
public class FirmwareUpdateWithoutCardTest {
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

    @Test
    public void aCameraWithoutACardSaysSoWhenUpdating() throws Exception {
        String model = CommonConstant.getModelFromWifiName(CAMERA_WIFI);
        FirmwareArea.addFirmware(cloud, model, NEW_VERSION, "", "Better video",
                FirmwareUpdateTest.firmwarePackage(NEW_VERSION));
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi(CAMERA_WIFI);
            Phone.addCamera(host, "Brave7 LE");
            host.tap("tv_update");
            host.settle(1500);
            host.tap("btn_action");
            host.tap("Switch network");
            host.joinWifi("HomeNetwork");
            host.tap("btn_action");
            host.settle(3000);
            // The card is taken out before the upload.
            novatek.card.cardPresent = false;
            host.joinWifi(CAMERA_WIFI);
            host.tap("btn_action");
            host.settle(5000);
            assertNotNull(host.screen(), host.find("Sdcard not exist state"));
            assertNull(host.screen(), host.find("Sdcard check tips"));
            assertNull(novatek.receivedFirmware);
        }
    }
}
