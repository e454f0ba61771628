/*
 * Deprecated dialog fragment that shows a warranty image loaded with Glide from warrantyData.
 * Tapping the image opens its detail page in WebActivity, and tapping the close icon dismisses the
 * dialog. The caller must assign the public context and warrantyData fields before the view is
 * created, since onViewCreated and onDetailClick read them directly. Touching outside the dialog
 * also cancels it.
 */
package com.altavan.sportdv.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.altavan.commlib.R;
import com.altavan.community.ui.WebActivity;
import com.altavan.sportdv.bean.WarrantyDataBean;

@Deprecated
public class WarrantyDialog extends DialogFragment {

    /**
     * Neither field is kept in the fragment's saved state, so both are null on an instance the
     * system recreates.
     */
    public Context context;

    public WarrantyDataBean warrantyData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_warranty, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView mIvWarranty = view.findViewById(R.id.iv_warranty);
        ImageView mIvWarrantyClose = view.findViewById(R.id.iv_warranty_close);
        // Glide.with(context) ties the load to the assigned context's lifecycle, not this
        // fragment's.
        Glide.with(context)
                .load(warrantyData.getWarranty()
                           .getImgUrl())
                .into(mIvWarranty);
        mIvWarranty.setOnClickListener(this::onDetailClick);
        mIvWarrantyClose.setOnClickListener(this::onCloseClick);
    }

    public final void onCloseClick(View view) {
        getDialog().dismiss();
    }

    public final void onDetailClick(View view) {
        // Passes an empty title, so WebActivity receives only the detail path as its url.
        WebActivity.Companion.start(context, "", warrantyData.getWarranty().getDetailPath());
    }
}
