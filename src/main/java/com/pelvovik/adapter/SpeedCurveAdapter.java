/*
 * Shows speed curves as selectable cards and keeps its own copies of them: setCurves stores copies
 * and both getCurve and the click callback hand out fresh ones, so callers never hold the
 * adapter's instances. The selected card gets an orange stroke and, except at index 0, a mask
 * overlay. Each view stores its BaseItemClickListener in its tag so binding can update the row it
 * reports. onCreateViewHolder must compute itemMargin before building a holder, because the
 * holder's constructor applies it as a left margin.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.VoiceHolder> {
    public final List curveList = new ArrayList();
    public RequestManager requestManager;
    public int itemMargin = 0;
    public Context context;
    public ColorStateList selectedStrokeColor;
    public ColorStateList strokeColor;

    public SpeedCurveAdapter(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
        selectedStrokeColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        strokeColor = AppCompatResources.getColorStateList(this.context, R.color.transparent);
    }


    @Override
    public int getItemCount() {
        return curveList.size();
    }

    /**
     * The index is stored as given, with no range check.
     */
    public void setCurves(ArrayList curves, int index) {
        curveList.clear();
        if (null != curves && curves.size() > 0) {
            for (CurveInfo curveInfo : (ArrayList<CurveInfo>) curves) {
                curveList.add(curveInfo.copy());
            }
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public CurveInfo getCurve(int index) {
        if (index < 0 || index >= curveList.size()) {
            return null;
        }
        // Out-of-range indexes return null, and valid ones return a copy.
        return ((CurveInfo) curveList.get(index)).copy();
    }

    @Override
    public void onBindViewHolder(VoiceHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        CurveInfo curveInfo = (CurveInfo) curveList.get(position);
        holder.nameView.setText(curveInfo.getName());
        // A cover id of -1 means the image comes from getCover(); otherwise the id is loaded as a
        // resource. Both use corner radius 20.
        if (curveInfo.getCoverId() == -1) {
            GlideUtils.loadRoundedImage(requestManager, holder.iconView,curveInfo.getCover(),20);
        } else {
            GlideUtils.loadRoundedResource(requestManager, holder.iconView,curveInfo.getCoverId(),20);
        }
        holder.iconView.setStrokeColor(selectedPosition == position ? selectedStrokeColor : strokeColor);
        // The mask shows only on a selected card other than the first, so selecting index 0 gives
        // the stroke alone.
        holder.maskView.setVisibility(selectedPosition == position && selectedPosition != 0  ? View.VISIBLE : View.GONE);
    }

    @Override
    public VoiceHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pad_speed_curve, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_speed_curve, viewGroup, false);
        }
        BaseItemClickListener bic = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Tapping the selected card again does nothing unless allowReselect is set.
                if (selectedPosition != position || allowReselect) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        // The listener receives a copy, not the adapter's own instance.
                        itemClickListener.onItemClick(position, ((CurveInfo) curveList.get(position)).copy());
                    }
                }

            }
        };
        itemView.setOnClickListener(bic);
        itemView.setTag(bic);
        // Computed from 56dp before the holder is built, since the VoiceHolder constructor reads
        // it.
        itemMargin = Utils.calculateItemWidth(CoreUtils.dip2px(viewGroup.getContext(), 56));
        return new VoiceHolder(itemView);
    }

    /**
     * 根据曲线ID选中对应的曲线
     *
     * @param curveId 曲线ID
     */
    public void selectCurveById(int curveId) {
        // The first curve with a matching id wins; no match leaves the selection unchanged.
        for (int i = 0; i < curveList.size(); i++) {
            CurveInfo curveInfo = (CurveInfo) curveList.get(i);
            if (curveInfo.getId() == curveId) {
                if (selectedPosition != i) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }


    public class VoiceHolder extends RecyclerView.ViewHolder {
        public ExtTextView nameView;
        public ShapeableImageView iconView;
        public ViewGroup maskView;

        public VoiceHolder(View view) {
            super(view);
            nameView = (ExtTextView) findView(view, R.id.tv_name);
            iconView = (ShapeableImageView) findView(view, R.id.iv_icon);
            maskView = (ViewGroup) findView(view, R.id.iv_mask);
            // A zero margin leaves the inflated layout params untouched.
            if (itemMargin != 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.setMargins(itemMargin, 0, 0, 0);
                view.setLayoutParams(lp);
            }
        }
    }
}
