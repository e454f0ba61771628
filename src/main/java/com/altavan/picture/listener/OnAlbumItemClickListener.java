/*
 * Callback for a click on an album entry, giving its position, folder id, bucket name and media
 * list.
 */
package com.altavan.picture.listener;

import com.altavan.picture.entity.LocalMedia;

import java.util.List;

public interface OnAlbumItemClickListener {
    void onAlbumItemClick(int position, long folderId, String bucket, List<LocalMedia> medias);
}
