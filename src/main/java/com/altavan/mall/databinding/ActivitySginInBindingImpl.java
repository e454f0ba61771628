/*
 * Binds the sign-in layout's views to a SurprisedViewModel and a SignInActivity.ProxyClick
 * handler. Setting either variable, or a change in the view model's recommendState LiveData, ORs a
 * bit into mDirtyFlags and requests a rebind. executeBindings then takes a snapshot of those bits
 * and, for the data bits, reads the current RepSignData to fill the day text, the points text and
 * the banner image. The back and share buttons get click listeners, and the close button gets
 * back-press handling, only on passes after invalidateAll. The two OnClickListener objects route
 * clicks by id into _internalCallbackOnClick, which reads mProxyClick at the moment of the click.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.binding.ViewBinding;
import com.altavan.mall.generated.callback.OnClickListener;
import com.altavan.mall.model.rep.RepSignData;
import com.altavan.mall.ui.SignInActivity;
import com.altavan.mall.viewmodel.SurprisedViewModel;

public class ActivitySginInBindingImpl extends ActivitySginInBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have ids but no expressions; mapping them to slots 7 to 11 of the bindings
        // array lets the constructor hand them to the superclass as typed fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.line, 7);
        sViewsWithIds.put(R.id.sign_posters_layout, 8);
        sViewsWithIds.put(R.id.tv_sign, 9);
        sViewsWithIds.put(R.id.enter_layout, 10);
        sViewsWithIds.put(R.id.reward_layout, 11);
    }
    // views
    public final LinearLayout mboundView0;
    // listeners
    public final View.OnClickListener mCallback18;
    /**
     * mCallback17 carries id 1 and is attached to the back button; mCallback18 carries id 2 and is
     * attached to the share button. The id selects the branch in _internalCallbackOnClick.
     */
    public final View.OnClickListener mCallback17;

    public ActivitySginInBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the size of the bindings array: the root at slot 0, the bound views at slots 1 to
        // 6 and the id-only views at slots 7 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ActivitySginInBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: slot 0 tracks the view model itself and slot 1
        // tracks its recommendState LiveData, matching the two cases in onFieldChange.
        super(bindingComponent, root, 2
            , (AlphaImageButton) bindings[2]
            , (AlphaImageButton) bindings[1]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[10]
            , (View) bindings[7]
            , (AlphaImageButton) bindings[6]
            , (RecyclerView) bindings[11]
            , (SimpleDraweeView) bindings[4]
            , (ConstraintLayout) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[9]
            );
        // Clears the tags the layout used to mark each bound view, now that the views have been
        // located and stored.
        this.backButton.setTag(null);
        this.closeButton.setTag(null);
        this.pointsText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shareButton.setTag(null);
        this.bannerImage.setTag(null);
        this.dayText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback18 = new OnClickListener(this, 2);
        mCallback17 = new OnClickListener(this, 1);
        // Ensures the first executeBindings pass sets up the listeners and the data views
        // together.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit. It is also inside the 0xb mask, so this single bit
                // makes executeBindings apply both the listeners and the data.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits that a setter or a LiveData change
            // added after the last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((SurprisedViewModel) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((SignInActivity.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(SurprisedViewModel ViewModel) {
        // Re-points observable slot 0 at the new view model, so change notifications from the
        // previous one no longer reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 alone is enough to refresh the day, points and banner views, because it
            // falls inside the 0xb mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setProxyClick(SignInActivity.ProxyClick ProxyClick) {
        this.mProxyClick = ProxyClick;
        synchronized(this) {
            // Bit 0x4 is in no mask that executeBindings tests, so a new handler updates no view.
            // The callbacks pick up mProxyClick when a click happens.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SurprisedViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelData((MutableLiveData<RepSignData>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(SurprisedViewModel ViewModel, int fieldId) {
        // Only the whole-object id BR._all marks the view model dirty. Any other field id returns
        // false, and no rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelData(MutableLiveData<RepSignData> ViewModelData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and reset under the lock. A change that arrives during this pass
            // therefore sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SurprisedViewModel viewModel = mViewModel;
        String pointsString = null;
        String dayString = null;
        String viewModelDataPosterImg = null;

        // 0xb covers the view model (0x1), its data LiveData (0x2) and the full refresh (0x8).
        if ((dirtyFlags & 0xbL) != 0) {
            LiveData<RepSignData> viewModelData = null;
            if (viewModel != null) {
                // read viewModel.recommendState
                viewModelData = viewModel.getRecommendState();
            }
            // Registered again on every data pass, so slot 1 follows whichever LiveData the
            // current view model returns. With no view model, null is passed for slot 1.
            updateLiveDataRegistration(1, viewModelData);

            // read viewModel.recommendState.getValue()
            RepSignData viewModelDataValue = viewModelData != null ? viewModelData.getValue() : null;

            // If there is no view model, no LiveData or no value yet, both counts stay 0 and the
            // poster URL stays null.
            int signedInDay = 0;
            int signedIntegrals = 0;
            if (viewModelDataValue != null) {
                signedInDay = viewModelDataValue.getSignedInDay();
                signedIntegrals = viewModelDataValue.getSignedIntegrals();
                viewModelDataPosterImg = viewModelDataValue.getPosterImg();
            }

            // The day count is passed as the format argument of the string resource mall_text_66.
            dayString = this.dayText.getResources().getString(R.string.mall_text_66, Integer.valueOf(signedInDay));
            // For example, 15 points gives "+15", and missing data gives "+0".
            pointsString = "+" + String.valueOf(signedIntegrals);
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {
            this.backButton.setOnClickListener(mCallback17);
            ViewBinding.setBackPressOnClick(this.closeButton, true);
            this.shareButton.setOnClickListener(mCallback18);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.pointsText, pointsString);
            ViewBinding.setImageUrl(this.bannerImage, viewModelDataPosterImg);
            TextViewBindingAdapter.setText(this.dayText, dayString);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Read once, when the click arrives, so the latest handler given to setProxyClick is used.
        // A null handler makes the click do nothing.
        SignInActivity.ProxyClick proxyClick = mProxyClick;
        switch(sourceId) {
            // Id 2 comes from mCallback18 on the share button.
            case 2: {
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull257 = false;
                proxyClickJavaLangObjectNull257 = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull257) {
                    proxyClick.onContinuousRewardClick();
                }
                break;
            }
            // Id 1 comes from mCallback17 on the back button.
            case 1: {
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull229 = false;
                proxyClickJavaLangObjectNull229 = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull229) {
                    proxyClick.onRulesClick();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
