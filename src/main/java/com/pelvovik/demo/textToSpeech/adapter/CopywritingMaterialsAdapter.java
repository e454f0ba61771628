/*
 * Lists text templates, each row showing a name and its content with a "use" action. A template
 * whose text file is not yet on disk is downloaded into a text directory under a name derived from
 * its file value. Binding such a row calls startDownloadIfNeeded. It allows at most ten downloads
 * at once and records running ones by row position in downloadingKeys. When a download finishes,
 * loadTextFile reads the file into the item and refreshes every row, so the row binds again with
 * its content. Failures are kept in failedKeys and clear the selection if the failed row was
 * selected.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.fragment.subtitle.tts.ItemText;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文案素材
 */
public class CopywritingMaterialsAdapter extends BaseRVAdapter<CopywritingMaterialsAdapter.AnchorListHolder> {
    public final int iconSize;
    /**
     * Raw list whose entries are cast to ItemText on every read.
     */
    public ArrayList items = new ArrayList<>();
    public Context context;
    public OnItemClickListener itemClickListener4;
    public RequestManager glideManager;
    /**
     * Holds positions as strings, so remove(String.valueOf(position)) removes by value; an int
     * argument would remove by index instead.
     */
    public final ArrayList downloadingKeys = new ArrayList<>();
    /**
     * Positions whose last download failed; a later successful download removes the position
     * again.
     */
    public final ArrayList failedKeys = new ArrayList<>();

    public CopywritingMaterialsAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        iconSize = CoreUtils.dip2px(context, 4);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 设置显示数据
    @Override
    public void onBindViewHolder(@NonNull AnchorListHolder holder, final int position) {
        // 左侧标题
        ItemText itemText = (ItemText) items.get(position);
        holder.nameView.setText(itemText.getName());
        // 使用文案
        holder.useView.setOnClickListener(v -> {
            if (itemClickListener4 != null) {
                itemClickListener4.onItemClick(position, itemText);
            }
        });
        // 点击左侧区域，位置传 -2
        holder.leftLayout.setOnClickListener(v -> {
            if (itemClickListener4 != null) {
                itemClickListener4.onItemClick(-2, itemText);
            }
        });

        String path = buildLocalPath(itemText);
        // Without a local file, the row shows whatever content the item already has and asks for a
        // download; a download already running for this position is skipped.
        if (!FileUtils.isExist(path)) {
            holder.detailsView.setText(itemText.getContent());
            startDownloadIfNeeded(position);
        } else {
            // 已下载
            itemText.setLocalPath(path);
            // The file is read only while the item has no content, so later binds reuse the stored
            // text. The read happens during binding, decodes with the platform default charset,
            // and rethrows read errors as RuntimeException.
            if (TextUtils.isEmpty(itemText.getContent())) {
                File file = new File(path);
                try {
                    FileInputStream fis = new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    byte[] b = new byte[1024];
                    while ((len = fis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    String content = new String(bos.toByteArray());
                    itemText.setContent(content);
                    fis.close();
                    bos.close();
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            holder.detailsView.setText(itemText.getContent());
        }
    }

    @NonNull
    @Override
    public AnchorListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_text_layout, parent, false);
        return new AnchorListHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener4 = listener;
    }

    public class AnchorListHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftLayout;
        public TextView nameView;
        public TextView detailsView;
        public TextView useView;
        public ImageView dropdownView;

        public AnchorListHolder(@NonNull View itemView) {
            super(itemView);
            leftLayout = itemView.findViewById(R.id.ll_item_left);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            useView = itemView.findViewById(R.id.tv_use);
            dropdownView = itemView.findViewById(R.id.iv_dropdown);
        }
    }

    /**
     * A missing network only shows an alert and does not stop the attempt. Duplicate, out-of-range
     * and over-limit requests are dropped, not queued; the row asks again the next time it is
     * bound.
     */
    public void startDownloadIfNeeded(int position) {
        // 判断网络
        int status = CoreUtils.checkNetworkInfo(context);
        if (status == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // 正在下载则忽略
        if (downloadingKeys.contains(String.valueOf(position)) || position < 0 || position >= items.size()) {
            return;
        }

        // 同时下载数不超过10个
        if (downloadingKeys.size() >= 10)
            return;

        ItemText itemText = getItem(position);
        // Downloads only when the item reports no existing file and has a file value to fetch.
        if (itemText != null && !itemText.isExistFile(context) && itemText.getFile() != null) {
            downloadingKeys.add(String.valueOf(position));
            String path = buildLocalPath(itemText);
            startDownload(position, itemText.getFile(), path); // 开始下载
        }
    }


    /**
     * Returns null for any index outside 0 to size - 1.
     */
    public ItemText getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return (ItemText) items.get(position);
        }
        return null;
    }

    /**
     * A different old list is emptied before the swap, so a caller still holding it sees it empty.
     * Selection resets to the first row.
     */
    public void setItems(ArrayList items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        selectedPosition = 0;
        notifyDataSetChanged();
    }


    /**
     * The row position is passed as the download index; the callbacks receive it back as a long
     * and cast it to int.
     */
    private void startDownload(int position, String path, String localPath) {
        DownLoadUtils down = new DownLoadUtils(context, position, path, localPath);
        down.setConfig(0, 50, 100);

        down.DownFile(new IDownListener() {
            @Override
            public void onProgress(long index, int currentSize) {
            }

            @Override
            public void Canceled(long index) {
                removeDownloading((int) index);
            }

            @Override
            public void Finished(long index, String path) {
                loadTextFile((int) index, path); // 加载文本文件
            }

            @Override
            public void onFailed(long index, int err) {
                // A failure is recorded once per position, the selection is cleared if it points
                // at that row, and the running key is dropped so a later bind may retry.
                String tag = String.valueOf(index);
                if (!failedKeys.contains(tag))
                    failedKeys.add(tag);
                if (selectedPosition == index) {
                    selectedPosition = -1;
                }
                removeDownloading((int) index);
            }
        });
    }

    private void loadTextFile(int position, String file) {
        failedKeys.remove(String.valueOf(position));
        // The file is applied only if it still matches the local path of the item now at that
        // position. After setItems swaps the list, a result meant for the old list is ignored
        // unless the paths agree.
        if (position >= 0 && position < items.size()
                && TextUtils.equals(file, buildLocalPath((ItemText) items.get(position)))) {
            ItemText itemText = (ItemText) items.get(position);
            itemText.setLocalPath(file);
            // 读取文件
            File textFile = new File(file);
            try {
                FileInputStream fis = new FileInputStream(textFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] b = new byte[1024];
                while ((len = fis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                String content = new String(bos.toByteArray());
                itemText.setContent(content);
                fis.close();
                bos.close();
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Runs whether or not the file was applied, so the slot always counts against the
        // ten-download limit only while the download runs.
        removeDownloading(position);
    }


    /**
     * Refreshes every row so the finished row binds again and shows its content.
     */
    private void removeDownloading(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    // 下载文件的本地路径
    public final String buildLocalPath(ItemText itemText) {
        // Items with the same file value share one local file and one download.
        return PathUtils.getTextDir() + "/" + MD5.getMD5(itemText.getFile());
    }

    // 取消下载
    public void cancelDownloads() {
        // The keys are cleared first, so rows bound later can start downloads again.
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }
}
