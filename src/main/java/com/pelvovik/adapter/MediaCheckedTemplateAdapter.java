/*
 * Shows a template's replaceable slots (ReplaceMedia) and fills them with chosen MediaObjects. A
 * slot is either empty, showing the template cover and a mask, or filled, showing the media and a
 * delete icon. fillMedia and fillFrom place one media into the first fitting empty slot at or
 * after the selected one, filling same-group empty slots with it too. findFirstEmpty moves the
 * selection to the next gap. Tapping an empty slot selects it, and the delete icon empties a slot
 * again. selectedPosition and itemClickListener are inherited from BaseRVAdapter.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FaceDetectorHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class MediaCheckedTemplateAdapter extends BaseRVAdapter<MediaCheckedTemplateAdapter.MediaCheckedHolder> {
    public final ArrayList<ReplaceMedia> replaceMedias = new ArrayList<>();
    public final Context context;
    public RequestManager requestManager;
    public final ColorStateList selectedColor;
    public final ColorStateList unselectedColor;
    /**
     * Makes the group-fill prompt appear at most once; nothing in this class sets it back to
     * false.
     */
    public boolean promptShown = false;

    public MediaCheckedTemplateAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        unselectedColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    /**
     * Redraws only when the selection actually changes. When every slot is filled, the selection
     * becomes -1 and null is returned.
     */
    public ReplaceMedia findFirstEmpty() {
        int lastPos = selectedPosition;
        for (int i = 0; i < replaceMedias.size(); i++) {
            ReplaceMedia replaceMedia = replaceMedias.get(i);
            if (replaceMedia.getMediaObject() == null) {
                selectedPosition = i;
                if (lastPos != selectedPosition)
                    notifyDataSetChanged();
                return replaceMedia;
            }
        }
        selectedPosition = -1;
        if (lastPos != selectedPosition)
            notifyDataSetChanged();
        return null;
    }

    /**
     * Returns the index of the last slot filled, or -1 when none was. The alert's wording is
     * chosen from the media's type.
     */
    public int fillMedia(MediaObject media, boolean check) {
        if (null == media) return -1;
        // A selection of -1 starts the search at slot 0.
        int next = fillFrom(Math.max(selectedPosition, 0), media, check);
        if (next == -1) {
            boolean isImage = media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
            showAlert(context.getString(R.string.select_media,
                    context.getString(isImage ? R.string.select_media_title_video : R.string.select_media_title_photo)));
        }
        return next;
    }

    /**
     * hasShortVideo is cleared by any fill or by an empty slot of the other type. It stays true
     * only when check is set and every compatible slot reached was too short, and then the
     * time_short alert shows. The loop stops at the first compatible slot it reaches once the flag
     * is false. Example: slots [image, video 5000 group 1, video 5000 group 1], start 0, a long
     * enough video: slot 0 clears the flag, slot 1 and then slot 2 get filled, and 2 is returned.
     */
    public final int fillFrom(int startAt, MediaObject media, boolean check) {
        boolean hasShortVideo = check;
        LockingType lockingType = media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? LockingType.LockingImage : LockingType.LockingVideo;
        int nextIndex = -1;
        for (int i = startAt; i < replaceMedias.size(); i++) {
            ReplaceMedia replaceMedia = replaceMedias.get(i);
            if (replaceMedia.getMediaObject() != null) continue;
            LockingType l = replaceMedia.getLockingType();
            long duration = replaceMedia.getDuration();
            // A segmented slot refuses a still image whose face confidence is 0.1 or less; a
            // dialog shows and the method returns -1 without filling anything.
            if (replaceMedia.getSegment() != 0 && lockingType == LockingType.LockingImage && FaceDetectorHelper.getFaceConfidence(media) <= 0.1f) {
                SysAlertDialog.showAlertDialog(context, context.getString(R.string.vemultitrack_cutout_template_media_alert_msg), context.getString(R.string.album_dialog_ok), (dialog, which) -> {
                }, "", null);
                return -1;
            }
            // A slot with no limit accepts either type; otherwise its locking type must match the
            // media's type.
            if ((replaceMedia.isNoneLimit()) || l == lockingType) {
                if (lockingType == LockingType.LockingVideo) {
                    // A video fills the slot if its length in milliseconds reaches the slot's
                    // duration; passing check as false skips the length test.
                    if (Utils.floatToMillis(media.getDuration()) >= duration || !check) {
                        replaceMedia.setMediaObject(media);
                        hasShortVideo = false;
                    }
                } else {
                    replaceMedia.setMediaObject(media);
                    hasShortVideo = false;
                }
                //同组中其余未填充的也一起填充
                if (replaceMedia.getGroup() > 0) {
                    // nextIndex is only moved when the slot really was filled, so a too-short
                    // video leaves it unchanged.
                    if (replaceMedia.getMediaObject() != null) nextIndex = i;
                    int group = replaceMedia.getGroup();
                    // Only slots after i are scanned, and the test uses the first slot's duration
                    // for every slot in the group.
                    for (int j = i + 1; j < replaceMedias.size(); j++) {
                        ReplaceMedia temp = replaceMedias.get(j);
                        if (temp.getMediaObject() == null && temp.getGroup() == group) {
                            if (lockingType == LockingType.LockingVideo) {
                                if (Utils.floatToMillis(media.getDuration()) >= duration || !check) {
                                    temp.setMediaObject(media);
                                    if (!promptShown) {
                                        showAlert(context.getString(R.string.prompt_to_fill_in));
                                        promptShown = true;
                                    }
                                    hasShortVideo = false;
                                }
                            } else {
                                temp.setMediaObject(media);
                                if (!promptShown) {
                                    showAlert(context.getString(R.string.prompt_to_fill_in));
                                    promptShown = true;
                                }
                                hasShortVideo = false;
                            }
                            if (temp.getMediaObject() != null) nextIndex = j;
                        }
                    }
                } else {
                    if (replaceMedia.getMediaObject() != null) nextIndex = i;
                }
                if (!hasShortVideo) {
                    notifyDataSetChanged();
                    break;
                }
            } else {
                hasShortVideo = false;
            }
        }
        if (hasShortVideo) {
            showAlert(context.getString(R.string.time_short));
        }
        return nextIndex;
    }

    @Override
    public int getItemCount() {
        return replaceMedias.size();
    }


    /**
     * Copies the given slots into this adapter's own list, so later changes to the caller's list
     * are not seen; null or empty input leaves no slots.
     */
    public void setMedias(List<ReplaceMedia> medias, int firstPosition) {
        replaceMedias.clear();
        if (null != medias && !medias.isEmpty()) {
            replaceMedias.addAll(medias);
        }
        selectedPosition = firstPosition;
        notifyDataSetChanged();
    }

    public ArrayList<ReplaceMedia> getReplaceMedias() {
        return replaceMedias;
    }

    /**
     * Counts the slots that hold media, leaving empty ones out.
     */
    public int countFilled() {
        int count = 0;
        for (int i = 0; i < replaceMedias.size(); i++) {
            if (replaceMedias.get(i).getMediaObject() != null)
                count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(MediaCheckedHolder holder, int position) {
        BaseItemClickListener baseItemClickListener = (BaseItemClickListener) holder.itemView.getTag();
        baseItemClickListener.setPosition(position);
        ReplaceMedia replaceMedia = replaceMedias.get(position);
        // The orange stroke marks the selected slot; other slots get a transparent stroke.
        holder.pathImage.setStrokeColor(selectedPosition == position ? selectedColor : unselectedColor);
        MediaObject media = replaceMedia.getMediaObject();
        if (media == null) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
            loadImage(holder.pathImage, replaceMedia.getCover());
        } else {
            holder.maskView.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            loadImage(holder.pathImage, media.getMediaPath());
            // A new listener is set on every bind and holds this bind's position. Emptying the
            // slot tells the outer listener with -1 and null, then redraws.
            holder.deleteIcon.setOnClickListener(v -> {
                replaceMedias.get(position).setMediaObject(null);
                if (itemClickListener != null) itemClickListener.onItemClick(-1, null);
                notifyDataSetChanged();
            });
        }
        // The slot's own duration is shown, not the length of any media placed in it.
        String timeText = DateTimeUtils.formatSeconds(replaceMedia.getDuration()) + "s";
        holder.timeText.setText(timeText);
        LockingType lockingType = replaceMedia.getLockingType();
        if (lockingType == LockingType.LockingImage) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
        } else if (lockingType == LockingType.LockingVideo) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.edit_item_video);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
        ReplaceType replaceType = replaceMedia.getMediaType();
        if (replaceType == ReplaceType.TypeScene) {
            holder.typeText.setText(context.getString(R.string.primary_media));
        } else if (replaceType == ReplaceType.TypePip) {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else if (replaceType == ReplaceType.TypeWater) {
            holder.typeText.setText(context.getString(R.string.edit_menu_watermark));
        } else {
            holder.typeText.setText(null);
        }
    }

    /**
     * One click listener per holder, stored as the view's tag so onBindViewHolder can update its
     * position.
     */
    @Override
    public MediaCheckedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked_template, parent, false);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A tap on the slot that is already selected is ignored.
                if (selectedPosition == position)
                    return;

                ReplaceMedia replaceMedia = getReplaceMedias().get(position);
                // A tap on a filled slot neither changes the selection nor calls the listener.
                if (replaceMedia.getMediaObject() != null) {
                    String message = className + Objects.toString(getReplaceMedias().get(position).getMediaObject());
                    return;
                }
                // A tap on an empty slot selects it, the list is redrawn and the listener is
                // told.
                selectedPosition = position;
                notifyDataSetChanged();
                if (MediaCheckedTemplateAdapter.this.itemClickListener != null)
                    MediaCheckedTemplateAdapter.this.itemClickListener.onItemClick(position, null);

            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new MediaCheckedHolder(view);
    }

    public static class MediaCheckedHolder extends RecyclerView.ViewHolder {
        public ImageView typeIcon;
        public ImageView deleteIcon;
        public TextView timeText;
        public TextView typeText;
        public View maskView;
        public ShapeableImageView pathImage;

        public MediaCheckedHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.iv_type);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            timeText = itemView.findViewById(R.id.tv_time);
            typeText = itemView.findViewById(R.id.tv_type);
            maskView = itemView.findViewById(R.id.mask);
            pathImage = itemView.findViewById(R.id.iv_path);
        }
    }

    /**
     * Shows a dialog that hides itself, used for the prompts in fillMedia and fillFrom.
     */
    public final void showAlert(String text) {
        SysAlertDialog.showAutoHideDialog(context, null, text, 0);
    }

    public final void loadImage(ImageView mediaCover, String path) {
        GlideUtils.loadImageFull(requestManager, mediaCover, path, true, 150, 150, 2, R.drawable.ve_default);
    }
}
