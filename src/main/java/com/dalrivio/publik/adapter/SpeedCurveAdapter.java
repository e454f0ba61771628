/*
 * Shows speed-curve presets as image tiles with names, highlighting the selected tile with a
 * themed stroke. setCurves stores copies of the given CurveInfo objects together with an initial
 * selection. A click or selectCurveById moves the selection and redraws the list.
 * onCreateViewHolder builds one click listener per view and stores it in the view's tag.
 * onBindViewHolder takes it back and gives it the row's current position, so clicks always report
 * the row being shown.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.CurveInfo;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.VoiceHolder> {
    /**
     * Holds copies made by CurveInfo.copy(), so edits the caller makes to its own list later do
     * not show up here.
     */
    public final List curves = new ArrayList<>();
    public RequestManager glideManager;
    public Context context;

    public SpeedCurveAdapter(RequestManager glideManager, Context context) {
        this.glideManager = glideManager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return curves.size();
    }

    public void setCurves(ArrayList arrayList, int position) {
        curves.clear();
        if (arrayList != null && arrayList.size() > 0) {
            for (CurveInfo info : (ArrayList<CurveInfo>) arrayList) {
                curves.add(info.copy());
            }
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, including -1, return null instead of throwing.
     */
    public CurveInfo getCurve(int position) {
        if (position >= 0 && position < curves.size()) {
            return (CurveInfo) curves.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SpeedCurveAdapter.VoiceHolder holder, int position) {
        // The tag is always the listener installed in onCreateViewHolder; updating its position
        // here keeps recycled views from reporting the row they showed before.
        BaseItemClickListener clickListener = (BaseItemClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        CurveInfo item = (CurveInfo) curves.get(position);
        holder.nameView.setText(item.getName());
        // A cover id of -1 means the cover comes from getCover(); any other value is loaded as a
        // drawable resource. Both are rounded with radius 20.
        if (item.getCoverId() == -1)
            GlideUtils.loadRoundedImage(glideManager, holder.iconView, item.getCover(), 20);
        else
            GlideUtils.loadResourceWithRadius(glideManager, holder.iconView, item.getCoverId(), 20);
        holder.iconView.setStrokeColor(AppCompatResources.getColorStateList(context, selectedPosition == position ? R.color.theme_color : R.color.transparent));
        // The edit mask appears only on the selected tile, and never on tile 0. So selecting
        // position 0 shows just the stroke, while selecting position 2 shows stroke and mask.
        holder.maskView.setVisibility(selectedPosition == position && selectedPosition != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Written in onCreateViewHolder right before each holder is built, and read by the holder
     * constructor; a holder created before any assignment would keep the layout's own margin.
     */
    public int leftMargin = 0;

    public class VoiceHolder extends RecyclerView.ViewHolder {
        public ExtTextView nameView;
        public ShapeableImageView iconView;
        public ImageView maskView;


        public VoiceHolder(View itemView) {
            super(itemView);
            nameView = findView(itemView, R.id.tv_name);
            iconView = findView(itemView, R.id.iv_icon);
            maskView = findView(itemView, R.id.iv_mask);
            // The mask image never changes per row, so it is loaded once per holder instead of on
            // every bind.
            GlideUtils.loadResourceWithRadius(glideManager, maskView, R.drawable.vepub_ic_curve_speed_edit, 15);
            // A margin of 0 means nothing was computed, and the layout params are left as
            // inflated.
            if (leftMargin != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.setMargins(leftMargin, 0, 0, 0);
                itemView.setLayoutParams(params);
            }

        }
    }

    @NonNull
    @Override
    public SpeedCurveAdapter.VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_speed_curve, parent, false);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                // a click on the selected item only counts when reselection is allowed
                if (selectedPosition != position || reselectable) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The list is redrawn before the listener runs, and the listener receives the
                    // stored copy at that position.
                    if (listener != null)
                        listener.onItemClick(position, curves.get(position));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        // This must run before the VoiceHolder constructor below, which applies leftMargin to the
        // new view.
        leftMargin = Utils.calculateLeftMargin(CoreUtils.dip2px(parent.getContext(), 56.0F));
        return new VoiceHolder(view);
    }

    /**
     * Selects the first curve whose id matches. If no curve matches, or the match is already
     * selected, it neither changes the selection nor redraws.
     */
    public void selectCurveById(int curverId) {
        for (int i = 0; i < curves.size(); i++) {
            CurveInfo info = (CurveInfo) curves.get(i);
            if (info.getId() == curverId) {
                if (selectedPosition != i) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

}
