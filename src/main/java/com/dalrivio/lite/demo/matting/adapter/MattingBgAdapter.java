/*
 * Shows a list of IStyle backgrounds as selectable thumbnails, each with a name, a highlight
 * stroke when selected, a download badge and a round progress bar. A tap goes through
 * ViewClickListener, which either hands the style to the inherited listener or, for positions
 * above 1 with no local file, starts a download through startDownloadAt. Download callbacks update
 * the shared progress and downloadingPosition fields, store the downloaded path on the style, and
 * rebind the whole list. Positions 0 and 1 act as built-in entries: they never show the badge or
 * the progress bar, and they still respond when tapped while already selected.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.IStyle;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class MattingBgAdapter extends BaseRVAdapter<MattingBgAdapter.ImageHolder> {
    private final RequestManager glideManager;
    private Context context;
    private ArrayList<IStyle> styles = new ArrayList<>();
    /**
     * Positions with a download in flight, stored as strings. startDownloadAt refuses a position
     * that is already here and stops adding once the list holds 10 entries.
     */
    private ArrayList<String> downloadingKeys = new ArrayList<>();
    /**
     * Percent drawn by the progress bar of downloadingPosition. It is set to 0 when a download
     * starts, overwritten by each onProgress callback, and set to 100 when the download finishes.
     */
    private int progress = 1;

    public MattingBgAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        this.context = context;
    }

    /**
     * The elements are copied into the adapter's own list, so a later change to styleDataList does
     * not reach the adapter. Null or empty input leaves the list empty, and selectBgPosition is
     * not range-checked.
     */
    public void setData(ArrayList<IStyle> styleDataList, int selectBgPosition) {
        styles.clear();
        if (styleDataList != null && styleDataList.size() > 0) {
            styles.addAll(styleDataList);
        }
        selectedPosition = selectBgPosition;
        notifyDataSetChanged();
    }

    /**
     * When non-null, loadPreview draws this image over the resource thumbnail of position 1.
     */
    private String firstImagePath = null;

    public final IStyle getStyle(int position) {
        return styles.get(position);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // The click listener is created once per item view in onCreateViewHolder and kept as the
        // view's tag, so a rebind only changes which position it reports.
        final ViewClickListener viewClickListener = (ViewClickListener) holder.itemView.getTag();
        viewClickListener.setPosition(position);

        // A recycled view may still show the badge or progress bar from another item, so both are
        // hidden first and shown again only when this position needs them.
        holder.progressBar.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.nameText.setSelected(true);
            if (selectedPosition > 1 && downloadingPosition == position) {//显示进度，显示圆形进度
                holder.progressBar.setProgress(progress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.nameText.setSelected(false);
        }

        holder.imageView.setStrokeColor(selectedPosition == position ? AppCompatResources.getColorStateList(context, R.color.vepub_main_hl_color) : AppCompatResources.getColorStateList(context, R.color.transparent));

        IStyle style = getStyle(position);
        // The badge marks items past the two built-in entries that have no local file and are not
        // the current download. For example, position 3 with an empty local path shows the badge
        // while position 5 is downloading.
        if (position > 1 && TextUtils.isEmpty(style.getLocalPath()) && downloadingPosition != position) {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        // A non-zero resource id means the thumbnail comes from a bundled resource. Otherwise the
        // style's icon is loaded as a cover image.
        if (style.getResId() != 0) {
            GlideUtils.loadRoundedResource(this.glideManager, holder.imageView, style.getResId());
            if (position == 1 && firstImagePath != null) {
                loadPreview(holder.imageView, firstImagePath);
            }
        } else {
            GlideUtils.loadCoverImage(this.glideManager, holder.imageView, style.getIcon());
        }
        holder.nameText.setText(style.getName());
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        // An empty payload list means a full rebind. Any payload is treated as a progress-only
        // update that refreshes just the bar from the shared progress field.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.progressBar.setProgress(progress);
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(context).inflate(com.dalrivio.lite.R.layout.velite_item_matting_bg_layout, viewGroup, false);
        ViewClickListener viewClickListener = new ViewClickListener();
        mView.setOnClickListener(viewClickListener);
        mView.setTag(viewClickListener);
        return new ImageHolder(mView);
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private int downloadingPosition = -1;

    /**
     * downloadingPosition and progress are reset before any check runs, including for a request
     * that is then refused. The network toast is only a warning, and the download is still
     * attempted.
     */
    public void startDownloadAt(int position) {
        downloadingPosition = position;
        progress = 0;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showToast(context, context.getString(R.string.please_check_network));
        }
        if (!downloadingKeys.contains(String.valueOf(position)) && position >= 0 && position < styles.size() && downloadingKeys.size() < 10) {
            downloadingKeys.add(String.valueOf(position));
            notifyDataSetChanged();

            IStyle mStyle = getStyle(position);
            if (mStyle != null) {
                // With no local file, the background is fetched to the path that PathUtils derives
                // from its URL. With a local file, the style goes straight to the listener.
                if (TextUtils.isEmpty(mStyle.getLocalPath())) {
                    String saveFile = PathUtils.getBackgroundPath(mStyle.getUrl());
                    downloadBackground(position, mStyle.getUrl(), saveFile);
                } else {
                    listener.onItemClick(position, mStyle);
                }
            }
        }
    }

    private void downloadBackground(int position, String fileUrl, String saveFile) {
        notifyDataSetChanged();
        // The list position doubles as the download id. Each callback below compares that id with
        // downloadingPosition and casts it back to int.
        DownLoadUtils download = new DownLoadUtils(context, position, fileUrl, saveFile);
        download.setConfig(0L, 50, 100);
        download.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                // Only the current download resets the shared progress state. A download that has
                // been superseded is just untracked.
                if (downloadingPosition == id) {
                    downloadingPosition = -1;
                    progress = 0;
                }
                untrackDownloading((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                if (downloadingPosition == id) {
                    downloadingPosition = -1;
                    progress = 100;
                }
                applyDownloadedPath((int) id, fileUrl, path);
            }

            @Override
            public void onFailed(long id, int status) {
                if (downloadingPosition == id) {
                    progress = 0;
                    downloadingPosition = -1;
                }
                untrackDownloading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                // The parameter shadows the field, which is why the assignment below is qualified.
                // Progress from any download other than the current one is dropped.
                if (downloadingPosition != id) {
                    return;
                }
                MattingBgAdapter.this.progress = progress;
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Listeners are told only if the item is still selected. An out-of-range id, or one whose
     * item no longer has fileUrl, is still untracked.
     */
    private void applyDownloadedPath(final int id, String fileUrl, String filePath) {
        // Comparing fileUrl covers the case where setData replaced the list during the download.
        // Without it, the path could be written onto a different style that now sits at this
        // index.
        if (id >= 0 && id < styles.size() && TextUtils.equals(fileUrl, getStyle(id).getUrl())) {
            IStyle style = getStyle(id);
            style.setLocalPath(filePath);
            styles.set(id, style);
            if (selectedPosition == id && listener != null) {
                listener.onItemClick(id, style);
            }
            untrackDownloading(id);
        } else {
            untrackDownloading(id);
        }
    }

    /**
     * Keys are removed by their String value, the same form startDownloadAt stores them in. A
     * missing key changes nothing, but the list is still rebound.
     */
    private void untrackDownloading(int id) {
        downloadingKeys.remove(String.valueOf(id));
        notifyDataSetChanged();
    }

    private void loadPreview(ImageView view, String path) {
        GlideUtils.loadImageWithStyle(this.glideManager, view, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the selected item again does nothing, except for positions 0 and 1. For
            // example, with 3 selected, a tap on 3 returns here; with 1 selected, a tap on 1
            // carries on and notifies the listener again.
            if (selectedPosition == position && selectedPosition != 1 && position != 0) {
                return;
            }

            selectedPosition = position;
            // An item past position 1 with no local file is downloaded first, and it reaches the
            // listener from the download callback only if it is still selected. Any other item
            // goes to the listener at once.
            if (position > 1 && TextUtils.isEmpty(getStyle(position).getLocalPath())) {
                startDownloadAt(position);
            } else {
                listener.onItemClick(position, getStyle(position));
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one item's views, looked up by id once when the holder is created.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        ShapeableImageView imageView;
        TextView nameText;
        ImageView iconView;
        RoundProgressBar progressBar;

        public ImageHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.dalrivio.lite.R.id.sdv_src);
            nameText = itemView.findViewById(com.dalrivio.lite.R.id.tvName);
            iconView = itemView.findViewById(com.dalrivio.lite.R.id.iconBg);
            progressBar = itemView.findViewById(com.dalrivio.lite.R.id.progressBar);
        }
    }
}
