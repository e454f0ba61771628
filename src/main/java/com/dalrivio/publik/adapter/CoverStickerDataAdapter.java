/*
 * Lists sticker styles as icons with a selection border and a progress ring. Tapping the icon of a
 * style not yet downloaded selects it and downloads its zip, which finishDownload unpacks, reads
 * into the StyleInfo from config.json, stores through StickerData and reports to the listener.
 * Tapping a downloaded icon, or any other part of an item, goes through the item click listener.
 * selectedHolder is the shared holder whose ring the download callbacks drive, and
 * downloadingPositions holds string keys of running downloads, capped at 10.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.pelvovik.database.StickerData;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoverStickerDataAdapter extends BaseRVAdapter<CoverStickerDataAdapter.StickerDataHolder> {

    public Context context;
    public RequestManager requestManager;
    public ArrayList<StyleInfo> styles;
    /**
     * Position keys as String.valueOf(position) for downloads in flight; used to skip duplicates
     * and enforce the limit in startDownload.
     */
    public ArrayList downloadingPositions;
    /**
     * Holder whose progress ring shows the current download; set when an undownloaded icon is
     * tapped and moved when the selected undownloaded item is rebound.
     */
    public StickerDataHolder selectedHolder;

    /**
     * When true an icon is loaded as a URL; otherwise it is treated as a local path and loaded
     * only if that file exists.
     */
    public boolean showRemote;

    public static class StickerDataHolder extends RecyclerView.ViewHolder {
        public ExtListItemStyle styleView;
        public ImageView iconView;
        public CircleProgressBarView progressBar;

        public StickerDataHolder(View view) {
            super(view);
            styleView = view.findViewById(R.id.item_border);
            iconView = view.findViewById(R.id.icon);
            progressBar = view.findViewById(R.id.ttf_pbar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position) {
        // A fresh icon listener is bound on every full bind, so it always carries this holder and
        // position.
        OnDownLoadListener listener = new OnDownLoadListener();
        listener.bind(position, holder);
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);

        // When the selected style is still undownloaded and this holder is bound for it, the ring
        // moves here: the previous holder's ring is reset and hidden so only one ring shows.
        if (position == selectedPosition && !getStyle(position).isdownloaded) {
            if (null != selectedHolder) {
                selectedHolder.progressBar.setProgress(0);
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }
            selectedHolder = holder;
            selectedHolder.progressBar.setVisibility(View.VISIBLE);
        }

        holder.iconView.setOnClickListener(listener);
        holder.styleView.setSelected(selectedPosition == position);

        StyleInfo info = styles.get(position);
        if (null != info) {
            String path;
            if (showRemote) {
                path = info.icon;
                GlideUtils.loadImageWithDefaultOptions(requestManager, holder.iconView, path);
            } else {
                path = info.icon;
                File file = new File(path);
                if (file.exists()) {
                    GlideUtils.loadImageWithDefaultOptions(requestManager, holder.iconView, PathUtils.getFilePath(file));
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        // Payload 101 comes from setSelectedPosition and means only the border needs updating;
        // other payloads change nothing.
        int msg = (int) payloads.get(0);
        if (msg == 101) {
            holder.styleView.setSelected(selectedPosition == position);
        }
    }

    @NonNull
    @Override
    public StickerDataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sticker, parent, false);

        final BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps on the selected item unless reselectable; the listener gets the
                // StyleInfo, or null for an out-of-range position.
                if (reselectable || selectedPosition != position) {
                    setSelectedPosition(position);

                    if (null != listener) {
                        listener.onItemClick(position, getStyle(position));
                    }
                }
            }
        };
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);
        return new StickerDataHolder(view);
    }

    private void startDownload(int position) {
        // A network check result of 0 only shows a toast; the method goes on either way.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showToast(context, context.getString(R.string.please_check_network));
        }
        if (downloadingPositions.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= styles.size()) {
            return;
        }
        // 限制最大下载任务的数量
        if (downloadingPositions.size() >= 10) {
            return;
        }
        // The key is added before the request starts, so a second tap on the same position returns
        // early above.
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();
        StyleInfo style = getStyle(position);
        if (null != style) {
            // The temp zip name is derived from an MD5 of style.caption, which is also passed as
            // the download address.
            String localPath = PathUtils.getTempFileNameForSdcard("temp_" + MD5.getMD5(style.caption), "zip");
            downloadStyle(position, style.caption, localPath);
        }
    }

    /**
     * The position is given to DownLoadUtils as the task id, so each callback's cid is the item
     * position. Callbacks act on selectedHolder as it is when they arrive.
     */
    private void downloadStyle(int position, String url, String localPath) {
        DownLoadUtils utils = new DownLoadUtils(context, position, url, localPath);
        utils.setConfig(0, 50, 100);
        selectedHolder.progressBar.setProgress(0);
        utils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long cid) {
                removeDownloading((int) cid);
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void Finished(long cid, String local) {
                finishDownload((int) cid, local);
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed(long cid, int error) {
                removeDownloading((int) cid);
                selectedHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(long id, int progress) {
                selectedHolder.progressBar.setVisibility(View.VISIBLE);
                selectedHolder.progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Unpacks into a folder under PathUtils.getRdSpecialPath named by outPath's hash code; the
     * path FileUtils.unzip returns, if not empty, is where config.json is read and becomes
     * mlocalpath. Only then is the style marked downloaded, the zip deleted, the record saved and
     * the listener told. An out-of-range position, a missing zip, an empty path or an IOException
     * skips that, but the position always leaves downloadingPositions.
     */
    private void finishDownload(int position, String outPath) {
        if (position < 0 || position >= styles.size()) {
            removeDownloading(position);
            return;
        }
        StyleInfo info = styles.get(position);
        File zipFile = new File(outPath);
        if (FileUtils.isExist(zipFile)) {
            try {
                File unpackZipFile = new File(PathUtils.getRdSpecialPath(), String.valueOf(outPath.hashCode()));
                String base = PathUtils.getFilePath(zipFile);
                String destPath = PathUtils.getFilePath(unpackZipFile);
                destPath = FileUtils.unzip(base, destPath);
                if (!TextUtils.isEmpty(destPath)) {
                    File config = new File(destPath, "config.json");
                    info.mlocalpath = config.getParent();
                    CommonStyleUtils.readConfig(config, info);
                    //解压完成
                    info.isdownloaded = true;
                    FileUtils.deleteAll(zipFile);
                    //存数据库
                    StickerData.getInstance().insertOrReplace(info);
                    info.isdownloaded = true;
                    if (null != listener) {
                        listener.onItemClick(position, info);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        removeDownloading(position);
    }

    private void removeDownloading(int position) {
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * Only the old and new rows are rebound, with payload 101 so each updates just its border;
     * e.g. moving from 2 to 5 notifies rows 2 and 5.
     */
    @Override
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        if (position != oldPosition) {
            selectedPosition = position;
            notifyItemChanged(oldPosition, 101);
            notifyItemChanged(selectedPosition, 101);
        }
    }

    /**
     * Returns null outside 0 to size-1.
     */
    public StyleInfo getStyle(int position) {
        if (position >= 0 && position < styles.size()) {
            return styles.get(position);
        }
        return null;
    }

    public class OnDownLoadListener implements View.OnClickListener {

        public StickerDataHolder holder;
        public int position;

        private OnDownLoadListener() {
        }

        public void bind(int position, StickerDataHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * selectedHolder is assigned before setSelectedPosition and startDownload so the
         * download's ring appears on this item. A downloaded style is instead handed to the item
         * view's click listener after syncing its position, so the reselectable rule and listener
         * call live in one place.
         */
        @Override
        public void onClick(View v) {
            StyleInfo style = getStyle(position);
            if (!style.isdownloaded) {
                //未下载时，先选中再下载
                selectedHolder = holder;
                setSelectedPosition(position);
                startDownload(position);
                return;
            }
            BaseItemClickListener itemListener = (BaseItemClickListener) holder.itemView.getTag();
            itemListener.setPosition(position);
            itemListener.onClick(holder.itemView);
        }
    }
}
