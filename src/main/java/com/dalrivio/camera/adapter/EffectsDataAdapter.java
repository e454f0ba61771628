/*
 * RecyclerView adapter for the camera effect list, with selection, download and error state per
 * row. A click selects the row and refreshes the old and new rows with a "check" payload, which
 * sends binding to updateItemState only. An effect whose files are already local is reported to
 * callBack. Otherwise the click starts a download, except for the two named time effects. A
 * finished download is unzipped into the effects folder, its parameters are parsed and registered
 * with EffectManager, and the selection is reported only if that row is still selected. Rows are
 * tracked by position text in downloadingPositions and failedPositions, and one downloadProgress
 * value is shared by all rows that are downloading.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.database.CameraEffectData;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.camera.model.EffectManager;
import com.dalrivio.camera.model.IApiInfo;
import com.dalrivio.camera.ui.ExtListItemStyle;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.helper.Utils;
import com.dalrivio.common.R;
import com.dalrivio.helper.GlideUtils;
import com.dalrivio.helper.PathUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 特效列表
 */
@SuppressLint("NotifyDataSetChanged")
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectsHolder> {

    /**
     * Must be set through setOnCallBack before rows are clicked, because the click handler calls
     * it without a null check.
     */
    public OnCallBack callBack;

    public final ArrayList<EffectFilterInfo> effects = new ArrayList<>();
    public final int textColorNormal;
    public final int textColorSelected;
    public final Context context;
    /**
     * Positions are kept as decimal strings, so remove(Object) removes by value; an Integer
     * argument could resolve to remove(int index).
     */
    public final ArrayList<String> downloadingPositions = new ArrayList<>();
    public final ArrayList<String> failedPositions = new ArrayList<>();
    /**
     * A single percentage shared by every downloading row; each row in downloadingPositions shows
     * the same value.
     */
    public int downloadProgress = 0;
    public final Handler handler = new Handler(msg -> false);
    public final RequestManager glideManager;

    public final int cornerRadiusPx;


    public EffectsDataAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        textColorNormal = ContextCompat.getColor(context, R.color.transparent_white);
        textColorSelected = ContextCompat.getColor(context, com.dalrivio.camera.R.color.camera_exposure_bg);
        cornerRadiusPx = CoreUtils.dip2px(context, 4);
    }

    @Override
    public EffectsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.dalrivio.camera.R.layout.vecamera_item_effect, parent, false);
        return new EffectsHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectsHolder holder, int position, List payloads) {
        // No payload means a full bind through super; any payload, such as "check", only refreshes
        // colours, border and progress without reloading the cover.
        if (payloads == null || payloads.size() <= 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemState(holder, position);
        }
    }


    @Override
    public void onBindViewHolder(final EffectsHolder holder, final int position) {
        // The listener captures the position at bind time, so it depends on the rebind that every
        // list change triggers here.
        holder.container.setOnClickListener(v -> {
            // forceSelect lets a click on the row that is already selected run the whole path
            // again.
            if (selectedPosition == position && !forceSelect) {
                return; // already selected
            }
            final int previousSelectedPosition = selectedPosition;
            selectedPosition = position;
            // Both the old and the new row are redrawn with the "check" payload, so only their
            // state changes and their images are not reloaded.
            notifyItemChanged(previousSelectedPosition, "check");
            notifyItemChanged(position, "check");
            EffectFilterInfo effect = getEffectAt(position);
            // Effect files already on disk: report the effect now, or hand 定格 items to
            // setThumbCallBack instead.
            if (FileUtils.isExist(effect.getLocalPath())) {
                if (TextUtils.equals("定格", effect.getType())) {
                    setThumbCallBack(new EffectThumbCallBack(this, effect, position));
                } else {
                    callBack.onEffectSelected(position, effect);
                }
            } else {
                // The two time effects named by these string resources need no download and are
                // reported directly; every other missing effect starts a download.
                if (!effect.getName().equals(context.getString(com.dalrivio.camera.R.string.vecamera_effect_time_slow)) && !effect.getName().equals(context.getString(com.dalrivio.camera.R.string.vecamera_effect_time_repeat))) {
                    startDownload(position);
                } else {
                    callBack.onEffectSelected(position, effect);
                }
            }
        });

        EffectFilterInfo item = effects.get(position);
        holder.caption.setText(item.getName());
        // For time-type items the cover holds a drawable resource id written as decimal text, so
        // Integer.parseInt fails with NumberFormatException if it is not numeric.
        if (context.getString(com.dalrivio.camera.R.string.vecamera_effcet_time).equals(item.getType())) {
            GlideUtils.loadGif(glideManager, holder.icon, Integer.parseInt(item.getCover()), 5);
        } else {
            // A cover ending in "gif", in any letter case, loads as a rounded animation; any other
            // cover loads as a rounded still image, both with radius 5.
            if (!TextUtils.isEmpty(item.getCover()) && item.getCover().toLowerCase().endsWith("gif")) {
                GlideUtils.loadRoundGif(glideManager, holder.icon, item.getCover(), 5);
            } else {
                GlideUtils.loadRoundImage(glideManager, holder.icon, item.getCover(), 5);
            }
        }
        updateItemState(holder, position);
    }

    public final void setThumbCallBack(IThumbCallBack effectThumbCallBack) {
    }


    public EffectFilterInfo getEffectAt(int position) {
        // Returns null outside 0..size-1; with 3 items, positions 0, 1 and 2 are valid and 3 or -1
        // give null.
        if (position >= 0 && position <= getItemCount() - 1) {
            return effects.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }


    public void setOnCallBack(OnCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Selects the first item whose getFile() text equals file, with a null file value compared as
     * "null"; with no match or empty input, nothing is selected (-1).
     */
    public void selectByFile(String file) {
        selectedPosition = -1;
        if (!TextUtils.isEmpty(file)) {
            for (int i = 0; i < effects.size(); i++) {
                if (file.equals(effects.get(i).getFile() + "")) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the same final list, so the list reference stays the same; select
     * is not range-checked.
     */
    public void setEffects(ArrayList<EffectFilterInfo> data, int select) {
        this.effects.clear();
        if (data != null && data.size() > 0) {
            this.effects.addAll(data);
        }
        selectedPosition = select;
        notifyDataSetChanged();
    }


    public class EffectsHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView caption;
        public ImageView failIcon;
        public LinearLayout adjustLayout;
        public ImageView icon;
        public ExtListItemStyle border;
        public RoundProgressBar loading;

        public EffectsHolder(View view) {
            super(view);
            container = (LinearLayout) Utils.findViewById(view, com.dalrivio.camera.R.id.ll_effect);
            caption = (TextView) Utils.findViewById(view, com.dalrivio.camera.R.id.tvItemCaption);
            failIcon = view.findViewById(com.dalrivio.camera.R.id.iv_fail_again);
            adjustLayout = view.findViewById(com.dalrivio.camera.R.id.llAdjust);
            icon = (ImageView) Utils.findViewById(view, com.dalrivio.camera.R.id.icon);
            border = (ExtListItemStyle) Utils.findViewById(view, com.dalrivio.camera.R.id.ivBorder);
            loading = (RoundProgressBar) Utils.findViewById(view, com.dalrivio.camera.R.id.loading);
        }
    }


    public void startDownload(int position) {
        CoreUtils.checkNetworkInfo(context);
        // Ignores a row that is already downloading or out of range, and any new download once 10
        // are in flight.
        if (downloadingPositions.contains(String.valueOf(position)) || position < 0 || position >= effects.size() || downloadingPositions.size() >= 10) {
            return;
        }
        IApiInfo apiInfo = getEffectAt(position);
        if (apiInfo == null || apiInfo.isExistFile(context)) {
            return;
        }
        // Recording the row before the download starts makes repeat clicks return early at the
        // check above.
        downloadingPositions.add(String.valueOf(position));
        downloadProgress = 0;
        notifyDataSetChanged();
        // The target file is named by the MD5 of the URL, so the same URL always maps to the same
        // download path.
        String file = PathUtils.getDownloadPath(MD5.getMD5(apiInfo.getFile()));
        downloadFile(position, apiInfo.getFile(), file);
    }

    private void downloadFile(int position, String url, String file) {
        // The position is passed as the download id, and every callback gets it back as a long
        // that is cast to int.
        new DownLoadUtils(context, position, url, file).DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                clearDownloadState((int) id);
            }

            @Override
            public void Finished(long id, String filePath) {
                // Progress is shown at 100 before unzipping; applyDownloadedEffect then clears the
                // state, which sets it back to 0.
                downloadProgress = 100;
                notifyDataSetChanged();
                applyDownloadedEffect((int) id, filePath);
            }

            @Override
            public void onFailed(long id, int errorCode) {

                // The row is marked failed once, deselected if it was selected, and removed from
                // the downloading list.
                String key = String.valueOf(id);
                if (!failedPositions.contains(key)) {
                    failedPositions.add(key);
                }
                if (selectedPosition == id) {
                    selectedPosition = -1;
                }
                clearDownloadState((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                // Every update redraws the whole list because the progress value is shared, not
                // stored per row.
                downloadProgress = progress;
                notifyDataSetChanged();
            }
        });
    }

    private void clearDownloadState(int position) {
        downloadProgress = 0;
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * 解压下载的特效包并应用
     *
     * @param position 列表位置
     * @param path     下载的压缩包路径
     */
    private void applyDownloadedEffect(int position, String path) {
        // Clears any earlier failure mark first; an unzip error below adds it back.
        failedPositions.remove(String.valueOf(position));
        // The position can be out of range if setEffects shrank the list while the download ran.
        if (position < 0 || position >= effects.size()) {
            clearDownloadState(position);
            return;
        }
        EffectFilterInfo item = effects.get(position);
        // The extraction folder is named by the hash of the zip path, so the same download path
        // always unzips into the same folder; the hash can be negative, e.g. "-12345".
        String localPath = PathUtils.getChildPath(PathUtils.getEffectsPath(), "" + path.hashCode());
        try {
            // unzip returns the folder that was actually used, and that replaces the computed one.
            localPath = FileUtils.unzip(path, localPath);
        } catch (IOException e) {
            e.printStackTrace();
            localPath = null;
            failedPositions.add(String.valueOf(position));
        }
        // Only after a successful unzip: the zip is deleted, and the item gets its local path plus
        // uniform parameters, repeat flag and repeat items parsed from the extracted folder.
        if (item != null && !TextUtils.isEmpty(localPath)) {
            FileUtils.deleteAll(path);
            item.setLocalPath(localPath);
            item.setParamList(EffectManager.getInstance().parseUniformParams(localPath));
            item.setRepeat(EffectManager.getInstance().isRepeatEnabled(localPath));
            item.setEffectRepeats(EffectManager.getInstance().parseRepeatItems(localPath));
            if (TextUtils.equals(item.getType(), "定格")) {
                setThumbCallBack(new EffectThumbCallBack(this, item, position));
            } else {
                applyEffect(item, position, null, true);
            }
        }
        // Runs after both success and failure, so the row always leaves the downloading state.
        clearDownloadState(position);
    }

    /**
     * Registers the effect, maps its file to its core filter id and stores stamp as the freeze
     * path (null for non-定格 effects). It saves the effect when isCollect is set, pushes the whole
     * list to EffectManager, and reports only if position is still selected, so a late download
     * does not override a newer choice.
     */
    public final void applyEffect(EffectFilterInfo info, int position, String stamp, boolean isCollect) {
        EffectManager.getInstance().registerEffectInfo(info);
        EffectManager.getInstance().putMd5Value(info.getFile(), info.getCoreFilterId());
        info.setFreeZePath(stamp);
        if (isCollect) {
            CameraEffectData.getInstance().saveEffect(info);
        }
        EffectManager.getInstance().setEffectInfos(effects);
        if (position == selectedPosition && callBack != null) {
            callBack.onEffectSelected(position, info);
        }
    }

    public interface IThumbCallBack {
        void success(String path);

        void failed();
    }

    public interface OnCallBack {
        void onEffectSelected(int position, EffectFilterInfo info);
    }

    /**
     * Runs on both full and payload binds. The selected row gets the highlight colour and border.
     * A downloading row shows the progress ring only while progress is above 0, always hides the
     * fail icon and returns early. Any other row hides the ring and shows the fail icon only if
     * its position is in failedPositions.
     */
    public final void updateItemState(EffectsHolder holder, int position) {
        EffectFilterInfo item = effects.get(position);
        if (selectedPosition == position) {
            holder.caption.setTextColor(textColorSelected);
        } else {
            holder.caption.setTextColor(textColorNormal);
        }
        holder.border.setSelected(selectedPosition == position);
        // llAdjust may be absent from the layout, in which case findViewById returned null.
        if (holder.adjustLayout != null) {
            holder.adjustLayout.setVisibility(View.GONE);
        }
        String key = String.valueOf(position);
        if (downloadingPositions.contains(key)) {
            if (downloadProgress > 0) {
                holder.loading.setVisibility(View.VISIBLE);
                holder.loading.setProgress(downloadProgress);
            } else {
                holder.loading.setVisibility(View.GONE);
                holder.loading.setProgress(0);
            }
            holder.failIcon.setVisibility(View.GONE);
            return;
        }
        holder.loading.setVisibility(View.GONE);
        holder.loading.setProgress(0);
        if (failedPositions.contains(key)) {
            holder.failIcon.setVisibility(View.VISIBLE);
        } else {
            holder.failIcon.setVisibility(View.GONE);
        }
    }

}
