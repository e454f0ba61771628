package com.altavan.sportdv.devices;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import start.Host;

/** From a camera's preview: its album, one file selected and the download asked for (the album then offers the normal or the stabilised download). */
final class AlbumSelection {
    private AlbumSelection() {
    }

    static DeviceAlbumActivity downloadOne(Host host, String fileName) {
        host.tap("btn_album");
        host.settle(4000);
        RecyclerView media = (RecyclerView) host.find("rv_media");
        host.tap("iv_select_menu");
        DeviceAlbumActivity album = (DeviceAlbumActivity) host.top();
        for (int i = 0; i < album.adapter.getData().size(); i++) {
            MediaBean bean = album.adapter.getData().get(i);
            if (bean.getFileName().equals(fileName)) {
                media.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        host.tap("iv_download");
        host.settle(1000);
        return album;
    }
}
