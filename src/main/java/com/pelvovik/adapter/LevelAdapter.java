/*
 * Drives a reorderable list of IPip layer items. Each row shows a type label, a colored shape, and
 * either a thumbnail or a line of text, and the selected row is highlighted in red. Clicks go
 * through one BaseItemClickListener per holder, whose position is refreshed on each bind, and only
 * a tap on a row other than the selected one is reported. Long-press reordering arrives through
 * the RecyclerMoveListener methods: onItemMove swaps rows and tells moveCallback which item now
 * precedes the moved one, and a full rebind is put off until onItemClear.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.listener.RecyclerMoveListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 层级的adapter
 */
public class LevelAdapter extends BaseRVAdapter<LevelAdapter.LevelHolder> implements RecyclerMoveListener {
    /**
     * Holds the layers in display order. A row index is the item's position in this list, and it
     * is what selectedPosition refers to.
     */
    public List items = new ArrayList();
    public RequestManager requestManager;
    /**
     * Used as both width and height for every thumbnail load, so each image is requested at 100 by
     * 100.
     */
    public final int thumbSize=100;
    public Resources resources;
    public final int transparentColor;
    public final int highlightColor;
    /**
     * Set in onItemSelected when actionState is 2, and cleared after the single full rebind in
     * onItemClear.
     */
    public boolean needsRefresh=false;
    /**
     * Receives the moved layer and its new predecessor after each onItemMove. It is set through
     * setCallback.
     */
    public Callback moveCallback;
    public interface Callback {
        void onItemMoved(IPip target, IPip before);
    }

