/*
 * Renders a single-selection list of ISortApi entries in one of three looks. In iconMode only an
 * icon is shown. The entry with id "0", or a checked fixed first item, shows an icon loaded from a
 * numeric resource id. Every other entry shows its name, with colour, bold and indicator changes
 * for the selected row. Each holder gets one click listener, kept in the item view's tag and given
 * its position on each full bind. A click moves selectedPosition and repaints only the old and new
 * rows through notifyItemChanged with a payload, which routes straight to bindItem.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.databinding.ItemSortLayoutBinding;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.glide.GlideUtils;
import com.dalrivio.camera.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {

    public RequestManager requestManager;
    public int normalColor;
    public int selectedColor;
    public ArrayList items = new ArrayList();
    /**
     * Turned on only by enableBadge; in icon mode it shows the highlight view on the selected row.
     */
    public boolean badgeEnabled = false;
    /**
     * When true, a click on position 0 is reported but never moves the selection, and
     * setFirstItemChecked takes effect.
     */
    public boolean firstItemFixed = false;
    /**
     * Marks item 0 as checked apart from selectedPosition, giving it the number-icon look with its
     * checked icon.
     */
    public boolean firstItemChecked = false;
    /**
     * Enables the number-icon look for the entry with id "0" or a checked first item.
     */
    public boolean useIdIcons = true;

    //是否选中时加粗
    public boolean boldSelected = false;
    //是否显示下方指示图标
    public boolean showIndicator = false;
    //仅显示Icon，
    public boolean iconMode = false;

    /**
     * The selected colour -1 is the ARGB int for opaque white; indicator and icon mode stay off
     * and selected names are bold.
     */
    public SortAdapter(RequestManager requestManager, Context context) {
        showIndicator = false;
        iconMode = false;
        this.requestManager = requestManager;
        selectedColor = -1;
        boldSelected = true;
        normalColor = ContextCompat.getColor(context, R.color.vecamera_item_sort_text_color_n);
    }

    /**
     * The selected colour comes from com.pelvovik.R, while the normal colour uses the imported R
     * as in the other constructors; the indicator stays off.
     */
    public SortAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        selectedColor = ContextCompat.getColor(context, com.pelvovik.R.color.vemultitrack_camera_exposure_bg);
        boldSelected = true;
        normalColor = ContextCompat.getColor(context, R.color.vecamera_item_sort_text_color_n);
    }

    /**
     * Same white selected colour as the first constructor, with bold and indicator chosen by the
     * caller.
     */
    public SortAdapter(Context context, RequestManager requestManager, boolean boldSelected, boolean showIndicator) {
        this.requestManager = requestManager;
        selectedColor = -1;
        this.boldSelected = boldSelected;
        this.showIndicator = showIndicator;
        normalColor = ContextCompat.getColor(context, R.color.vecamera_item_sort_text_color_n);
    }

    public SortAdapter(Context context, RequestManager requestManager, boolean boldSelected, boolean showIndicator, int selectedColor) {
        this.requestManager = requestManager;
        this.selectedColor = selectedColor;
        this.boldSelected = boldSelected;
        this.showIndicator = showIndicator;
        normalColor = ContextCompat.getColor(context, R.color.vecamera_item_sort_text_color_n);
    }

    /**
     * Null or empty ids are ignored. The first matching entry wins, an id with no match keeps the
     * current selection, and a refresh runs only when the selection moves.
     */
    public void selectById(String id) {
        if (!TextUtils.isEmpty(id)) {
            int _selectedPosition = selectedPosition;
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(((ISortApi) items.get(i)).getId())) {
                    _selectedPosition = i;
                    break;
                }
            }
            if (_selectedPosition != selectedPosition) {
                selectedPosition = _selectedPosition;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * There is no range check: -1 or a position past the end draws no row as selected, and
     * getSelectedItem then returns null.
     */
    public void setSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setFirstItemFixed(boolean firstItemFixed) {
        this.firstItemFixed = firstItemFixed;
    }

    public void enableBadge() {
        badgeEnabled = true;
    }

    /**
     * Ignored unless firstItemFixed is already true, so setFirstItemFixed(true) must be called
     * first.
     */
    public void setFirstItemChecked(boolean checked) {
        if (firstItemFixed) {
            firstItemChecked = checked;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect at the next bind; no refresh is triggered here.
     */
    public void setIconMode(boolean iconMode) {
        this.iconMode = iconMode;
    }

    /**
     * An empty payload list goes to the superclass bind. A non-empty one, as sent by the click
     * handler, only redraws content and keeps the listener position from the last full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position, @NonNull List payloads) {
        if (payloads == null || payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else {
            bindItem(holder, position);
        }
    }

    /**
     * Refreshes the shared listener's position so a recycled holder reports the row it now shows.
     */
    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        bindItem(holder, position);
    }

    public final void bindItem(SortHolder holder, int position) {
        ISortApi sort = (ISortApi) items.get(position);
        // Icon mode uses the path strings when a checked path exists and the resource ids
        // otherwise. An entry with an empty checked path therefore loads its checked or unchecked
        // id, depending on selection.
        if (iconMode) {//仅icon模式,将数字、文字全部隐藏
            holder.getContainer().setVisibility(View.GONE);
            holder.getIconFrame().setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(sort.getIconChecked())) {
                String iconPath = position == selectedPosition ? sort.getIconChecked() : sort.getIconUnchecked();
                GlideUtils.loadImage(requestManager, holder.getIconView(), iconPath);
            } else {
                int iconRes = position == selectedPosition ? sort.getIconCheckedId() : sort.getIconUncheckedId();
                GlideUtils.loadResource(requestManager, holder.getIconView(), iconRes);
            }
            // The highlight shows only with badges enabled on the selected row; returning here
            // means none of the layout below applies in icon mode.
            holder.getHighlightView().setVisibility(badgeEnabled && position == selectedPosition ? View.VISIBLE : View.GONE);
            return;
        }

        holder.getContainer().setVisibility(View.VISIBLE);
        // This entry's icon fields hold resource ids as decimal strings, and firstItemChecked
        // forces the checked icon even while another row is selected.
        if (useIdIcons && ("0".equals(sort.getId()) || (firstItemChecked && position == 0))) {
            holder.getNumberIcon().setVisibility(View.VISIBLE);
            holder.getIconFrame().setVisibility(View.GONE);
            holder.getCheckLayout().setVisibility(View.GONE);
            try {
                int iconRes = selectedPosition == position || firstItemChecked ? Integer.parseInt(sort.getIconChecked()) : Integer.parseInt(sort.getIconUnchecked());
                GlideUtils.loadResource(requestManager, holder.getNumberIcon(), iconRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (iconMode && (!TextUtils.isEmpty(sort.getIconChecked()) || sort.getIconCheckedId() != 0)) {//仅Icon模式
            holder.getCheckLayout().setVisibility(View.GONE);
            holder.getIconFrame().setVisibility(View.VISIBLE);
            holder.getNumberIcon().setVisibility(View.GONE);
            holder.getIconView().setVisibility(View.VISIBLE);
            if (useIdIcons && "sticker_image".equals(sort.getId()) && position == 0) {
                try {
                    int iconRes = selectedPosition == position || firstItemChecked ? Integer.parseInt(sort.getIconChecked()) : Integer.parseInt(sort.getIconUnchecked());
                    GlideUtils.loadResource(requestManager, holder.getIconView(), iconRes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (selectedPosition == position) {
                    if (badgeEnabled) {
                        holder.getHighlightView().setVisibility(View.VISIBLE);
                    }
                    if (sort.getIconCheckedId() != 0) {
                        GlideUtils.loadResource(requestManager, holder.getIconView(), sort.getIconCheckedId());
                    } else {
                        GlideUtils.loadImage(requestManager, holder.getIconView(), sort.getIconChecked());
                    }
                } else {
                    holder.getHighlightView().setVisibility(View.GONE);
                    if (sort.getIconUncheckedId() != 0) {
                        GlideUtils.loadResource(requestManager, holder.getIconView(), sort.getIconUncheckedId());
                    } else {
                        GlideUtils.loadImage(requestManager, holder.getIconView(), sort.getIconUnchecked());
                    }
                }
            }
        } else {
            holder.getCheckLayout().setVisibility(View.VISIBLE);
            holder.getNameView().setVisibility(View.VISIBLE);
            holder.getIconFrame().setVisibility(View.GONE);              //不需要此容器
            holder.getNumberIcon().setVisibility(View.GONE);
            // The name is trimmed before display, so " Music " shows as "Music".
            holder.getNameView().setText(sort.getName().trim());
            if (selectedPosition == position) {
                // Colour is set for both states, so a recycled view drops the previous row's
                // style; the typeface is touched only when boldSelected is on, reset to default
                // for unselected rows.
                holder.getNameView().setTextColor(selectedColor);
                if (boldSelected) {
                    holder.getNameView().setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (showIndicator) {
                    holder.getBadgeView().setVisibility(View.VISIBLE);
                    holder.getNameView().setTextSize(14);
                }
            } else {
                holder.getNameView().setTextColor(normalColor);
                if (boldSelected) {
                    holder.getNameView().setTypeface(null);
                }
                if (showIndicator) {
                    // INVISIBLE rather than GONE keeps the indicator's space, so names do not
                    // shift when the selection moves; 14 is in sp, the unit of setTextSize(float).
                    holder.getBadgeView().setVisibility(View.INVISIBLE);
                    holder.getNameView().setTextSize(14);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemSortLayoutBinding binding = ItemSortLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        SortHolder holder = new SortHolder(binding);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With firstItemFixed, a tap on item 0 keeps selectedPosition, so both notify
                // calls repaint the old row while the host still gets position 0. For example,
                // with 3 selected, tapping 0 updates row 3 twice and calls onItemClick(0, id of
                // item 0).
                int lastPosition = selectedPosition;
                if (lastPosition != this.position) {
                    if (!firstItemFixed || this.position != 0) {
                        selectedPosition = this.position;
                    }
                    if (lastPosition >= 0) {
                        // The position string serves only as a non-empty payload that sends the
                        // rebind down the partial path; a previous selection of -1 is skipped.
                        notifyItemChanged(lastPosition, lastPosition + "");
                    }
                    notifyItemChanged(selectedPosition, selectedPosition + "");
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(this.position, getItemIdAt(this.position));
                    }
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    /**
     * The position is stored without a range check, so it may be -1 or past the end of the new
     * data.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList data, int position) {
        items.clear();
        if (null != data && !data.isEmpty())
            items.addAll(data);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public ISortApi getItem(int position) {
        return position >= 0 && position < items.size() ? (ISortApi) items.get(position) : null;
    }

    /**
     * Falls back to the first entry's id when no valid row is selected: with 3 items and selection
     * 5 or -1, item 0's id is returned; an empty list gives null.
     */
    public String getSelectedId() {
        if (items.size() > 0) {
            return selectedPosition == -1 || selectedPosition >= items.size() ? ((ISortApi) items.get(0)).getId() : ((ISortApi) items.get(selectedPosition)).getId();
        }
        return null;
    }

    /**
     * Returns the live backing list; changes made through it need a notify call to reach the
     * display.
     */
    public ArrayList getItems() {
        return items;
    }

    public ISortApi getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? (ISortApi) items.get(selectedPosition) : null;
    }

    /**
     * Unlike getItem, there is no bounds check, so an out-of-range position throws.
     */
    public final String getItemIdAt(int position) {
        return ((ISortApi) items.get(position)).getId();
    }

    /**
     * Holds the binding's views under role names; the getters below return these same fields.
     */
    public static class SortHolder extends RecyclerView.ViewHolder {
        public LinearLayout checkLayout;
        public ImageView badgeView;
        public final ImageView iconView;
        public ImageView highlightView;
        public ImageView numberIcon;
        public TextView nameView;
        public FrameLayout iconFrame;
        public ViewGroup container;

        public SortHolder(ItemSortLayoutBinding binding) {
            super(binding.getRoot());
            checkLayout = binding.llUnderline;
            badgeView = binding.ivUnderline;
            iconView = binding.sdvSrc;
            numberIcon = binding.sdvNone;
            nameView = binding.tvName;
            iconFrame = binding.flIcon;
            container = binding.tvLayout;
            highlightView = binding.point;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public FrameLayout getIconFrame() {
            return iconFrame;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public ImageView getNumberIcon() {
            return numberIcon;
        }

        public LinearLayout getCheckLayout() {
            return checkLayout;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getBadgeView() {
            return badgeView;
        }

        public ImageView getHighlightView() {
            return highlightView;
        }
    }
}
