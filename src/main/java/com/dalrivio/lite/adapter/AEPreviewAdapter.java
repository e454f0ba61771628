/*
 * Shows template preview pages in one of three modes picked by selectedMode, with a loading footer
 * from BasePageAdapter as view type 1. bindTemplate loads the icon and sets the action button
 * text, the "@ name" label, and for some modes the media summary and the repeat switch. Each
 * card's click listener sits in the view's tag, is bound to the preview button only, and gets its
 * position and holder on each bind. On click it copies the repeat switch state into the template
 * and then reports it.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ui.exoplayer.ExtExoPlayerView;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.List;

public class AEPreviewAdapter extends BasePageAdapter<AETemplateInfo> {
    public LayoutInflater inflater;
    public String tag = "AEModeAdapter";
    public int selectedMode = 0;

    public final RequestManager glideManager;

    public AEPreviewAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindTemplate((ViewHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            bindFootState((FootHolder) holder, loadingState);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List payloads) {
        // Empty payloads mean a full bind through the superclass; for the footer only a first
        // payload of 3 redraws it.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof ViewHolder) {
            bindTemplate((ViewHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) holder;
            if (payloads.size() > 0 && ((Integer) payloads.get(0)).intValue() == 3) {
                bindFootState(footHolder, loadingState);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(R.layout.veliteuisdk_item_ae_holder_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            ViewClickListener listener = new ViewClickListener();
            ViewHolder.getPreviewButton(holder).setOnClickListener(listener);
            view.setTag(listener);
            return holder;
        } else if (viewType == 1) {
            return onCreateFootHolder(parent);
        }
        return null;
    }

    public void setMode(int mode) {
        // Does not redraw rows; only later binds use the new mode.
        this.selectedMode = mode;
    }

    public void setItem(int index, AETemplateInfo info) {
        // Indices at or past the end are ignored. The adapter is not notified, so visible rows
        // keep their old data until rebound.
        if (index < items.size()) {
            items.remove(index);
            items.add(index, info);
        }
    }

    public final void bindTemplate(ViewHolder holder, int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        clickListener.setHolder(holder);
        AETemplateInfo info = getItem(position);
        // Positions past the end, such as the footer, give a null info and leave the card
        // untouched.
        if (info == null) return;
        // Mode 1 shows the icon alone and keeps the repeat switch hidden and unchecked, so a click
        // then reports repeat off.
        if (selectedMode == 1) {
            GlideUtils.loadPlaceholderImage(glideManager, holder.iconImage, info.getIconPath(), false,
                    (int) (info.getCoverWidth() * 0.6f), (int) (info.getCoverHeight() * 0.6f), 1);
            holder.repeatSwitch.setChecked(false);
            holder.repeatSwitch.setVisibility(View.GONE);
            ViewHolder.getPreviewButton(holder).setText(R.string.veliteuisdk_cut_same);
        } else if (selectedMode == 2) {
            holder.bindInfo(info, glideManager);
            ViewHolder.getPreviewButton(holder).setText(R.string.veliteuisdk_same_style);
            holder.repeatSwitch.setVisibility((info.getTextNum() == 0 && info.getVideoNum() == 0) ? View.VISIBLE : View.GONE);
        } else {
            // Here bindInfo runs after the switch is hidden: it loads the icon again with its own
            // last argument and sets the switch's visibility through isEmptyMedia. That hiding
            // line therefore has no lasting effect.
            GlideUtils.loadPlaceholderImage(glideManager, holder.iconImage, info.getIconPath(), false,
                    (int) (info.getCoverWidth() * 0.6f), (int) (info.getCoverHeight() * 0.6f), 1);
            holder.repeatSwitch.setVisibility(View.GONE);
            holder.bindInfo(info, glideManager);
            ViewHolder.getPreviewButton(holder).setText(R.string.veliteuisdk_cut_same);
        }
        // The name is shown with a leading "@ ", e.g. "@ Summer".
        ViewHolder.getNameText(holder).setText(String.format("@ %s", info.getName()));
    }

    public AETemplateInfo getItem(int position) {
        // Only the upper bound is checked here.
        if (items.size() > position) {
            return (AETemplateInfo) items.get(position);
        }
        return null;
    }

    public static class ViewHolder extends ItemHolder {
        public ImageView iconImage;
        public TextView mediaText;
        public Switch repeatSwitch;
        public ExtExoPlayerView player;
        public ExtTextView previewButton;
        public TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) Utils.findView(itemView, R.id.ivItemImage);
            player = (ExtExoPlayerView) Utils.findView(itemView, R.id.exoPlayer);
            // The player view is initialised right away when the layout includes one; layouts
            // without it leave player null.
            if (player != null) player.init();
            mediaText = (TextView) Utils.findView(itemView, R.id.aeMedia);
            repeatSwitch = (Switch) Utils.findView(itemView, R.id.swAERepeat);
            previewButton = (ExtTextView) Utils.findView(itemView, R.id.btnPreview);
            nameText = (TextView) Utils.findView(itemView, R.id.tv_name);
        }

        public static ExtTextView getPreviewButton(ViewHolder holder) {
            return holder.previewButton;
        }

        public static TextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        public void bindInfo(AETemplateInfo info, RequestManager glideManager) {
            GlideUtils.loadPlaceholderImage(glideManager, iconImage, info.getIconPath(), false,
                    (int) (info.getCoverWidth() * 0.6f), (int) (info.getCoverHeight() * 0.6f), 2);

            StringBuffer stringBuffer = new StringBuffer();
            Resources resources = itemView.getContext().getResources();
            // The summary puts the video count, then the picture count, joined by the "and" string
            // only when both are present. A text note follows on a new line only when something
            // came before. Example: 2 videos, 3 pictures and some text give video-string +
            // and-string + picture-string, a newline, then the word string.
            if (info.getVideoNum() > 0) {
                stringBuffer.append(resources.getString(R.string.veliteuisdk_ae_mode_media, info.getVideoNum()));
            }
            if (info.getPicNum() > 0) {
                stringBuffer.append(info.getVideoNum() > 0 ? resources.getString(R.string.velite_and) : "");
                stringBuffer.append(resources.getString(R.string.veliteuisdk_ae_media_image, info.getPicNum()));
            }
            if (info.getTextNum() > 0) {
                stringBuffer.append((stringBuffer.length() > 0 ? "\n" : ""));
                stringBuffer.append(resources.getString(R.string.veliteuisdk_ae_media_word));
            }
            mediaText.setText(stringBuffer.toString());
            // The switch is unchecked on every bind, so a recycled view does not keep a choice
            // made for another template.
            repeatSwitch.setChecked(false);
            repeatSwitch.setVisibility(isEmptyMedia(info) ? View.VISIBLE : View.GONE);
        }

        public final boolean isEmptyMedia(AETemplateInfo info) {
            // Pictures are not counted: a template holding only pictures still counts as empty
            // here.
            return (info.getVideoNum() == 0 && info.getTextNum() == 0);
        }
    }

    public class ViewClickListener extends BaseItemClickListener {
        public ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            selectedPosition = position;
            if (listener != null) {
                AETemplateInfo info = getItem(position);
                // Uses the holder from the latest bind, so the switch state read is the one on the
                // card that was tapped. The flag is written into the stored template before the
                // listener gets it.
                info.setEnableRepeat(holder.repeatSwitch.isChecked());
                listener.onItemClick(position, info);
            }
        }
    }
}
