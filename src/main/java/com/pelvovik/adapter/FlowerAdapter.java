/*
 * Shows a list of flower text styles as icons and selects one on click, downloading its zip first
 * when the style has a URL and no local files yet. Each holder keeps one click listener, stored as
 * the icon's tag, whose position is updated on every bind. A download goes to a zip in the
 * download directory keyed by the URL's MD5, is unzipped into the flower's local path, and the zip
 * is then deleted. The click listener receives the flower when it is ready: either at once or
 * after a successful unzip if it is still selected. Download and failure state is kept as position
 * strings, and every change refreshes the whole list.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.databinding.ItemFlowerTextBinding;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerHolder> {
    public RequestManager requestManager;
    public final Context context;
    public final ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * Positions, as strings, with a download running; requestDownload ignores a position already
     * here and adds nothing once 10 are present.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Failed positions are recorded here, but binding does not read them, so no retry state is
     * shown.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * The selected cell gets selectedBgColor and every other cell normalBgColor, set on each bind
     * together with the border's selected state.
     */
    public final int normalBgColor;
    public final int selectedBgColor;

    public FlowerAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        normalBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        selectedBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    @Override
    public void onBindViewHolder(FlowerHolder holder, int position) {
      ((BaseItemClickListener)holder.binding.ivIcon.getTag()).setPosition(position);
        Flower flower = flowers.get(position);
        holder.binding.itemBorder.setBackColor(selectedPosition == position ? selectedBgColor : normalBgColor);
        GlideUtils.loadImage(requestManager, holder.binding.ivIcon, flower.getIcon());
        holder.binding.itemBorder.setSelected(selectedPosition == position);
    }

    @NonNull
    @Override
    public FlowerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemFlowerTextBinding binding = ItemFlowerTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        FlowerHolder holder = new FlowerHolder(binding);
        // Created once per holder; the position it reads comes from BaseItemClickListener, set on
        // each bind.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 如果点击的是当前已选中，且不允许重复选中
                if (selectedPosition == position && !allowReselect) {
                    return;
                }
                selectedPosition = position;
                Flower flower = getFlower(position);
                // A flower without a URL, or one whose local files exist, is ready and goes
                // straight to the listener; otherwise the selection is kept and the download is
                // started, with the listener called after the unzip.
                if (TextUtils.isEmpty(flower.getUrl()) || FileUtils.isExist(flower.getLocalPath())) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, flower);
                    }
                } else {
                    requestDownload(selectedPosition);
                }
                notifyDataSetChanged();
            }
        };
        binding.ivIcon.setOnClickListener(listener);
        binding.ivIcon.setTag(listener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return flowers.size();
    }

    /**
     * The selection is assigned directly and no download starts; a null or empty list leaves the
     * adapter empty.
     */
    public void setData(ArrayList<Flower> list, int selectedPos) {
        flowers.clear();
        if (list != null && !list.isEmpty()) {
            flowers.addAll(list);
        }
        selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    public Flower getFlower(int position) {
        if (position < 0 || position > (getItemCount() - 1)) {
            return null;
        }
        return flowers.get(position);
    }

    /**
     * Clears cached download states without touching database content.
     */
    public void clearDownloads() {
        // Failed positions are left as they are.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * 根据资源 ID 查找位置。
     */
    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            Flower flower = getFlower(i);
            // Every index below getItemCount is in range, so getFlower never returns null here.
            if (resourceId.equals(flower.getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    private void requestDownload(int position) {
        // A zero result only shows the network prompt; the method continues either way.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position >= 0 && position < flowers.size()) {
            // Above 9 running downloads the request is dropped; flowers with existing files or no
            // URL are also skipped.
            if (downloadingIds.size() < 10) {
                Flower flower = getFlower(position);
                if (flower == null) {
                    return;
                }
                if (FileUtils.isExist(flower.getLocalPath())) {
                    return;
                }
                String url = flower.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                downloadingIds.add(String.valueOf(position));
                notifyDataSetChanged();
                // The zip name is "flower" plus the URL's MD5, so the same URL always reuses one
                // zip path in the download directory.
                String fileName = PathUtils.resolvePath(PathUtils.getDownloadDir(), "flower" + MD5.getMD5(url) + ".zip");
                downloadFile(position, url, fileName);
            }
        }
    }

    private void downloadFile(int position, String url, String path) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, path);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long key) {
                clearDownloading((int) key);
            }

            @Override
            public void Finished(long key, String path) {
                Flower current = getFlower((int) key);
                // If the position now holds a flower with another URL, the result belongs to an
                // old list and is discarded; an empty position falls through to unzipDownloaded,
                // which clears it after its bounds check.
                if (current != null && !url.equals(current.getUrl())) {
                    clearDownloading((int) key);
                    return;
                }
                unzipDownloaded((int) key, path);
            }

            @Override
            public void onProgress(long key, int per) {
            }

            @Override
            public void onFailed(long key, int error) {
                // The failed position is recorded once and deselected; clearDownloading then
                // refreshes so the deselection shows.
                String id = String.valueOf(key);
                if (!failedIds.contains(id)) {
                    failedIds.add(id);
                }
                if (selectedPosition == key) {
                    selectedPosition = -1;
                }
                clearDownloading((int) key);
            }


        });
    }

    private void unzipDownloaded(int position, String path) {
        String id = String.valueOf(position);
        failedIds.remove(id);

        // The list may have shrunk during the download; a position outside it is only cleared.
        if (position < 0 || position >= flowers.size()) {
            clearDownloading(position);
            return;
        }

        Flower flower = flowers.get(position);
        String unzipPath = null;
        try {
            // An IOException is logged and leaves unzipPath null, so the zip is kept and the
            // listener is not called.
            unzipPath = FileUtils.unzip(context, path, flower.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A non-empty result counts as success, so only then is the zip deleted and a
        // still-selected flower handed to the listener.
        if (!TextUtils.isEmpty(unzipPath)) {
            FileUtils.deleteAll(path);

            if (selectedPosition == position && itemClickListener != null) {
                itemClickListener.onItemClick(selectedPosition, getFlower(selectedPosition));
            }
        }

        // The downloading entry is removed whether the unzip succeeded or not.
        clearDownloading(position);
    }

    private void clearDownloading(int position) {
        String id = String.valueOf(position);
        downloadingIds.remove(id);
        notifyDataSetChanged();
    }

    public class FlowerHolder extends RecyclerView.ViewHolder {

        public ItemFlowerTextBinding binding;

        public FlowerHolder(@NonNull ItemFlowerTextBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }
}
