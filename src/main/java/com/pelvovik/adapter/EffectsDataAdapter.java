/*
 * Binds a list of EffectFilterInfo entries into RecyclerView rows, optionally followed by one
 * footer row that shows a collection hint. Tapping a row moves the selection and then does one of
 * two things: it reports the click to OnCallBack directly, or it first runs startDownload,
 * downloadEffect and onDownloadFinished to fetch and unzip the package and register it through
 * applyEffect. Downloads in progress and failed downloads are tracked by position strings in
 * downloadingIds and failedIds, and bindItemState reads those sets to draw each row. Items of the
 * "定格" type also capture a still of the current player frame on a pool thread, then hand it to
 * applyEffect on the handler's thread. setCallBack must be called before rows are tapped or
 * downloads finish.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.EffectData;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.IApiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 特效相关的adapter
 */
@SuppressLint("NotifyDataSetChanged")
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectsHolder> {

    /**
     * Receives effect clicks and supplies the VirtualVideo and player that captureFreezeFrame
     * reads; most paths call it without a null check.
     */
    public OnCallBack callBack;
    public final Context context;
    /**
     * Backing list for item rows: positions 0 to size-1 map directly to entries, and the footer,
     * when shown, sits at index size.
     */
    public final ArrayList<EffectFilterInfo> effectInfos = new ArrayList<>();
    /**
     * Positions, as decimal strings, whose download or unzip failed; these rows show the retry
     * icon until a later download of the same position finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * Positions, as decimal strings, with a download running. The marks are keyed by index rather
     * than by effect, so they stay on the same index if setData replaces the list.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    public final int unselectedColor;
    public final int selectedColor;
    public boolean showFooter = false;
    /**
     * Chooses both the row layout and which image view in EffectsItemHolder is used for the cover
     * and the selection state.
     */
    public final boolean isPad;
    /**
     * 4 dp converted to pixels, used for the loading view, the retry icon and the pad cover
     * corners.
     */
    public final int cornerRadius;
    public final RequestManager requestManager;

    /**
     * 用于切回主线程处理
     */
    public final Handler handler = new Handler(message -> false);

    /**
     * Resolves the colours, corner size and pad flag once, so rows never look them up again while
     * binding.
     */
    public EffectsDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.requestManager = requestManager;
        unselectedColor = ContextCompat.getColor(context, R.color.transparent_white);
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
        cornerRadius = CoreUtils.dip2px(context, 4);
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<EffectFilterInfo> infos, int selectId) {
        // A null or empty list leaves the adapter empty; selectId is stored directly as the
        // selected index, not matched against any id.
        effectInfos.clear();
        if (null != infos && infos.size() > 0) {
            effectInfos.addAll(infos);
        }
        selectedPosition = selectId;
        notifyDataSetChanged();
    }

    /**
     * 停止所有正在下载的任务
     */
    public void cancelAllDownloads() {
        // The marks are cleared without a notify call, so rows keep their spinner until they are
        // next bound.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void onBindViewHolder(@NonNull EffectsHolder holder, int position) {
        if (holder instanceof EffectsItemHolder) {
            EffectsItemHolder itemHolder = (EffectsItemHolder) holder;

            // The listener captures the position at bind time; notifyDataSetChanged rebinds every
            // row, so the captured value is refreshed after each full data change.
            itemHolder.container.setOnClickListener(v -> {
                int lastSelected = selectedPosition;
                // Tapping the row that is already selected does nothing unless the base adapter's
                // allowReselect is set.
                if (selectedPosition == position && !allowReselect) {
                    return;
                }
                selectedPosition = position;
                // The old and the new row are both refreshed with a "check" payload, so only their
                // state is redrawn and their covers are not reloaded.
                notifyItemChanged(lastSelected, "check");
                notifyItemChanged(selectedPosition, "check");
                EffectFilterInfo effectInfo = getItem(position);
                // 已有文件
                if (FileUtils.isExist(effectInfo.getLocalPath())) {
                    if (TextUtils.equals("定格", effectInfo.getType())) {
                        // The capture callback runs on a pool thread, so the result is posted to
                        // handler, and only while the Activity is alive; context must be an
                        // Activity for this cast.
                        captureFreezeFrame(freezePath -> {
                            if (!((Activity) context).isDestroyed()) {
                                handler.post(() -> applyEffect(effectInfo, position, freezePath, false));
                            }
                        });

                    } else {
                        // Effects of other types that are already on disk are reported directly,
                        // without passing through applyEffect again.
                        callBack.onEffectClick(position, null);
                    }
                } else {
                    // 特殊处理  慢放  重复的
                    if (effectInfo.getName().equals(context.getString(R.string.effect_time_slow)) ||
                            effectInfo.getName().equals(context.getString(R.string.effect_time_repeat))) {
                        // The slow-motion and repeat entries, matched by their localized names,
                        // need no package and are reported at once.
                        callBack.onEffectClick(position, null);
                    } else {
                        // Everything else is downloaded first; the click is reported later from
                        // applyEffect, and only if this row is still selected then.
                        startDownload(position);
                    }
                }
            });
            // A long press toggles the favourite state and saves it at once; removing an item also
            // sends position -1 with a null path to the callback.
            itemHolder.container.setOnLongClickListener(v -> {
                EffectFilterInfo databean = effectInfos.get(position);
                if (!CollectUtils.isCollected(databean)) {
                    CollectUtils.addCollect(databean);
                    showAlert(context, context.getString(R.string.vemultitrack_collection_successful));
                } else {
                    CollectUtils.removeCollect(databean);
                    showAlert(context, context.getString(R.string.vemultitrack_cancel_favorite));
                    if (callBack != null) {
                        callBack.onEffectClick(-1, null);
                    }
                }
                CollectUtils.save();
                // A full refresh is used because the favourite icon and, for the footer, the hint
                // text can both change.
                notifyDataSetChanged();
                return true;
            });

            int dataIndex = position;
            final EffectFilterInfo databean = effectInfos.get(dataIndex);
            itemHolder.titleView.setText(databean.getName());
            ImageView imageView;
            if (isPad) {
                imageView = itemHolder.padImageView;
            } else {
                imageView = itemHolder.iconView;
            }
            // Items whose type equals the effcet_time string store a drawable resource id in
            // cover, which is parsed as an int; a non-numeric cover there throws
            // NumberFormatException.
            if (context.getString(R.string.effcet_time).equals(databean.getType())) {
                GlideUtils.loadRoundedResource(requestManager, imageView,
                        Integer.parseInt(databean.getCover()), 5);
            } else if (!TextUtils.isEmpty(databean.getCover()) && databean.getCover().toLowerCase().endsWith("gif")) {
                GlideUtils.loadImageWithPlaceholder(requestManager, imageView, databean.getCover(), 5);
            } else {
                GlideUtils.loadRoundedImage(requestManager, imageView, databean.getCover(), 5);
            }
            bindItemState(itemHolder, position);
        } else if (holder instanceof EffectsFootHolder) {
            EffectsFootHolder footHolder = (EffectsFootHolder) holder;
            // With an empty list the footer formats collect_tipss with the effect menu name twice;
            // otherwise it shows the plain collect_tips text.
            if (effectInfos.size() < 1) {
                footHolder.promptView.setText(context.getString(R.string.collect_tipss,
                        context.getString(R.string.edit_menu_effect),
                        context.getString(R.string.edit_menu_effect)));
            } else {
                footHolder.promptView.setText(context.getString(R.string.collect_tips));
            }
        }
    }

    /**
     * 局部刷新：收藏、选中、下载状态
     */
    @Override
    public void onBindViewHolder(@NonNull EffectsHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload, such as "check", redraws only the state through bindItemState and
        // keeps the cover and listeners; a footer row bound with a payload is left unchanged.
        // Without a payload the superclass path is taken instead.
        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof EffectsItemHolder) {
                EffectsItemHolder itemHolder = (EffectsItemHolder) holder;
                bindItemState(itemHolder, position);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public EffectsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is an effect row; every other type, including the footer type 1, inflates the
        // footer layout.
        if (viewType == 0) {
            View view;
            if (isPad) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pad_item_effect, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_effect, parent, false);
            }
            return new EffectsItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collect_foot, parent, false);
            return new EffectsFootHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collect_foot, parent, false);
            return new EffectsFootHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds exactly one row after the data.
        if (showFooter) {
            return effectInfos.size() + 1;
        }
        return effectInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer: with 5 effects and the footer shown, the count is 6,
        // and position 5 gives 5 + 1 >= 6, so type 1.
        if (showFooter && position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull EffectsHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the footer spans all columns and effect rows take one.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    public EffectFilterInfo getItem(int position) {
        // Out-of-range indexes, including the footer index, return null instead of throwing.
        if (position >= 0 && position < effectInfos.size()) {
            return effectInfos.get(position);
        }
        return null;
    }

    public int findPositionById(String resId) {
        if (TextUtils.isEmpty(resId)) {
            return -1;
        }
        // The loop runs to getItemCount, which includes the footer index, but getItem returns null
        // there, so only effect rows can match; the first network-id match wins, otherwise -1.
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            EffectFilterInfo item = getItem(i);
            if (item != null && resId.equals(item.getNetworkId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callback contract: onEffectClick gets the row position and a freeze path, which is null
     * except for freeze-frame effects; getVirtualVideo and getPlayer are called from a pool thread
     * inside captureFreezeFrame.
     */
    public interface OnCallBack {
        void onEffectClick(int position, String freezePath);

        VirtualVideo getVirtualVideo();

        VirtualVideoView getPlayer();
    }

    public void setCallBack(OnCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Selects the first row whose file equals the argument. It calls the base setter directly,
     * bypassing this class's override, so no download starts; an empty or unmatched file leaves
     * the selection unchanged.
     */
    public void selectByFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            for (int i = 0; i < effectInfos.size(); i++) {
                if (file.equals(effectInfos.get(i).getFile())) {
                    super.setSelectedPosition(i);
                    return;
                }
            }
        }
    }


    /**
     * 是否显示底部提示栏
     */
    public void setShowFooter(boolean show) {
        // No notify call is made here, so the caller must refresh for the footer to appear or
        // vanish.
        showFooter = show;
    }

    /**
     * 开始下载特效文件
     *
     * @param position 索引
     */
    public void startDownload(int position) {
        // The network check only shows an alert; the conditions below alone decide whether a
        // download starts.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // A download starts only for a valid index that is not already downloading, and while
        // fewer than 10 downloads are active.
        if (!downloadingIds.contains(String.valueOf(position)) &&
                position >= 0 && position < effectInfos.size() && downloadingIds.size() < 10) {
            IApiInfo info = getItem(position);
            if (null != info) {
                // If the file already exists, nothing happens here and no callback is made.
                if (!info.isExistFile(context)) {
                    downloadingIds.add(String.valueOf(position));
                    notifyDataSetChanged();
                    // The zip name comes from the MD5 of the file URL, so the same URL always maps
                    // to the same zip path.
                    String savePath = PathUtils.getZipPath(MD5.getMD5(info.getFile()));
                    // The position doubles as the download id, which the listener returns to find
                    // the item again.
                    downloadEffect(position, info.getFile(), savePath);
                }
            }
        }
    }

    /**
     * 对ItemView的内容根据状态进行处理
     */
    public final void bindItemState(EffectsItemHolder holder, int position) {
        // The order of checks matters: a downloading row hides the retry icon and returns, a
        // failed row shows it and returns, and only after that can a selected, adjustable row show
        // adjustLayout.
        EffectFilterInfo data = effectInfos.get(position);
        // 是否收藏
        holder.collectIcon.setVisibility(CollectUtils.isCollected(data) ? View.VISIBLE : View.GONE);
        // 是否选中
        if (selectedPosition == position) {
            holder.titleView.setTextColor(selectedColor);
        } else {
            holder.titleView.setTextColor(unselectedColor);
        }
        if (isPad) {
            holder.padImageView.setChecked(selectedPosition == position);
        } else {
            holder.borderView.setSelected(selectedPosition == position);
        }
        // adjustLayout is hidden first so a recycled row does not keep it visible; some layouts
        // lack it, which leaves it null.
        if (null != holder.adjustLayout) {
            holder.adjustLayout.setVisibility(View.GONE);
        }

        // 是否正在下载
        String id = String.valueOf(position);
        if (downloadingIds.contains(id)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
            return;
        } else {
            holder.loadingView.setVisibility(View.GONE);
        }
        // 是否下载失败
        if (failedIds.contains(id)) {
            holder.failIcon.setVisibility(View.VISIBLE);
            return;
        } else {
            holder.failIcon.setVisibility(View.GONE);
        }
        // 是否可调节
        if (selectedPosition == position && data.isAdjust()) {
            if (null != holder.adjustLayout) {
                holder.adjustLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 下载网络特效数据包
     *
     * @param id       数据包id  用index作为Key，保证不重复
     * @param url      下载路径
     * @param savePath 下载到本地后保存的路径
     */
    private void downloadEffect(int id, String url, String savePath) {
        // Cancellation only clears the downloading mark, and progress is ignored; the long id is
        // cast back to the int position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, id, url, savePath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                clearDownloadingState((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                onDownloadFinished((int) id, path);
            }

            @Override
            public void onProgress(long id, int progress) {
                // 没使用
            }

            @Override
            public void onFailed(long id, int errCode) {
                String sId = String.valueOf(id);
                if (!failedIds.contains(sId)) {
                    failedIds.add(sId);
                }
                // Dropping the selection of a failed row lets the next tap pass the reselect check
                // and retry the download.
                if (selectedPosition == id) {
                    selectedPosition = -1;
                }
                clearDownloadingState((int) id);
            }
        });
    }

    /**
     * 下载成功后的逻辑
     */
    private void onDownloadFinished(int id, String path) {
        // Any earlier failure mark is removed first; an id beyond the current list, for example
        // after setData shrank it, only clears the downloading mark.
        failedIds.remove(String.valueOf(id));
        if (id < 0 || id >= effectInfos.size()) {
            clearDownloadingState(id);
            return;
        }
        EffectFilterInfo info = effectInfos.get(id);
        // The unzip folder sits under the effects directory and is named after the hash code of
        // the zip path.
        String unZippath = PathUtils.resolvePath(PathUtils.getEffectsDir(), String.valueOf(path.hashCode()));
        String targetPath = null;
        try {
            targetPath = FileUtils.unzip(path, unZippath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If unzipping fails, targetPath stays null. The zip is then kept, nothing is applied and
        // the item is marked failed, but the downloading mark is still cleared below.
        if (null != info && !TextUtils.isEmpty(targetPath)) {
            // The zip is deleted only after a successful unzip, and the parameter lists are then
            // read from the unzipped folder.
            FileUtils.deleteAll(path);
            info.setLocalPath(targetPath);
            info.setParamList(EffectManager.getInstance().getParamList(targetPath));
            info.setEffectRepeats(EffectManager.getInstance().getRepeatParamList(targetPath));
            if (TextUtils.equals(info.getType(), "定格")) {
                captureFreezeFrame(freezePath -> {
                    if (!((Activity) context).isDestroyed()) {
                        // addDb is true on this path, so the fresh effect is also inserted into
                        // EffectData.
                        handler.post(() -> applyEffect(info, id, freezePath, true));
                    }
                });
            } else {
                applyEffect(info, id, null, true);
            }
        } else {
            failedIds.add(String.valueOf(id));
            if (selectedPosition == id) {
                selectedPosition = -1;
            }
        }
        // Reached on every branch, so the spinner always stops and the list is refreshed.
        clearDownloadingState(id);
    }

    /**
     * 将正在下载状态消失，UI刷新
     */
    private void clearDownloadingState(int id) {
        // A full refresh redraws every row, so failure marks set just before also become visible.
        downloadingIds.remove(String.valueOf(id));
        notifyDataSetChanged();
    }

    /**
     * 特效设置到引擎，并判断position是否正处于被选中状态，因为用户可能在下载未完成时选择了其它素材
     */
    public final void applyEffect(EffectFilterInfo effect, int position, String freezePath, boolean addDb) {
        // Initialises the effect and then adds its file under its core filter id; afterwards the
        // whole effectInfos list replaces the manager's filter list.
        EffectManager.getInstance().init(effect);
        EffectManager.getInstance().add(effect.getFile(), effect.getCoreFilterId());

        if (addDb) {
            EffectData.getInstance().insert(effect);
        }
        EffectManager.getInstance().setFilterList(effectInfos);

        // 还是当前选中时才回调
        if (position == selectedPosition) {
            callBack.onEffectClick(position, freezePath);
        }
    }

    /**
     * Holds the views of one effect row: padImageView is set only on pad, and iconView and
     * borderView only otherwise, so callers branch on isPad the same way.
     */
    public class EffectsItemHolder extends EffectsHolder {
        public ImageView collectIcon;
        public LinearLayout container;
        public TextView titleView;
        public LoadingView loadingView;
        public ImageView failIcon;
        public LinearLayout adjustLayout;

        public ImageView iconView;
        public ExtRoundRectSimpleDraweeView padImageView;
        public ExtListItemStyle borderView;

        public EffectsItemHolder(View view) {
            super(view);
            collectIcon = view.findViewById(R.id.iv_collect);
            container = view.findViewById(R.id.ll_effect);
            titleView = view.findViewById(R.id.tvItemCaption);
            loadingView = view.findViewById(R.id.loading);
            failIcon = view.findViewById(R.id.iv_fail_again);
            adjustLayout = view.findViewById(R.id.llAdjust);

            // The retry icon is loaded once per holder; after that bindItemState only toggles its
            // visibility.
            loadingView.setRound(cornerRadius);
            GlideUtils.loadRoundedResource(requestManager, failIcon, R.drawable.ic_fail_again, cornerRadius);

            if (isPad) {
                padImageView = view.findViewById(R.id.ivItemImage2);
                padImageView.setCornersRadius(cornerRadius);
            } else {
                iconView = view.findViewById(R.id.icon);
                borderView = view.findViewById(R.id.ivBorder);
            }
        }
    }

    /**
     * Holds the footer row's single hint text view.
     */
    public class EffectsFootHolder extends EffectsHolder {

        public TextView promptView;

        public EffectsFootHolder(View view) {
            super(view);
            promptView = view.findViewById(R.id.tv_prompt);
        }
    }


    /**
     * Common base type, so the adapter can return both effect rows and the footer from one holder
     * type.
     */
    public class EffectsHolder extends RecyclerView.ViewHolder {

        public EffectsHolder(View view) {
            super(view);
        }

    }

    /**
     * Receives the saved frame path, or null when the snapshot failed; it is called on the pool
     * thread.
     */
    public interface IThumbCallBack {
        void onSuccess(String freezePath);
    }

    /**
     * 捕捉当前时间戳的帧图片
     */
    public final void captureFreezeFrame(IThumbCallBack callBack) {
        // The parameter callBack shadows the field, so this.callBack is the OnCallBack and
        // callBack is the result receiver.
        ThreadPoolUtils.executeEx(() -> {
            BaseVirtual virtualVideo = this.callBack.getVirtualVideo();
            float curTime = this.callBack.getPlayer().getCurrentPosition();
            float widthHeightRatio = 1;
            // If the player size cannot be read, the ratio stays 1 and the bitmap is square.
            try {
                widthHeightRatio = (float) this.callBack.getPlayer().getVideoWidth() /
                        (this.callBack.getPlayer().getVideoHeight() + 0.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int minSize = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
            int outHeight;
            // The shorter side is made equal to the configured minimum: for 1920x1080 with a
            // minimum of 720, the ratio is about 1.778, giving a width of 1280 and a height of
            // 720; for 1080x1920 the width stays 720 and the height becomes 1280.
            if (widthHeightRatio > 1) {
                minSize = (int) (widthHeightRatio * minSize);
            }
            outHeight = (int) (minSize / widthHeightRatio);
            Bitmap bitmap = Bitmap.createBitmap(minSize, outHeight, Bitmap.Config.ARGB_8888);
            String freezePath = null;
            boolean isOk = virtualVideo.getSnapshot(context, curTime, bitmap, false);
            if (isOk) {
                Matrix matrix = new Matrix();
                // The snapshot is copied through a translation matrix; if that copy runs out of
                // memory, the original bitmap is saved instead.
                matrix.postTranslate(bitmap.getWidth(), 0);
                Bitmap mirrorBmp = null;
                try {
                    mirrorBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                freezePath = PathUtils.createTempPath("freeze", "jpg");
                if (null != mirrorBmp) {
                    BitmapUtils.saveBitmap(mirrorBmp, freezePath);
                } else {
                    BitmapUtils.saveBitmap(bitmap, freezePath);
                }
            }
            // The source bitmap is recycled in every case, only after any save has used it.
            bitmap.recycle();
            callBack.onSuccess(freezePath);
        });

    }

    @Override
    public void setSelectedPosition(int newPosition) {
        // A programmatic selection also starts the download when the selected effect's file is
        // missing.
        super.setSelectedPosition(newPosition);
        if (selectedPosition >= 0 && selectedPosition < effectInfos.size()) {
            startDownload(selectedPosition);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a GridLayoutManager every index past the data, which is only the footer,
                    // spans the full width.
                    if (position >= effectInfos.size()) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }
}
