/*
 * Shows effect entries as a selectable row of covers and turns a tap into a ready effect for the
 * caller. A tap on a row whose file is already local reports it at once. For entries whose type
 * equals the string tested in the click handler, the current video frame is first captured to a
 * temporary JPEG on a pool thread and then posted back through the handler. A tap on a row with no
 * local file downloads its archive, unzips it, registers it with EffectManager and stores it in
 * EffectData. The shared fields selectedPosition and progress decide which row shows the orange
 * border, the highlighted title and the loading view. OnCallBack supplies the scene, video and
 * player and receives onEffectReady.
 */
package com.pelvovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.EffectData;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreezeAdapter extends BaseRVAdapter<FreezeAdapter.EffectsHolder> {
    /**
     * Backing list for the rows, replaced wholesale by setEffects; applyEffect also hands this
     * same list to EffectManager.
     */
    public final ArrayList<EffectFilterInfo> effects = new ArrayList<>();

    public final Context context;
    public final int unselectedTextColor;
    public final int selectedTextColor;
    public final RequestManager requestManager;
    /**
     * Must be set before the first tap, because the click handler, captureThumbnail and
     * applyEffect call it without a null check.
     */
    public OnCallBack callBack;
    /**
     * Bound to the looper of the thread that builds the adapter; thumbnail results arrive on a
     * pool thread and are posted here before applyEffect touches the adapter. Only Runnables are
     * posted, so the callback that returns false never handles anything.
     */
    public final Handler handler = new Handler(message -> false);

    /**
     * Created lazily by downloadEffect and keyed by row position; each listener callback removes
     * its own entry, so a second tap on a row whose download is still running starts nothing new.
     */
    public SparseArray<DownLoadUtils> downloaders = null;
    /**
     * Download percent for the selected row: 100 means idle or done and 0 marks an error, and
     * updateHolder shows the loading view only for values 1 to 99.
     */
    public int progress = 100;

    public FreezeAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        Resources res = context.getResources();
        this.unselectedTextColor = res.getColor(R.color.transparent_white);
        this.selectedTextColor = res.getColor(R.color.main_orange);
        this.requestManager = requestManager;
    }

    public void setCallBack(OnCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public EffectsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_freeze, viewGroup, false);
        EffectsHolder holder = new EffectsHolder(view);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both the old and the new row are rebound with the "check" payload, so only
                // border, title colour and loading view refresh, not the cover image.
                if (selectedPosition != position || allowReselect) {
                    final int prePosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(prePosition, "check");
                    notifyItemChanged(position, "check");

                    EffectFilterInfo effect = getEffect(this.position);
                    // Three outcomes: a local file (snapshot first for the special type, otherwise
                    // ready with a null path), no file URL at all (the empty entry, reported
                    // directly), or a download.
                    if (FileUtils.isExist(effect.getLocalPath())) {
                        if (TextUtils.equals("定格", effect.getType())) {
                            // The cast requires the adapter's context to be an Activity. Passing
                            // false keeps an already-local effect from being written to EffectData
                            // again.
                            captureThumbnail(path -> {
                                if (!((Activity) context).isDestroyed()) {
                                    handler.post(() -> applyEffect(effect, this.position, path, false));
                                }
                            });
                        } else {
                            callBack.onEffectReady(this.position, null);
                        }
                    } else {
                        if (TextUtils.isEmpty(effect.getFile())) {
                            //无效果-空效果的操作
                            callBack.onEffectReady(this.position, null);
                        } else {
                            downloadEffect(v.getContext(), this.position, effect);
                        }
                    }
                }
            }
        };
        holder.cover.setOnClickListener(clickListener);
        holder.cover.setTag(clickListener);
        return holder;
    }

    /**
     * Runs entirely on the thread pool, so onSuccess is called there too and callers must post any
     * UI work. The snapshot time is the player's current position. The path passed on is null when
     * getSnapshot fails.
     */
    public final void captureThumbnail(IThumbCallBack callBack) {
        ThreadPoolUtils.executeEx(() -> {
            BaseVirtual video = this.callBack.getVideo();
            float time = this.callBack.getPlayer().getCurrentPosition();

            try {
                this.callBack.getPlayer().getVideoWidth();
                this.callBack.getPlayer().getVideoHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SdkEntry.getSdkService().getExportConfig().getVideoMinSide();

            // Sized from the first media item of the scene, so the scene must hold at least one
            // media or get(0) throws.
            Bitmap thumb = Bitmap.createBitmap(this.callBack.getScene().getAllMedia().get(0).getWidth(), this.callBack.getScene().getAllMedia().get(0).getHeight(), Bitmap.Config.ARGB_8888);
            boolean result = video.getSnapshot(context, time, thumb, false);

            Bitmap bitmap2 = null;
            String path = null;
            if (result) {
                //保存图片
                Matrix matrix = new Matrix();
                matrix.postTranslate(thumb.getWidth(), 0);
                try {
                    // If the copy runs out of memory, bitmap2 stays null and the unmodified
                    // snapshot is saved instead.
                    bitmap2 = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                path = PathUtils.createTempPath("freeze", "jpg");
                if (bitmap2 != null) {
                    BitmapUtils.saveBitmap(bitmap2, path);
                } else {
                    BitmapUtils.saveBitmap(thumb, path);
                }
            }

            thumb.recycle();
            // Here callBack is the method parameter, which shadows the adapter's field of the same
            // name; the field is reached through this.callBack above.
            callBack.onSuccess(path);
        });
    }

    /**
     * The row position is passed as the downloader id, which is why every listener callback casts
     * its long id back to an int position. The target file is named by the MD5 of the URL, so one
     * URL always maps to one file.
     */
    public final void downloadEffect(final Context context, final int position, final EffectFilterInfo model) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }

        DownLoadUtils downer = downloaders.get(position);
        if (downer == null) {
            downer = new DownLoadUtils(context, position, model.getFile(),
                    buildLocalPath(model.getFile()));
            downer.DownFile(new IDownListener() {
                @Override
                public void onProgress(long l, int i) {
                    // The first argument is the id (the row position), and setItemProgress also
                    // makes that row the selected one.
                    setItemProgress((int) l, i);
                }

                @Override
                public void Finished(long l, String path) {
                    // Removed first so a later tap on the same row can start a fresh download.
                    if (downloaders != null) {
                        downloaders.remove((int) l);
                    }

                    if (!((Activity) FreezeAdapter.this.context).isDestroyed()) {
                        try {
                            // The archive is unzipped into a folder named after its path's
                            // hashCode and then deleted; the folder path returned by unzip becomes
                            // the effect's local path.
                            String folder = PathUtils.resolvePath(PathUtils.getEffectsDir(),
                                    String.valueOf(path.hashCode()));
                            String zip = FileUtils.unzip(path, folder);
                            FileUtils.deleteAll(path);

                            int pos = (int) l;
                            // Looked up again by position, because the list may have been replaced
                            // during the download. getEffect returns null when the position is now
                            // out of range, and a row now holding another effect is skipped.
                            EffectFilterInfo effect = getEffect(pos);
                            if (effect != null && TextUtils.equals(effect.getFile(), model.getFile())) {
                                effect.setLocalPath(zip);
                                // Passing true to applyEffect persists the freshly downloaded
                                // effect in EffectData.
                                if (TextUtils.equals(effect.getType(), "定格")) {
                                    captureThumbnail(thumbPath -> {
                                        if (!((Activity) FreezeAdapter.this.context).isDestroyed()) {
                                            handler.post(() -> applyEffect(effect, pos, thumbPath, true));
                                        }
                                    });
                                } else {
                                    applyEffect(effect, pos, null, true);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while unzipping or deleting is shown to the user the same
                            // way as a network failure.
                            showNetworkError((int) l);
                        }
                    }
                }

                @Override
                public void Canceled(long l) {
                    // A cancelled download marks its row as failed and frees the slot for another
                    // try.
                    showNetworkError((int) l);
                    if (downloaders != null) {
                        downloaders.remove((int) l);
                    }
                }

                @Override
                public void onFailed(long id, int error) {
                    showNetworkError((int) id);
                    if (error == DownLoadUtils.RESULT_NET_UNCONNECTED) {
                        Utils.showAlertResId(context, R.string.please_check_network);
                    }
                    if (downloaders != null) {
                        downloaders.remove((int) id);
                    }
                }
            });
            downloaders.put(position, downer);
        } else {
            model.getFile();
        }
    }

    /**
     * Selects the failed row with progress 0, so its border stays but the loading view is hidden,
     * then refreshes every row and shows the alert.
     */
    public final void showNetworkError(int position) {
        selectedPosition = position;
        progress = 0;

        notifyDataSetChanged();
        Utils.showAlertResId(context, R.string.please_check_network);
    }

    public final String buildLocalPath(String url) {
        return PathUtils.getEffectsDir() + "/" + MD5.getMD5(url);
    }

    /**
     * The payload is the position as text, for example "3" for row 3; the partial bind only acts
     * when it equals the row being bound, so only that row's state refreshes.
     */
    private void setItemProgress(int position, int progress) {
        this.selectedPosition = position;
        this.progress = progress;

        String payload = position + "";
        notifyItemRangeChanged(position, 1, payload);
    }

    /**
     * Out-of-range positions give null instead of throwing: with 5 entries, pos 5 or -1 returns
     * null.
     */
    public EffectFilterInfo getEffect(int pos) {
        if (pos < 0 || pos > getItemCount() - 1) return null;
        return effects.get(pos);
    }

    /**
     * Refreshes only the selection-dependent parts. Selected with progress 42 shows the loading
     * view; progress 100 or 0 hides it; every unselected row hides it.
     */
    public final void updateHolder(final EffectsHolder holder, final int position) {
        holder.cover.setStrokeColor(AppCompatResources
                .getColorStateList(context, selectedPosition == position ? R.color.main_orange : R.color.transparent));
        if (position == selectedPosition) {
            if (progress < 100 && progress > 0) {
                holder.loading.setVisibility(View.VISIBLE);
            } else {
                holder.loading.setVisibility(View.GONE);
            }

            holder.title.setTextColor(selectedTextColor);
        } else {
            holder.loading.setVisibility(View.GONE);
            holder.title.setTextColor(unselectedTextColor);
        }
    }

    @Override
    public void onBindViewHolder(EffectsHolder holder, int i, List payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, it
        // must be a String, and a value other than "check" or this row's position is ignored.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, i, payloads);
        } else {
            String tag = (String) payloads.get(0);
            if ("check".equals(tag)) {
                updateHolder(holder, i);
            } else if (String.valueOf(i).equals(tag)) {
                updateHolder(holder, i);
            }
        }
    }

    /**
     * Holders are recycled, so each full bind re-points the click listener that onCreateViewHolder
     * stored as the cover's tag at the row now shown.
     */
    @Override
    public void onBindViewHolder(EffectsHolder holder, int position) {
        ((BaseItemClickListener) holder.cover.getTag()).setPosition(position);
        EffectFilterInfo effect = effects.get(position);

        //标题
        holder.title.setText(effect.getName());

        //滤镜封面
        if (TextUtils.isEmpty(effect.getType())) {
            // 本地的无效果
            GlideUtils.loadResource(requestManager, holder.cover, Integer.parseInt(effect.getCover()));
        } else {
            // Entries with a type load their cover as an image location; the empty-type branch
            // above parses the cover string as a drawable resource id.
            GlideUtils.loadImage(requestManager, holder.cover, effect.getCover());
        }
        //是否选中
        holder.cover.setStrokeColor(AppCompatResources
                .getColorStateList(context, selectedPosition == position ? R.color.main_orange : R.color.transparent));

        if (position == selectedPosition) {
            holder.title.setTextColor(selectedTextColor);
        } else {
            holder.title.setTextColor(unselectedTextColor);
        }

        updateHolder(holder, position);
    }

    /**
     * Registers the effect with EffectManager, stores it when apply is true, pushes the whole
     * list, selects the row with progress 100 and reports the snapshot path, null for non-snapshot
     * types.
     */
    private void applyEffect(EffectFilterInfo effect, int pos, String path, boolean apply) {
        EffectManager.getInstance().init(effect);
        EffectManager.getInstance().add(effect.getFile(), effect.getCoreFilterId());
        if (apply) {
            EffectData.getInstance().insertOrReplace(effect);
        }

        EffectManager.getInstance().setFilterList(effects);
        selectItem(pos);
        callBack.onEffectReady(pos, path);
    }

    public final void selectItem(int position) {
        selectedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the adapter empty; index becomes the selection without a range
     * check, and progress resets to idle.
     */
    public void setEffects(ArrayList<EffectFilterInfo> mEffectModels, int index) {
        effects.clear();
        if (mEffectModels != null && mEffectModels.size() > 0) {
            effects.addAll(mEffectModels);
        }
        selectedPosition = index;
        progress = 100;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public interface OnCallBack {
        Scene getScene();

        VirtualVideo getVideo();

        void onEffectReady(int position, String path);

        VirtualVideoView getPlayer();
    }

    public static class EffectsHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ShapeableImageView cover;
        public LoadingView loading;

        public EffectsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvItemCaption);
            cover = itemView.findViewById(R.id.ivItemImage);
            loading = itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Receives the saved JPEG path, or null when no snapshot was taken.
     */
    public interface IThumbCallBack {
        void onSuccess(String path);
    }
}
