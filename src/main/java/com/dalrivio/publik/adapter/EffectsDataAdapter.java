/*
 * Backs a RecyclerView list of effect thumbnails, tracks which item is selected and runs the
 * download, unzip and registration of effects not yet on the device. A tap goes through
 * ViewClickListener, which selects local items through the callback, or goes through
 * startDownload, whose listener feeds progress into downloadInfos and rebinds rows. Once a
 * download finishes, applyFilterEffect registers the effect. Freeze-type effects first need a
 * snapshot frame from generateThumbnail, which runs on a worker thread; its result is posted back
 * through handler. The same adapter can serve several effect categories, so a selection is the
 * pair (selectedType, selectedPosition), compared against the current itemType.
 */
package com.dalrivio.publik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.pelvovik.database.EffectData;
import com.dalrivio.publik.model.DownLoadInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.manager.EffectManager;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds its own copy of the effect list, so later changes to the caller's list do not show until
 * setEffects is called again.
 */
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectsHolder>
{

    public interface IThumbCallBack
    {
        void onSuccess(String fileName);
    }

    /**
     * Backing list, replaced wholesale by setEffects; all positions used by the adapter index into
     * it.
     */
    public ArrayList<EffectFilterInfo> effects = new ArrayList<>();

    /**
     * In-flight downloads keyed by Utils.urlToId of the effect URL, created on the first download;
     * an entry exists only while its download runs.
     */
    public SparseArray<DownLoadInfo> downloadInfos = null;
    public Context context;
    public final RequestManager requestManager;
    public ICallBack callback;
    /**
     * Category currently shown; progress and selection refreshes are applied only when a stored
     * type equals this.
     */
    public int itemType = -1;
    public int selectedType = -1;
    public int normalTextColor, selectedTextColor;

    /**
     * Posted runnables run on the looper of the thread that built the adapter, which moves
     * worker-thread thumbnail results back to that thread.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    public EffectsDataAdapter(Context context, RequestManager requestManager)
    {
        super();
        this.context = context;
        this.requestManager = requestManager;
        Resources resources = context.getResources();
        normalTextColor = resources.getColor(R.color.transparent_white);
        selectedTextColor = resources.getColor(R.color.theme_color);

    }

    public int getCurrentType()
    {
        return selectedType;
    }

    @Override
    public int getItemCount()
    {
        return effects.size();
    }

    public EffectFilterInfo getItem(int position)
    {
        // Out-of-range positions, including any position on an empty list, give null instead of
        // throwing.
        if (position < 0 || position > getItemCount() - 1)
        {
            return null;
        }
        return effects.get(position);
    }


    @Override
    public EffectsHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vepub_effect_item, parent, false);
        EffectsHolder holder = new EffectsHolder(view);
        // One listener per holder, kept in the thumbnail's tag so onBindViewHolder can update its
        // position instead of allocating a new one.
        ViewClickListener listener = new ViewClickListener();
        holder.thumbView.setOnClickListener(listener);
        holder.thumbView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(EffectsHolder holder, final int position)
    {
        EffectFilterInfo info = effects.get(position);
        ViewClickListener listener = (ViewClickListener) holder.thumbView.getTag();
        listener.setPosition(position);
        holder.titleView.setText(info.getName());
        // For items of the time-effect type the cover string holds an integer drawable resource
        // id; for all others it is an image location.
        if (context.getString(R.string.effcet_time).equals(info.getType()))
        {
            GlideUtils.loadRoundedResource(requestManager, holder.thumbView, Integer.parseInt(info.getCover()));
        } else
        {
            GlideUtils.loadCoverImage(requestManager, holder.thumbView, info.getCover());
        }
        bindDownloadState(holder, position);
    }

    public void setEffects(ArrayList<EffectFilterInfo> effects)
    {
        this.effects.clear();
        // A null or empty argument leaves the adapter empty.
        if (effects != null && effects.size() > 0)
        {
            this.effects.addAll(effects);
        }
        notifyDataSetChanged();
    }

    public class ViewClickListener extends BaseItemClickListener
    {

        public ViewClickListener()
        {
            super();
        }

        @Override
        public void onClick(View view)
        {
            // Tapping the current selection again does nothing unless reselectable is set.
            if (selectedPosition == position && selectedType == itemType && !reselectable)
            {
                return;
            }

            //恢复没选
            if (selectedPosition != -1 && selectedType == itemType)
            {
                notifyItemChanged(selectedPosition);
            }
            //重新选中
            selectedPosition = position;
            selectedType = itemType;
            notifyItemChanged(position);
            // The type is captured now so an async thumbnail result is tied to the category that
            // was tapped, even if setItemType changes it meanwhile.
            final int itemType = EffectsDataAdapter.this.itemType;
            final EffectFilterInfo info = getItem(position);

            if (info == null)
            {
                return;
            }

            final int id = Utils.urlToId(info.getUrl());
            if (FileUtils.isExist(info.getLocalPath()))
            {
                // Freeze items need a frame grabbed from the video; callback must then implement
                // FreezeCallback, or the cast fails.
                if (isFreezeType(info.getType()))
                {
                    FreezeCallback fc = ((FreezeCallback) callback);

                    if (fc.isReady(info))
                    {
                        callback.onFilterSelected(info);
                    }
                    else
                    {
                        // No database save here, since the effect is already stored locally.
                        generateThumbnail((freezePath) -> {
                            if (!((Activity) getAdapter().context).isDestroyed())
                            {
                                getAdapter().handler.post(() -> {
                                    getAdapter().applyFilterEffect(info, id, itemType, position, freezePath, false);
                                });
                            }
                        });
                    }

                }
                else
                {
                    callback.onFilterSelected(info);
                }
            }
            else
            {
                // The slow and repeat time effects are selected without a download or a local
                // file.
                if (info.getName().equals(context.getString(R.string.effect_time_slow))
                        || info.getName().equals(context.getString(R.string.effect_time_repeat)))
                {
                    callback.onFilterSelected(info);
                }
                else
                {
                    startDownload(view.getContext(), position, info);
                }
            }
        }

        private EffectsDataAdapter getAdapter()
        {
            return EffectsDataAdapter.this;
        }

    }

    /**
     * Matches either of two type labels, one of them "Freeze-Frame"; type must not be null.
     */
    public static final boolean isFreezeType(String type)
    {
        return type.equals("定格") || type.equals("Freeze-Frame");
    }

    public final void startDownload(Context context, int position, EffectFilterInfo info)
    {
        final int id = Utils.urlToId(info.getUrl());
        // A second tap on an item whose id already has an entry starts no second download.
        if (downloadInfos == null)
        {
            downloadInfos = new SparseArray<>();
        }
        final DownLoadInfo cur = downloadInfos.get(id);
        if (cur == null)
        {
            DownLoadUtils du = new DownLoadUtils(context, id, info.getFile(), buildFilterPath(info.getFile()));
            // The category and position are stored at start so progress and completion can refresh
            // the right row later.
            downloadInfos.put(id, new DownLoadInfo(itemType, position, du));
            du.DownFile(new IDownListener()
            {

                @Override
                public void onProgress(long downloadId, int progress)
                {
                    updateDownloadProgress((int) downloadId, progress);
                }

                @Override
                public void onFailed(long downloadId, int status)
                {
                    int _id = (int) downloadId;
                    // The entry is read by onDownloadFailed before it is removed; swapping these
                    // steps would skip the row refresh.
                    onDownloadFailed(_id);
                    if (downloadInfos != null)
                    {
                        downloadInfos.remove(_id);
                    }
                }

                @Override
                public void Finished(long downloadId, String filepath)
                {
                    // The entry is taken out first, so the finishDownload call inside
                    // applyFilterEffect finds nothing left to update on this path.
                    DownLoadInfo loadInfo = null;
                    if (downloadInfos != null)
                    {
                        loadInfo = downloadInfos.get((int) downloadId);
                        downloadInfos.remove((int) downloadId);
                    }
                    if (loadInfo != null)
                    {
                        final int type = loadInfo.getType();
                        final int itemPos = loadInfo.getPosition();
                        if (false == ((Activity) EffectsDataAdapter.this.context).isDestroyed())
                        {
                            try
                            {
                                // Unzips into a folder under the filter directory named by the
                                // hash of the zip path.
                                String apath = FileUtils.unzip(filepath, new File(PathUtils.getFilterPath(), String.valueOf(filepath.hashCode())).getAbsolutePath());

                                if (isFreezeType(info.getType()))
                                {
                                    generateThumbnail((freezePath) -> {
                                        if (!((Activity) EffectsDataAdapter.this.context).isDestroyed())
                                        {
                                            handler.post(() -> {
                                                // The list may have been replaced during the
                                                // download, so the matching item in the current list
                                                // is looked up by URL and updated; the passed info
                                                // is used only if no item matches.
                                                final EffectFilterInfo info1 = findExistingInfo(info);
                                                info1.setLocalPath(apath);
                                                applyFilterEffect(info1, downloadId, type, itemPos, freezePath, true);

                                                if (type == itemType)
                                                {
                                                    // Refreshes the row at the position given to
                                                    // startDownload, not the stored one.
                                                    notifyItemChanged(position);
                                                }
                                            });
                                        }
                                    });
                                }
                                else
                                {
                                    final EffectFilterInfo info1 = findExistingInfo(info);
                                    info1.setLocalPath(apath);
                                    applyFilterEffect(info1, downloadId, type, itemPos, null, true);

                                    if (type == itemType)
                                    {
                                        notifyItemChanged(position);
                                    }
                                }

                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                @Override
                public void Canceled(long downloadId)
                {

                    int _id = (int) downloadId;
                    onDownloadFailed(_id);
                    if (downloadInfos != null)
                    {
                        downloadInfos.remove(_id);
                    }
                }

            });
        }
        else
        {

            info.getFile();
        }
    }

    /**
     * Prepares and registers the effect, stores the freeze frame path (null for other effects),
     * optionally saves it to the database, and fires onFilterSelected only if this type and
     * position are still the selection. For example, if a user taps item 3 and then item 5 before
     * 3 finishes, item 3 is registered but item 5 stays selected.
     */
    public final void applyFilterEffect(EffectFilterInfo info, long downloadId, int type, int position, String freezePath, boolean addToDb)
    {
        EffectManager.getInstance().prepareInfo(context, info);
        EffectManager.getInstance().registerFilter(info.getFile(), info.getCoreFilterId());
        info.setFreeZePath(freezePath);
        if (addToDb)
        {
            EffectData.getInstance().saveInfo(info);
        }
        EffectManager.getInstance().addEffect(info);
        finishDownload((int) downloadId);
        if (selectedType == type && selectedPosition == position)
            callback.onFilterSelected(info);
    }

    private String buildFilterPath(String filepath)
    {
        // Hashing the download URL gives each effect one fixed download path.
        return PathUtils.getFilterPath() + "/" + MD5.getMD5(filepath);
    }

    /**
     * Builds a still frame at the freeze time on a pool thread and passes its file path, or null
     * if the snapshot failed, to the given callback on that same worker thread, so callers must
     * post UI work. The field callback must be a FreezeCallback.
     */
    public final void generateThumbnail(EffectsDataAdapter.IThumbCallBack callback)
    {
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo video = ((FreezeCallback) this.callback).getVideo();
            int time = ((FreezeCallback) this.callback).getFreezeDuration();

            float time_sec = Utils.toSeconds(time);

            // Snapshots are never taken earlier than 0.1 seconds.
            time_sec = Math.max(0.1f, time_sec);

            float ratio = 1;
            try
            {
                // If the player throws, the ratio stays 1 and the frame is square.
                ratio = this.callback.getPlayer().getVideoWidth() / (0.0f + this.callback.getPlayer().getVideoHeight());
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            int side = BaseSdkEntry.getSdkService().getExportConfig().getVideoMinSide();
            // For portrait or square video the short side becomes the width. For example, with a
            // minimum side of 720 and a 1080x1920 video the ratio is 0.5625, so the width is 405
            // and the height is 405 / 0.5625 = 720. For landscape the width is the minimum side
            // and the height is smaller.
            if (!(ratio > 1))
            {
                side = (int) ((float) side * ratio);
            }

            Bitmap bitmap = Bitmap.createBitmap(side, (int) ((float) side / ratio), Bitmap.Config.ARGB_8888);

            String fp = null;

            boolean ok = video.getSnapshot(context, time_sec, bitmap, true);
            if (ok)
            {
                fp = PathUtils.getTempFileNameForSdcard("temp_ding_ge", "jpg");

                BitmapUtils.saveBitmap(bitmap, fp);
            }

            // The bitmap is freed whether or not the snapshot worked.
            bitmap.recycle();

            callback.onSuccess(fp);

        });
    }

    public final EffectFilterInfo findExistingInfo(EffectFilterInfo target)
    {
        for (EffectFilterInfo info : effects)
        {
            // TextUtils.equals treats two null URLs as equal.
            if (TextUtils.equals(info.getUrl(), target.getUrl()))
            {
                return info;
            }
        }

        return target;
    }

    private void updateDownloadProgress(int id, int progress)
    {
        if (downloadInfos != null)
        {
            DownLoadInfo info = downloadInfos.get(id);
            if (null != info)
            {
                info.setProgress(progress);
                // Only rows of the shown category are refreshed, since the stored position indexes
                // that category's list.
                if (info.getType() == itemType)
                {
                    notifyItemChanged(info.getPosition());
                }
            }
        }
    }

    private void finishDownload(int id)
    {
        // Progress 100 makes bindDownloadState hide the progress overlay; it has an effect only
        // while an entry for the id remains.
        updateDownloadProgress(id, 100);
    }

    private void onDownloadFailed(int id)
    {
        // downloadInfos must already exist; this is called only from download listeners, which run
        // after startDownload created it.
        DownLoadInfo result = downloadInfos.get(id);
        if (null != result)
        {
            result.setProgress(100);
            if (result.getType() == itemType)
                notifyItemChanged(result.getPosition());
        }
        // The network toast is shown for cancels as well as failures.
        Utils.showToast(context, R.string.please_check_network);
    }

    public void setCallback(ICallBack callback)
    {
        this.callback = callback;
    }

    public void setItemType(int type)
    {
        itemType = type;
    }

    public void selectByCoreId(int coreFilterId)
    {
        // The first matching core id wins; with no match the old selection stays, but all rows are
        // still rebound.
        for (int i = 0; i < effects.size(); i++)
        {
            EffectFilterInfo info = effects.get(i);
            if (info.getCoreFilterId() == coreFilterId)
            {
                selectedType = itemType;
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public class EffectsHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;
        public ExtRoundRectSimpleDraweeView thumbView;
        public ImageView downloadIcon;

        public EffectsHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) Utils.findView(itemView, R.id.tvItemCaption);
            thumbView = (ExtRoundRectSimpleDraweeView) Utils.findView(itemView, R.id.ivItemImage);
            downloadIcon = (ImageView) Utils.findView(itemView, R.id.ivDown);
        }
    }

    public final void bindDownloadState(EffectsHolder holder, int position)
    {
        EffectFilterInfo info = effects.get(position);
        int id = Utils.urlToId(info.getUrl());
        DownLoadInfo downLoadInfo = null;
        if (downloadInfos != null)
        {
            downLoadInfo = downloadInfos.get(id);
        }
        // Items with no running download show full progress, which is no overlay.
        if (downLoadInfo != null)
        {
            holder.thumbView.setProgress(downLoadInfo.getProgress());
        }
        else
        {
            holder.thumbView.setProgress(100);
        }
        int selectedPosition = this.selectedPosition;
        // Checked only when both position and category match the stored selection.
        if (selectedPosition != -1 && position == selectedPosition
                && itemType == selectedType)
        {
            holder.thumbView.setChecked(true);
            holder.titleView.setTextColor(selectedTextColor);

        }
        else
        {
            holder.thumbView.setChecked(false);
            holder.titleView.setTextColor(normalTextColor);
        }

        // The download icon shows only for items with no local file and no download in progress.
        // For example, an entry at progress 40 hides it, while an item with no entry and no local
        // path shows it.
        boolean hasDownload = info.getLocalPath() != null || (downLoadInfo != null && downLoadInfo.getProgress() != 100);
        holder.downloadIcon.setVisibility(hasDownload ? View.GONE : View.VISIBLE);
    }

    public interface ICallBack
    {

        void onFilterSelected(EffectFilterInfo result);

        /**
         * Used by generateThumbnail to read the video width and height for the frame ratio.
         */
        VirtualVideoView getPlayer();
    }

    public interface FreezeCallback extends ICallBack
    {
        VirtualVideo getVideo();

        boolean isReady(EffectFilterInfo info);

        /**
         * Converted to seconds with Utils.toSeconds before the snapshot is taken.
         */
        int getFreezeDuration();
    }

}
