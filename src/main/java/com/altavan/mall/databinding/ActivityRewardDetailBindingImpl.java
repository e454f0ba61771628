/*
 * Shows a SignChildBean's picture URL and daily count text, and wires a back button. setSignChild
 * stores the bean and sets bit 0x1, while invalidateAll sets bit 0x2. executeBindings redraws the
 * picture and text when either bit is set, but wires the back action only on 0x2. No observables
 * are registered, so changes inside the bean only appear after setSignChild is called again.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.binding.ViewBinding;
import com.altavan.mall.model.SignChildBean;

public class ActivityRewardDetailBindingImpl extends ActivityRewardDetailBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    public final LinearLayout rootLayout;

    static {
        // No layouts are included, so null is passed to mapBindings.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The reward list has no binding expression, so it is found by id and placed at index 4,
        // after the bound views at 0 to 3.
        sViewsWithIds.put(R.id.reward_list, 4);
    }

    /**
     * Starts fully dirty; the constructor's invalidateAll then narrows it to 0x2, which still
     * redraws everything.
     */
    public long mDirtyFlags = -1L;

    public ActivityRewardDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public ActivityRewardDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, matching onFieldChange returning
        // false for every change.
        super(bindingComponent, root, 0
            , (AlphaImageButton) bindings[1]
            , (RecyclerView) bindings[4]
            , (SimpleDraweeView) bindings[3]
            , (TextView) bindings[2]
            );
        this.backButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pictureView.setTag(null);
        this.countText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.signChild == variableId) {
            setSignChild((SignChildBean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSignChild(SignChildBean SignChild) {
        this.mSignChild = SignChild;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.signChild);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SignChildBean signChild = mSignChild;
        String maxPic = null;
        String signChildMallText78String = null;
        int signChildEverydayCount = 0;

        // A null bean leaves the URL null and the count 0, so the text still shows mall_text_78
        // formatted with 0; an everyday count of 3 is formatted in as 3.
        if ((dirtyFlags & 0x3L) != 0) {
                if (signChild != null) {
                    maxPic = signChild.getMaxPic();
                    signChildEverydayCount = signChild.getEverydayCount();
                }

                signChildMallText78String = countText.getResources().getString(R.string.mall_text_78, signChildEverydayCount);
        }
        // The back action never depends on the bean, so it is set only on full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewBinding.setBackPressOnClick(this.backButton, true);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBinding.setImageUrl(this.pictureView, maxPic);
            TextViewBindingAdapter.setText(this.countText, signChildMallText78String);
        }
    }
}