    public LevelAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        resources = context.getResources();
        // Both colors are resolved once here; binding only picks highlightColor for the selected
        // row and transparentColor for the others.
        transparentColor = resources.getColor(R.color.transparent);
        highlightColor = resources.getColor(R.color.red);
    }

    /**
     * Item list of the given adapter, used by the click listener
     */
    public static List getItems(LevelAdapter adapter) {
        return adapter.items;
    }

    @Override
    public boolean isLongPressEnabled() {
        return true;
    }

    /**
     * Swiping is turned off, and onItemSwiped only returns true without changing anything.
     */
    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        final IPip target = (IPip) items.get(fromPosition);
        // Here before is the item directly in front of target once a one-step move is done. Moving
        // 2 to 3 takes items[3], which the swap places at 2. Moving 3 to 2 takes items[1]. Landing
        // on 0 gives null, meaning target is now first.
        final IPip before;
        if (toPosition == 0) {
            before = null;
        } else if (fromPosition < toPosition) {
            before = (IPip) items.get(toPosition);
        } else {
            before = (IPip) items.get(toPosition - 1);
        }
        // Collections.swap exchanges only the two rows, which matches a one-step move.
        // notifyItemMoved updates just those rows, and the selection follows the dragged layer.
        Collections.swap(items, fromPosition, toPosition);
        selectedPosition=toPosition;
        notifyItemMoved(fromPosition, toPosition);
        // Runs after the list already holds the new order.
        moveCallback.onItemMoved(target, before);
        return true;
    }

    @Override
    public boolean onItemSwiped(int position) {
        return true;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == 2) {
            needsRefresh = true;
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // notifyItemMoved does not rebind, so the positions stored in each holder's click listener
        // and the highlight can be stale after reordering. A single full rebind here, once the
        // gesture clears, refreshes them all.
        if (needsRefresh) {
            notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List items,int position) {
        this.items.clear();
        // Null or empty input leaves the list empty. The position is stored without a range check,
        // so an out-of-range value just highlights no row.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        this.selectedPosition=position;
        notifyDataSetChanged();
    }

    public IPip getItem(int pos) {
        // Returns null for any index outside 0..size-1, such as -1 or size. onBindViewHolder then
        // fails every instanceof test and shows the "unknown" label.
        if (pos<0||pos>items.size()-1)return null;
        return ((IPip) items.get(pos));
    }

    @Override
    public void onBindViewHolder(final LevelHolder holder, final int position) {
        // The listener created in onCreateViewHolder is kept in the view's tag and only its
        // position is updated here, so a recycled holder reports the row it currently shows.
        BaseItemClickListener clickListener = (BaseItemClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);

        IPip item = getItem(position);
        // The thumbnail branches show imageView and hide textView, and the text branches do the
        // opposite. Every branch sets both, because a recycled holder keeps whatever visibility
        // its previous row left behind.
        if (item instanceof CollageInfo) {//画中画
            holder.typeView.setText(R.string.edit_menu_pip);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_pip_bg);
            holder.textView.setVisibility(View.GONE);
            CollageInfo collageInfo = (CollageInfo) item;


            String path=collageInfo.getThumbPath();
            // Falls back to the media object's path when the collage has no thumbnail path,
            // whether it is null or empty.
            if (TextUtils.isEmpty(path)){
                path=collageInfo.getMediaObject().getMediaPath();
            }

            GlideUtils.loadImageWithSize(requestManager,holder.imageView,path,thumbSize,thumbSize);
        } else if (item instanceof StickerInfo) {//贴纸
            holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_sticker_bg);
            holder.typeView.setText(R.string.edit_menu_sticker);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            StickerInfo stickerInfo = (StickerInfo) item;
            GlideUtils.loadImageWithSize(requestManager,holder.imageView,stickerInfo.getIcon(),thumbSize,thumbSize);
        } else if (item instanceof GraffitiInfo) {//涂鸦
            holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_graffiti_bg);
            holder.typeView.setText(R.string.edit_menu_doodle);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            GraffitiInfo graffitiInfo = (GraffitiInfo) item;
            GlideUtils.loadImageWithSize(requestManager,holder.imageView,graffitiInfo.getPath(),thumbSize,thumbSize);
        }else if (item instanceof DoodleInfo) {
            holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_doodle_bg);
            holder.typeView.setText(R.string.vemultitrack_doodle);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            DoodleInfo graffitiInfo = (DoodleInfo) item;
            GlideUtils.loadImageWithSize(requestManager,holder.imageView,graffitiInfo.getIcon(),thumbSize,thumbSize);
        } else if (item instanceof MOInfo) {
            MOInfo mosaicInfo = (MOInfo) item;
            // Type 999 gets its own label and icon. Any other type is split by the
            // DewatermarkObject type: mosaic gets the mosaic label, and every other value is shown
            // as blur.
            if (mosaicInfo.getType() == 999) {//水印擦除
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_demark_bg);
                holder.typeView.setText(R.string.edit_menu_watermark);
                GlideUtils.loadRoundedResource(requestManager,holder.imageView,R.drawable.ic_watermark_delete_n,2);
            } else { //马赛克或模糊(全局)
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_mosaic_bg);
                if (mosaicInfo.getObject().getType()== DewatermarkObject.Type.mosaic) {//马赛克
                    holder.typeView.setText(R.string.edit_menu_mosaic);
                    GlideUtils.loadRoundedResource(requestManager,holder.imageView,R.drawable.ic_mosaic_n,2);
                } else {//模糊
                    holder.typeView.setText(R.string.osd_rb_blur);
                    GlideUtils.loadRoundedResource(requestManager,holder.imageView,R.drawable.ic_blurry_n,2);
                }
            }
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            if (item instanceof WordInfoExt) {//文字
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_bg);
                holder.typeView.setText(R.string.edit_menu_text);
                WordInfoExt wordInfo = (WordInfoExt) item;
                holder.textView.setText(wordInfo.getText());
            } else if (item instanceof WordCaptionInfoExt) {//字幕
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_bg);
                holder.typeView.setText(R.string.edit_menu_caption);
                WordCaptionInfoExt captionInfo = (WordCaptionInfoExt) item;
                holder.textView.setText(captionInfo.getText());
            } else if (item instanceof WordTemplateInfo) {//普通文字模板
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_template_bg);
                holder.typeView.setText(R.string.edit_menu_subtitle_template);
                WordTemplateInfo caption = (WordTemplateInfo) item;
                holder.textView.setText(caption.getText());
            } else if (item instanceof WordPagCaptionInfoExt) {//PAG字幕
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_template_bg);
                holder.typeView.setText(R.string.edit_menu_subtitle_template_pag);
                WordPagCaptionInfoExt caption = (WordPagCaptionInfoExt) item;
                // Only the text at index 0 of a PAG caption is shown in the row.
                holder.textView.setText(caption.getText(0));
            }   else if (item instanceof FilterInfo) {//滤镜、调节
                FilterInfo filterInfo = (FilterInfo) item;
                // A FilterInfo with a lookup config is labeled as a filter and shows its name.
                // Without one, it is labeled as an adjustment and shows getToningName.
                if (filterInfo.getLookupConfig() != null) {//滤镜
                    holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_filter_bg);
                    holder.typeView.setText(R.string.edit_menu_filter);
                    holder.textView.setText(filterInfo.getName());
                } else {//调节
                    holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_adjust_bg);
                    holder.typeView.setText(R.string.edit_menu_adjust);
                    holder.textView.setText(filterInfo.getToningName());
                }
            }  else if (item instanceof MagnifierEffectInfo) {//放大镜
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_magnifier_bg);
                MagnifierEffectInfo effectInfo = (MagnifierEffectInfo) item;
                holder.typeView.setText(R.string.edit_menu_magnifier);
                EffectsTag tag = (EffectsTag) effectInfo.getTag();
                // Shows the EffectsTag name when a tag is set, and otherwise repeats the menu
                // label. The effect branch below does the same.
                holder.textView.setText(tag != null ? tag.getName() : resources.getString(R.string.edit_menu_magnifier));
            } else if (item instanceof ExtEffectInfo) {//特效
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_effect_bg);
                ExtEffectInfo effectInfo = (ExtEffectInfo) item;
                holder.typeView.setText(R.string.edit_menu_effect);
                EffectsTag tag = (EffectsTag) effectInfo.getTag();
                holder.textView.setText(tag != null ? tag.getName() : (resources.getString(R.string.edit_menu_effect)));
            } else if (item instanceof ParticleInfo) {//粒子
                holder.shapeColorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_particle_bg);
                ParticleInfo  particleInfo = (ParticleInfo) item;
                holder.typeView.setText(R.string.edit_menu_particle);
                holder.textView.setText(particleInfo.getCategoryApi().getName());
            } else {
                holder.typeView.setText("unknown");
            }
        }
        // Both the color and the selected state are set in either case, so a recycled row that was
        // highlighted loses its highlight.
        if (selectedPosition == position) {
            holder.itemBorder.setBackColor(highlightColor);
            holder.itemBorder.setSelected(true);
        } else {
            holder.itemBorder.setBackColor(transparentColor);
            holder.itemBorder.setSelected(false);
        }
    }

    @NonNull
    @Override
    public LevelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, since this adapter keeps no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        LevelHolder levelHolder= new LevelHolder(view);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Tapping the row that is already selected does nothing. Any other row becomes
                // selected, all rows rebind, and the listener gets the position and the raw list
                // item.
                if ( selectedPosition!= position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    itemClickListener.onItemClick(position, LevelAdapter.getItems(LevelAdapter.this).get(position));
                }
            }
        };
        levelHolder.itemView.setOnClickListener(clickListener);
        levelHolder.itemView.setTag(clickListener);
        return levelHolder;
    }

    /**
     * Looks up the row views once per holder so that binding only sets their content.
     */
    public static class LevelHolder extends RecyclerView.ViewHolder {
        public TextView typeView;
        public TextView textView;
        public ImageView shapeColorView;
        public ExtListItemStyle itemBorder;
        public ImageView imageView;

        public LevelHolder(@NonNull View itemView) {
            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.tvType);
            textView = (TextView) itemView.findViewById(R.id.tvText);
            itemBorder = (ExtListItemStyle) itemView.findViewById(R.id.item_border);
            imageView=(ImageView) Utils.findView(itemView,R.id.ivImage);

            shapeColorView=(ImageView) Utils.findView(itemView,R.id.ivShapeColor);
        }
    }


    /**
     * Registers the receiver that onItemMove calls on every reorder; a later call replaces the
     * previous one.
     */
    public void setCallback(Callback callback) {
        this.moveCallback=callback;
    }
}
