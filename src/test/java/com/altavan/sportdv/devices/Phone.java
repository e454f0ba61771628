package com.altavan.sportdv.devices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import start.Host;

/**
 * The phone's side of a camera connection under Robolectric: location on and granted (Android
 * reveals the Wi-Fi name only then), media access granted and free space, joined to the camera's Wi-Fi network, and a media player
 * that plays the app's short sounds.
 */
final class Phone {
    private Phone() {
    }

    static Host withCameraWifi(String ssid) {
        Host host = new Host();
        Application app = host.application();
        // What utilcode's manifest provider does when Android starts the app (Robolectric creates
        // no providers): it hands utilcode this run's application, whose activities it then tracks.
        com.blankj.utilcode.util.Utils.init(app);
        // A new phone's preferences: SPUtils keeps the ones it opened first, an earlier test's in this sandbox.
        com.altavan.sportdv.utils.SPUtils.prefs = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.joinWifi(ssid);
        // 4 GB of free space where the app keeps its media.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(null), 2_000_000, 1_000_000, 1_000_000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return host;
    }

    /** From the device tab: add a camera of the given model, confirm the guide, connect. */
    static void addCamera(Host host, String model) {
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.settle(500);
        host.tap(host.find("Tap to add your first camera") != null ? "Tap to add your first camera" : "add_device_btn");
        androidx.recyclerview.widget.RecyclerView models =
                (androidx.recyclerview.widget.RecyclerView) host.find("devices_list");
        for (int i = 0; host.find(model) == null && i < models.getAdapter().getItemCount(); i++) {
            models.scrollToPosition(i);
            host.settle(100);
        }
        host.tap(model);
        ((android.widget.CheckBox) host.find("sure_check")).setChecked(true);
        host.tap("btn_main_preview");
        host.settle(2500);
        // On a busy machine the camera connects later: up to 3 s more for the preview's controls.
        host.await("btn_album");
    }

    /**
     * What the phone's hardware renderer does once a TextureView is drawn in a window (Robolectric
     * draws none): it hands the view's listener the surface texture, on which players prepare.
     */
    static void showSurface(android.view.TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), view.getWidth(), view.getHeight());
    }
}
