/*
 * Fills the screen's views from a UserAccountViewModel and routes four clicks to a
 * SurprisedFragment.ProxyClick. Setters and change callbacks OR bits into mDirtyFlags under the
 * object lock and request a rebind. executeBindings then swaps the flags out and reads the account
 * info LiveData, registering it for observation. It formats four strings from the account info and
 * writes them, along with the progress bar, when account-related bits are set. Click listeners are
 * attached only on a full invalidation, and each forwards through _internalCallbackOnClick to
 * whatever click handler is current when the click happens.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.model.rep.RepAccountInfo;
import com.altavan.mall.ui.fragment.SurprisedFragment;
import com.altavan.mall.viewmodel.SurprisedViewModel;
import com.altavan.mall.viewmodel.UserAccountViewModel;

public class FragmentSurprisedMallBindingImpl extends FragmentSurprisedMallBinding implements com.altavan.mall.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Views mapped by id here start at slot 10. Slots 0 to 9 are the views found through their
        // binding tags, which are exactly the views whose tags the constructor resets to null.
        sViewsWithIds.put(R.id.statusbar, 10);
        sViewsWithIds.put(R.id.refreshlayout, 11);
        sViewsWithIds.put(R.id.scroll_layout, 12);
        sViewsWithIds.put(R.id.integral_layout, 13);
        sViewsWithIds.put(R.id.integral, 14);
        sViewsWithIds.put(R.id.line_s, 15);
        sViewsWithIds.put(R.id.surprised_task_layout, 16);
        sViewsWithIds.put(R.id.content_layout, 17);
        sViewsWithIds.put(R.id.picked_goods_group, 18);
        sViewsWithIds.put(R.id.picked_goods_title, 19);
        sViewsWithIds.put(R.id.picked_goods_list, 20);
        sViewsWithIds.put(R.id.like_goods_group, 21);
        sViewsWithIds.put(R.id.like_goods_title, 22);
        sViewsWithIds.put(R.id.like_goods_list, 23);
        sViewsWithIds.put(R.id.title_bar, 24);
        sViewsWithIds.put(R.id.tv_title, 25);
        sViewsWithIds.put(R.id.strategy_layout, 26);
    }

    // views
    @NonNull
    public final AppCompatImageView mboundView1;
    // listeners
    public final android.view.View.OnClickListener mCallback2;
    /**
     * Each callback carries the source id it was built with in the constructor (mCallbackN uses
     * N). _internalCallbackOnClick switches on that id.
     */
    public final android.view.View.OnClickListener mCallback4;
    public final android.view.View.OnClickListener mCallback1;
    public final android.view.View.OnClickListener mCallback3;

    // dirty flag
    public long mDirtyFlags = -1L;

    public FragmentSurprisedMallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 27 slots, indexes 0 to 26: ten tagged views plus the seventeen ids in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    public FragmentSurprisedMallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 local fields match the ids onFieldChange handles: 0 is the view model, 1 the
        // account info LiveData and 2 the user account view model.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (com.altavan.commlib.widget.alpha.AlphaLinearLayout) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (com.altavan.commlib.widget.alpha.AlphaLinearLayout) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[15]
            , (androidx.constraintlayout.widget.Group) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[12]
            , (com.altavan.commlib.widget.alpha.AlphaFrameLayout) bindings[7]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[8]
            , (com.altavan.commlib.widget.StatusBarHolderView) bindings[10]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[26]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.altavan.commlib.widget.alpha.AlphaTextView) bindings[16]
            , (com.altavan.commlib.widget.alpha.AlphaFrameLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[25]
            );
        this.akbText.setTag(null);
        this.clickLayout.setTag(null);
        this.levelText.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout.setTag(null);
        // Slot 1 is an image view held only by this class, not by the superclass. It receives
        // mCallback1.
        this.mboundView1 = (AppCompatImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.expText.setTag(null);
        this.statusText.setTag(null);
        this.topFrameLayout.setTag(null);
        this.bottomFrameLayout.setTag(null);

        setRootTag(root);
        // listeners
        mCallback2 = new com.altavan.mall.generated.callback.OnClickListener(this, 2);
        mCallback4 = new com.altavan.mall.generated.callback.OnClickListener(this, 4);
        mCallback1 = new com.altavan.mall.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.altavan.mall.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    /**
     * Dirty bits: 0x1 is the view model, 0x2 the account info LiveData, 0x4 the user account view
     * model, 0x8 the click handler and 0x10 a full invalidation. 0x20 and 0x40 appear only in the
     * local copy inside executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing replaces any pending bits with 0x10 alone. That is
            // enough, because 0x10 passes both the 0x16 mask for the account texts and the 0x10
            // mask for listeners, so the next pass rewrites everything.
            mDirtyFlags = 0x10L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout doesn't declare, so callers can tell the variable was
        // not taken. A value of the wrong type fails at the cast with a ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((SurprisedViewModel) variable);
        }
        else if (BR.userAccountViewModel == variableId) {
            setUserAccountViewModel((UserAccountViewModel) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((SurprisedFragment.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SurprisedViewModel ViewModel) {
        // Only stores the reference, with no dirty bit, no registration and no rebind request.
        // executeBindings reads nothing from it.
        this.viewModel = ViewModel;
    }
    @Override
    public void setUserAccountViewModel(@Nullable UserAccountViewModel UserAccountViewModel) {
        // Moves observation under local field 2 to the new object before storing it, so changes on
        // the previous object stop arriving here. Bit 0x4 then forces the account texts to be
        // recomputed.
        updateRegistration(2, UserAccountViewModel);
        this.userAccountViewModel = UserAccountViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // notifyPropertyChanged notifies observers of this binding object itself, which is
        // separate from the rebind requested next.
        notifyPropertyChanged(BR.userAccountViewModel);
        super.requestRebind();
    }
    @Override
    public void setProxyClick(@Nullable SurprisedFragment.ProxyClick ProxyClick) {
        this.mProxyClick = ProxyClick;
        synchronized(this) {
            // Bit 0x8 falls outside both masks that executeBindings tests (0x8 & 0x16 = 0 and 0x8
            // & 0x10 = 0), so setting the click handler writes nothing to the views. The callbacks
            // read mProxyClick at click time instead.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects the observed object. Returning true makes ViewDataBinding schedule
        // a rebind; returning false leaves the views alone.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SurprisedViewModel) object, fieldId);
            case 1 :
                return onChangeUserAccountViewModelAccountInfo((MutableLiveData) object, fieldId);
            case 2 :
                return onChangeUserAccountViewModel((UserAccountViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(SurprisedViewModel ViewModel, int fieldId) {
        // Only BR._all counts as a change; any specific property id is ignored and reports no
        // change.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeUserAccountViewModelAccountInfo(MutableLiveData UserAccountViewModelAccountInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x2 lies inside the 0x16 mask, so a LiveData update recomputes and rewrites
                // every account-derived view.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeUserAccountViewModel(UserAccountViewModel UserAccountViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the flags and zeroing them under the lock means changes that arrive during
            // this pass set fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserAccountViewModel userAccountViewModel = this.userAccountViewModel;
        String statusTextValue = null;
        // 0x16 = 0x10 | 0x4 | 0x2, which covers a full invalidation, a new user account view model
        // or a new account info value. Bits 0x1 and 0x8 are not in it.
        long accountInfoDirtyFlags = dirtyFlags & 0x16L;
        String userAccountViewModelAccountInfoSignText;
        int userAccountViewModelAccountInfoNexExp;
        int userAccountViewModelAccountInfoAllExp;
        String levelTextValue;
        String userAccountViewModelAccountInfoAkbJavaLangString;
        String expTextValue;
        boolean userAccountViewModelAccountInfoSignTextNull;

        if (accountInfoDirtyFlags != 0) {
            LiveData userAccountViewModelAccountInfo;
            if (userAccountViewModel != null) {
                // read userAccountViewModel.accountInfo
                userAccountViewModelAccountInfo = userAccountViewModel.getAccountInfo();
            } else {
                userAccountViewModelAccountInfo = null;
            }
            // Registering under local field 1 moves observation to the current LiveData, or drops
            // it when the LiveData is null, so the next value change arrives as onFieldChange(1,
            // ...). LiveData is only observed once a LifecycleOwner has been set on the binding.
            updateLiveDataRegistration(1, userAccountViewModelAccountInfo);

            RepAccountInfo userAccountViewModelAccountInfoGetValue;
            if (userAccountViewModelAccountInfo != null) {
                userAccountViewModelAccountInfoGetValue = (RepAccountInfo) userAccountViewModelAccountInfo.getValue();
            } else {
                userAccountViewModelAccountInfoGetValue = null;
            }

            int userAccountViewModelAccountInfoLevel;
            int userAccountViewModelAccountInfoAkb;
            // With no value yet, every number falls back to 0 and the sign text to null. For
            // example, levelText gets mall_text_64 formatted with "0", and statusText gets
            // mall_text_62.
            if (userAccountViewModelAccountInfoGetValue != null) {
                userAccountViewModelAccountInfoLevel = userAccountViewModelAccountInfoGetValue.getLevel();
                userAccountViewModelAccountInfoSignText = userAccountViewModelAccountInfoGetValue.signText();
                userAccountViewModelAccountInfoNexExp = userAccountViewModelAccountInfoGetValue.nexExp();
                userAccountViewModelAccountInfoAkb = userAccountViewModelAccountInfoGetValue.getAkb();
                userAccountViewModelAccountInfoAllExp = userAccountViewModelAccountInfoGetValue.allExp();
            } else {
                userAccountViewModelAccountInfoSignText = null;
                userAccountViewModelAccountInfoAllExp = 0;
                userAccountViewModelAccountInfoLevel = 0;
                userAccountViewModelAccountInfoNexExp = 0;
                userAccountViewModelAccountInfoAkb = 0;
            }
            String userAccountViewModelAccountInfoLevelJavaLangString = String.valueOf(userAccountViewModelAccountInfoLevel);
            userAccountViewModelAccountInfoSignTextNull = userAccountViewModelAccountInfoSignText == null;
            // The resource string receives the next-experience int as an Integer format argument,
            // while the level is passed as a String built with String.valueOf.
            expTextValue = this.expText.getResources().getString(R.string.mall_text_61, Integer.valueOf(userAccountViewModelAccountInfoNexExp));
            userAccountViewModelAccountInfoAkbJavaLangString = String.valueOf(userAccountViewModelAccountInfoAkb);
            // Only the local copy changes. 0x40 and 0x20 lie outside the 0x16 and 0x10 masks
            // tested later, so statusDirtyFlags below always equals accountInfoDirtyFlags.
            dirtyFlags |= userAccountViewModelAccountInfoSignTextNull ? 0x40L : 0x20L;
            levelTextValue = this.levelText.getResources().getString(R.string.mall_text_64, userAccountViewModelAccountInfoLevelJavaLangString);
        } else {
            // These defaults never reach the views, because the block that would use them is
            // guarded by the same 0x16 test.
            levelTextValue = null;
            expTextValue = null;
            userAccountViewModelAccountInfoAkbJavaLangString = null;
            userAccountViewModelAccountInfoSignText = null;
            userAccountViewModelAccountInfoSignTextNull = false;
            userAccountViewModelAccountInfoAllExp = 0;
            userAccountViewModelAccountInfoNexExp = 0;
        }
        long statusDirtyFlags = dirtyFlags & 0x16L;
        if (statusDirtyFlags != 0) {
            // fall back to the default text when the account has no sign text
            statusTextValue = userAccountViewModelAccountInfoSignTextNull ? this.statusText.getResources().getString(R.string.mall_text_62) : userAccountViewModelAccountInfoSignText;
        }
        if (statusDirtyFlags != 0) {
            // setMax runs before setProgress so the progress is clamped against the new maximum.
            // For example, allExp 200 and nexExp 50 shows 50 of 200; with no account info, both
            // are 0.
            this.progressBar.setMax(userAccountViewModelAccountInfoAllExp);
            this.progressBar.setProgress(userAccountViewModelAccountInfoNexExp);
            TextViewBindingAdapter.setText(this.levelText, levelTextValue);
            TextViewBindingAdapter.setText(this.akbText, userAccountViewModelAccountInfoAkbJavaLangString);
            TextViewBindingAdapter.setText(this.statusText, statusTextValue);
            TextViewBindingAdapter.setText(this.expText, expTextValue);
        }
        // Listeners are attached only after a full invalidation, which the constructor triggers
        // through invalidateAll. Later passes leave them in place.
        if ((dirtyFlags & 0x10L) != 0) {
            this.clickLayout.setOnClickListener(mCallback2);
            this.mboundView1.setOnClickListener(mCallback1);
            this.topFrameLayout.setOnClickListener(mCallback3);
            this.bottomFrameLayout.setOnClickListener(mCallback4);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids map to views as wired in executeBindings: 1 is mboundView1, 2 clickLayout, 3
        // topFrameLayout and 4 bottomFrameLayout. A null click handler makes the click a no-op.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                SurprisedFragment.ProxyClick mProxyClick = this.mProxyClick;
                if (mProxyClick != null) {
                    mProxyClick.onCoinGuideClick();
                }
                break;
            }
            case 2: {
                SurprisedFragment.ProxyClick mProxyClick = this.mProxyClick;
                if (mProxyClick != null) {
                    mProxyClick.onCoinClick();
                }
                break;
            }
            case 3: {
                SurprisedFragment.ProxyClick mProxyClick = this.mProxyClick;
                if (mProxyClick != null) {
                    mProxyClick.onSignInClick();
                }
                break;
            }
            case 4: {
                SurprisedFragment.ProxyClick mProxyClick = this.mProxyClick;
                if (mProxyClick != null) {
                    mProxyClick.onTaskClick();
                }
                break;
            }
        }
    }
}
