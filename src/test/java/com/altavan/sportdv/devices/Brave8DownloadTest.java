package com.altavan.sportdv.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.altavan.sportdv.bean.device.DownloadTask;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import com.altavan.sportdv.utils.MediaFileUtils;
import devices.AmbaCamera;
import devices.CameraFiles;
import phonestub.PhoneVideoCodecs;
import start.Host;

/**
 * A Brave8 (Ambarella with a stabiliser profile) added from the device tab while the phone is on its
 * Wi-Fi and Bluetooth is on (the connect screen's readiness check): it connects straight to the
 * preview. From its album, a super-steady recording on an arm64 phone goes to the download manager
 * as a stabilised task: downloaded, converted frame by frame (the phone's codecs: PhoneVideoCodecs)
 * and the stabilised copy inserted into the phone's media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.brave8")
public class Brave8DownloadTest {

    @Test
    public void aBrave8AddedFromTheStartQueuesItsRecordingForStabilisedDownload() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            CameraFiles.Entry recording = amba.card.addVideo("SUPE", "MP4", 6, "avc1");
            PhoneVideoCodecs.addRecording(recording.data, 6, 1920, 1080);
            Host host = addBrave8AndDownloadStabilised(recording.name);
            DownloadManagerActivity dm = (DownloadManagerActivity) host.top();
            assertEquals(1, dm.taskList.size());
            // The recording is queued for stabilisation (Brave8's "B8" profile) after its download.
            assertTrue(dm.taskList.get(0).isSuperSteady());
            assertEquals("Brave8", dm.deviceModel);

            // The stabiliser (its renderer a stand-in that passes the frames on) converts the
            // download frame by frame; the stabilised copy goes into the phone's media store.
            DownloadTask task = dm.taskList.get(0);
            for (int i = 0; i < 120 && (task.getStatus() != 9 || Gallery.published() == null); i++) {
                host.settle(500);
            }
            assertEquals(9, task.getStatus());
            ContentValues row = Gallery.published();
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            assertTrue(name, name.endsWith("_" + recording.name.substring(0, recording.name.lastIndexOf('.')) + "_St.mp4"));
            File stabilised = MediaFileUtils.getAkasoGoFile(name);
            assertTrue(stabilised.length() > 0);
            assertArrayEquals(Files.readAllBytes(stabilised.toPath()), Files.readAllBytes(Gallery.FILES.get(Gallery.SAVED.keySet().iterator().next()).toPath()));
        }
    }

    /**
     * From the start on an arm64 phone: a Brave8 added from the device tab, the recording selected
     * in its album and sent to the stabilised download (the download manager is then on top).
     */
    static Host addBrave8AndDownloadStabilised(String fileName) {
        Gallery.SAVED.clear();
        Gallery.FILES.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
        Host host = Phone.withCameraWifi("Brave8_1234");
        // Bluetooth on: the connect screen's readiness check asks for it (Brave8 is found by BLE otherwise).
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.settle(500);
        host.tap(host.find("Tap to add your first camera") != null ? "Tap to add your first camera" : "add_device_btn");
        RecyclerView models = (RecyclerView) host.find("devices_list");
        for (int i = 0; host.find("Brave8") == null && i < models.getAdapter().getItemCount(); i++) {
            models.scrollToPosition(i);
            host.settle(100);
        }
        host.tap("Brave8");
        host.settle(3000);
        assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
        AlbumSelection.downloadOne(host, fileName);

        host.tap("tv_super_steady");
        host.settle(8000);
        return host;
    }

    /** The phone's media store: rows the app inserts, each with the file written through it. */
    public static class Gallery extends ContentProvider {
        static final Map<Uri, ContentValues> SAVED = new LinkedHashMap<>();
        static final Map<Uri, File> FILES = new HashMap<>();

        static synchronized ContentValues published() {
            for (ContentValues row : SAVED.values()) {
                if (Integer.valueOf(0).equals(row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
                    return row;
                }
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }

        @Override public String getType(Uri uri) { return null; }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, 1000 + SAVED.size());
            SAVED.put(row, new ContentValues(values));
            FILES.put(row, new File(getContext().getCacheDir(), "media-" + row.getLastPathSegment()));
            return row;
        }

        @Override
        public synchronized int delete(Uri uri, String s, String[] a) {
            FILES.remove(uri);
            return SAVED.remove(uri) == null ? 0 : 1;
        }

        @Override
        public synchronized int update(Uri uri, ContentValues v, String s, String[] a) {
            ContentValues row = SAVED.get(uri);
            if (row == null) {
                return 0;
            }
            row.putAll(v);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = FILES.get(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
