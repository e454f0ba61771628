/*
 * Feeds a picker grid with image and video thumbnails, plus an optional leading null entry drawn
 * as a fixed placeholder cell. setItems fills the list, and getView inflates each cell once, keeps
 * its child views in a ViewHolder and keeps its two click listeners in child-view tags, so
 * recycled cells only rebind position and content. A host IAdapterListener decides selectability,
 * the extra cell, selection counts and add-button handling. adapterListener must be set before
 * setItems or getView runs, because both call it without a null check.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.ExtImageView;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.Utils;

import java.util.Objects;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {

    /**
     * Set to null by clearImageFetcher; getView then stops loading thumbnails.
     */
    public GalleryImageFetcher imageFetcher;
    public boolean showFailedImage = false;

    public IAdapterListener adapterListener;
    public Context context;
    /**
     * Holds ImageItem entries, plus a null at index 0 when the extra cell is present; it is
     * created in the constructor and never reassigned here.
     */
    public ArrayList items;
    public ClickListener clickListener;
    public boolean disableAddItem;

    public MediaListAdapter(Context context, GalleryImageFetcher fetcher, boolean disableAdd) {
        this.context = context;
        this.imageFetcher = fetcher;
        items = new ArrayList();
        this.disableAddItem = disableAdd;
    }

    public void setItems(ArrayList list) {
        items.clear();
        // a leading null entry stands for the extra cell at the top of the grid
        if (adapterListener.isCameraEnabled() && !disableAddItem)
            items.add(null);

        // With the leading null present, positions shift by one: list element 0 shows at position
        // 1.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ImageItem getItem(int position) {
        // Returns null for the leading placeholder entry, and getView uses that null to draw the
        // extra cell.
        return items != null ? (ImageItem) items.get(position) : null;
    }

    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setItems adds or drops the leading
        // entry.
        return position;
    }

    public int getCount() {
        return items != null
                ? items.size()
                : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;
        AddClickListener addClickListener;
        NumClickListener numClickListener;

        // The listeners are created only here and stored in tags, so the recycled branch can fetch
        // the same instances instead of allocating new ones.
        if (view == null) {
            PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) LayoutInflater.from(context).inflate(
                    R.layout.vepub_select_photo_list_item, null);
            view = previewFrameLayout;

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) Utils.findView(view, R.id.ivPhotoListThumbnail);

            holder.addButton = (ExtImageView) Utils.findView(view, R.id.part_add);
            holder.addButton.setRepeatClickIntervalTime(800);

            holder.durationText = (TextView) Utils.findView(view, R.id.ivVideoDur);
            holder.numberText = (TextView) Utils.findView(view, R.id.tv_num);

            holder.numberLayout = (RelativeLayout) Utils.findView(view, R.id.rl_num);
            holder.nameText = (TextView) Utils.findView(view, R.id.tvVideoName);

            addClickListener = new AddClickListener();
            holder.addButton.setOnClickListener(addClickListener);

            previewFrameLayout.setAspectRatio(1);

            numClickListener = new NumClickListener();
            view.setOnClickListener(numClickListener);

            holder.numberLayout.setTag(numClickListener);
            holder.addButton.setTag(addClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            addClickListener = (AddClickListener) holder.addButton.getTag();
            numClickListener = (NumClickListener) holder.numberLayout.getTag();
        }

        // The listeners of a recycled view still hold its previous position, so both must be
        // rebound on every call.
        addClickListener.setPosition(position);
        numClickListener.bind(position, holder.numberText, holder.numberLayout);

        ImageItem item = getItem(position);

        // This is overridden to GONE further down when the entry is the null placeholder.
        holder.addButton.setVisibility(adapterListener.isSelectable() ? View.VISIBLE : View.GONE);

        if (item != null) {
            String photoName = item.image.getDisplayName();
            // Only names longer than 9 characters are shortened. A leading dot is dropped first,
            // then the first dot is looked up again. For example, "holiday_photo.jpg" has its dot
            // at 13 and becomes "ho" + "..." + substring(11), giving "ho...to.jpg". Names with no
            // dot, or a dot at index 0 or 1, are kept as they are.
            if (photoName != null && photoName.length() > 9) {
                if (photoName.startsWith(".")) {
                    photoName = photoName.substring(1);
                }
                if (photoName.indexOf(".") >= 2) {
                    photoName = String.format("%s...%s", photoName.substring(0, 2),
                            photoName.substring(photoName.indexOf(".") - 2));
                }
            }

            holder.nameText.setText(photoName);

            // A thumbnail is requested when the image is valid or failed images are allowed;
            // otherwise a failure drawable matching the media type is shown.
            if (item.image.isValid() || showFailedImage) {
                if (imageFetcher != null) {
                    // Both branches make the same loadImage call, and its callback hides the name
                    // label when the fetcher invokes it. They differ only in that the thumbnail
                    // tag is updated when it holds a different image.
                    if (!item.image.equals(holder.thumbnail.getTag())) {

                        final ViewHolder finalHolder = holder;
                        imageFetcher.loadImage(item.image, holder.thumbnail, () -> {
                            Objects.toString(item.image);
                            finalHolder.nameText.setVisibility(View.INVISIBLE);
                        });

                        holder.thumbnail.setTag(item.image);
                    } else {
                        final ViewHolder finalHolder = holder;
                        imageFetcher.loadImage(item.image, holder.thumbnail, () -> {
                            Objects.toString(item.image);
                            finalHolder.nameText.setVisibility(View.INVISIBLE);
                        });
                    }
                }
            } else {
                if (item.image instanceof IVideo) {
                    holder.thumbnail.setImageResource(R.drawable.vepub_gallery_video_failed);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.vepub_gallery_image_failed);
                }
            }

            if (item.image instanceof IVideo) {
                holder.addButton.setBackgroundResource(R.drawable.vepub_select_video);
                holder.durationText.setVisibility(View.VISIBLE);
                // The duration is cast to int before DateTimeUtils formats it.
                holder.durationText.setText(DateTimeUtils.formatDuration(
                        ((int) ((IVideo) item.image).getDuration())));
            } else {
                holder.addButton.setBackgroundResource(R.drawable.vepub_select_image);
                holder.durationText.setVisibility(View.GONE);
                // Clearing the text keeps a recycled video cell from showing its old duration on
                // an image.
                holder.durationText.setText(null);
            }
        } else {
            // This is the placeholder entry, with no add button, duration or name, only a fixed
            // drawable.
            holder.addButton.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.vepub_word_broad);
            holder.durationText.setVisibility(View.GONE);
            holder.nameText.setText(null);
        }

        return view;
    }

    public void clearImageFetcher() {
        imageFetcher = null;
    }

    public void setAdapterListener(IAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowFailedImage(boolean show) {
        showFailedImage = show;
    }

    public interface ClickListener {
        void onItemClick(int position);
    }

    public interface IAdapterListener {
        void onItemSelected(ImageItem item);

        int getSelectedCount();

        boolean isSelectable();

        boolean isCameraEnabled();

        void onAddClick(int position);

        boolean isAllSelected();
    }

    /**
     * There is one instance per cell view. It sends the cell's current position to the host's
     * onAddClick.
     */
    public class AddClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            if (adapterListener != null) {
                adapterListener.onAddClick(position);
            }
        }
    }

    /**
     * Caches views looked up once at inflation. The private constructor leaves creation to this
     * adapter.
     */
    public class ViewHolder {
        public ImageView thumbnail;

        public ExtImageView addButton;

        public TextView durationText;
        public TextView numberText;

        public RelativeLayout numberLayout;
        public TextView nameText;

        private ViewHolder() {
        }
    }

    /**
     * Shows a short animated badge on the tapped cell, then reports the tap. The views it holds
     * are rebound together with the position on every getView call.
     */
    public class NumClickListener implements View.OnClickListener {
        public int position;
        public TextView numberText;
        public RelativeLayout numberLayout;

        public void bind(int position, TextView numberText, RelativeLayout numberLayout) {
            this.position = position;
            this.numberText = numberText;
            this.numberLayout = numberLayout;
        }

        @Override
        public void onClick(View v) {
            // The badge appears only if everything is selected or the host reports a count other
            // than -1. The text is the "selected" string when all are selected, otherwise count +
            // 1; a count of 2 shows "3".
            if (adapterListener != null && (adapterListener.isAllSelected() ||
                    adapterListener.getSelectedCount() != -1)) {
                if (adapterListener.isAllSelected())
                    numberText.setText(R.string.media_selected);
                else
                    numberText.setText(String.valueOf(adapterListener.getSelectedCount() + 1));

                numberLayout.setVisibility(View.VISIBLE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.center_show);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The badge is visible only while the scale animation runs and is hidden again
                    // when it ends.
                    public void onAnimationEnd(Animation animation) {
                        numberLayout.setVisibility(View.GONE);
                    }
                });

                numberLayout.startAnimation(scaleAnimation);
            }
            // The item click is forwarded whether or not the badge was shown.
            if (clickListener != null)
                clickListener.onItemClick(position);
        }
    }
}
