/*
 * Shows a list of TTF fonts and downloads each font the first time it is tapped. Row 0 is a
 * text-only entry that needs no download. Each created row view carries a DownLoadListener as its
 * tag, and binding points that listener at the row's current position and views. A tap either
 * selects a font that is already downloaded or calls startDownload. In-flight downloads are
 * tracked in the progresses map, keyed by font id. The download callbacks update that map, store
 * the finished font in FontData, select the new font and report it through the inherited
 * itemClickListener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.database.FontData;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * selectedPosition and itemClickListener are not declared here, so they come from BaseRVAdapter;
 * clicks and download callbacks both write selectedPosition.
 */
public class FontAdapter extends BaseRVAdapter<FontAdapter.ImageHolder> {
    public Context context;
	public RequestManager glideManager;
    /**
     * 用于选择项显示
     */
    public final ArrayList<TtfInfo> items = new ArrayList<>();
    /**
     * Keyed by TtfInfo.id, not by row. An entry exists only while that font is downloading, and
     * bind uses its presence to choose between the progress bar and the state icon.
     */
    public final SparseArray<LineProgress> progresses = new SparseArray<>();//条进度条

	public FontAdapter(Context con, RequestManager glideManager) {
        this.context = con;
        this.glideManager=glideManager;
	}

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int i) {
        // One listener is made per created view and kept as the view's tag, so binding can re-aim
        // it without allocating a new one.
        View view = LayoutInflater.from(context).inflate(R.layout.vemultitrack_lite_item_font, parent, false);
        DownLoadListener listener = new DownLoadListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int i) {
        DownLoadListener listener = (DownLoadListener) holder.itemView.getTag();
        //绑定参数
        listener.bind(i, holder.stateImage, holder.progressBar);
        final TtfInfo item = items.get(i);
        // Row 0 shows its code as text instead of a cover image and is treated as always
        // available.
        if (i == 0) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.code);
            holder.iconImage.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithRadius(glideManager,holder.iconImage,item.icon,false,192,84,1);
        }
        holder.stateImage.setVisibility(View.GONE);
        // The selected row is marked only by swapping the background drawable on both the text
        // view and the image view.
        holder.nameText.setBackgroundResource(selectedPosition == i ? R.drawable.vemultitrack_lite_font_item_bg_p : R.drawable.vemultitrack_lite_font_item_bg_n);
        holder.iconImage.setBackgroundResource(selectedPosition == i ? R.drawable.vemultitrack_lite_font_item_bg_p : R.drawable.vemultitrack_lite_font_item_bg_n);
        // Downloaded fonts and row 0 show neither a progress bar nor the state icon, which was
        // hidden just above.
        if (item.isdownloaded() || i == 0) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // The lookup is by id, so a running download's progress stays with its font even if
            // the font moves to another row.
            LineProgress progress = progresses.get(item.id);
            if (progress != null) {
                holder.stateImage.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress.getProgress());
            } else {
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ImageView使用holder
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView stateImage;
        public ImageView iconImage;
        public TextView nameText;
        public CircleProgressBarView progressBar;

        public ImageHolder(View view) {
            super(view);
            stateImage = view.findViewById(R.id.ttf_state);
            iconImage = view.findViewById(R.id.ttf_img);
            nameText = view.findViewById(R.id.ttf_tv);
            progressBar = view.findViewById(R.id.ttf_pbar);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty; selectedIndex is stored as given, without
     * checking it against the list size.
     */
    public void updateItems(List<TtfInfo> list, int selectedIndex) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        this.selectedPosition =  selectedIndex;
        this.notifyDataSetChanged();
    }

    public TtfInfo getItem(int index) {
        return items.get(index);
    }

    /**
     * Download callbacks use this to find the row again, because the position captured at start
     * may point at a different font after updateItems.
     */
    private int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * position is recorded when a download starts, but binding reads only progress.
     */
    public static class LineProgress {
        public final int position;
        public int progress;

        public LineProgress(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * item下载监听
     */
    public class DownLoadListener implements View.OnClickListener {
        public int position;
        public ImageView stateImage;
        public CircleProgressBarView progressBar;

        private DownLoadListener() {
        }

        public void bind(int i, ImageView s, CircleProgressBarView p) {
            position = i;
            stateImage = s;
            progressBar = p;
        }

        @Override
        public void onClick(View v) {
            // Row 0 never downloads and does not change the selection; the tap is only reported.
            if (position == 0) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
                return;
            }
            TtfInfo ttfInfo = getItem(position);
            if (ttfInfo != null) {
                // A downloaded font is selected at once; otherwise the tap only starts a download,
                // and selection happens later in Finished.
                if (ttfInfo.isdownloaded()) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getItem(position));
                    }
                } else {
                    startDownload(position, stateImage, progressBar);
                }
            }
        }
    }

    public void startDownload(final int position, ImageView stateImage, CircleProgressBarView progressBar) {
        // The method returns once more than three downloads are tracked: with 4 in flight a fifth
        // tap does nothing, so at most four run together.
        boolean _istoomany = progresses.size() > 3;//下载数量大于3,暂不执行
        if (_istoomany) {
            return;
        }
        //未连接到网络时
        if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
            // A result of 0 from checkNetworkInfo is treated as offline: the user is prompted and
            // nothing starts.
            Utils.showAlertResId(context, R.string.please_check_network);
            return;
        }
        TtfInfo ttfInfo = getItem(position);
        if (ttfInfo != null && !ttfInfo.isdownloaded()) {
            // An existing entry means this font is already downloading, so repeated taps do not
            // start a second download.
            LineProgress lineProgress = progresses.get(ttfInfo.id);
            if (lineProgress == null) {
                final String local_path = PathUtils.getTtfDir();
                // The target file is named after the font's code plus ".ttf", inside the TTF
                // directory.
                final String zippath = PathUtils.resolvePath(local_path, ttfInfo.code+".ttf");
                DownLoadUtils ins = new DownLoadUtils(context, ttfInfo.id, ttfInfo.url, zippath);
                ins.DownFile(new IDownListener() {

                    @Override
                    public void onProgress(long id, int progress) {
                        // Progress is stored under the download id, which is the font id. The
                        // string payload to notifyItemChanged limits the redraw to that one row.
                        progresses.get((int) id).progress = progress;
                        int current = indexOfId(ttfInfo.id);
                        if (current >= 0) {
                            notifyItemChanged(current, "" + current);
                        }
                    }

                    @Override
                    public void Canceled(long id) {
                        // Removing the entry makes the next bind show the state icon again instead
                        // of the progress bar.
                        progresses.remove((int) id);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void Finished(long id, String path) {
                        ttfInfo.local_path = path;
                        progresses.remove((int) id);
                        // The finished font is saved to FontData as an ICategoryApi record, with
                        // its id and update time written as strings.
                        ICategoryApi tag = new ICategoryApi(ttfInfo.url, ttfInfo.icon, ttfInfo.code);
                        tag.setId("" + ttfInfo.id);
                        tag.setUpdatetime("" + ttfInfo.timeunix);
                        tag.setLocalPath(ttfInfo.local_path);
                        FontData.getInstance().insert(tag);
                        int current = indexOfId(ttfInfo.id);
                        // The font is no longer in the list, so the adapter only refreshes and
                        // nothing is selected or reported.
                        if (current < 0) {
                            notifyDataSetChanged();
                            return;
                        }
                        // The path is also written to the current list entry, which after
                        // updateItems may be a different object than the captured ttfInfo.
                        getItem(current).local_path = path;
                        // A completed download becomes the selection and is reported as if the
                        // user had tapped it.
                        selectedPosition = current;
                        notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(current, getItem(current));
                        }
                    }

                    @Override
                    public void onFailed(long id, int errcode) {
                        progresses.remove((int) id);
                        notifyDataSetChanged();
                    }
                });
                // The entry is added after DownFile returns and marks the font as in flight at 0%.
                progresses.put(ttfInfo.id, new LineProgress(position, 0));
                // The views come from the tapped row's listener; the null checks allow calls that
                // pass no views.
                if (stateImage != null) {
                    stateImage.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            }
        }
    }
}
