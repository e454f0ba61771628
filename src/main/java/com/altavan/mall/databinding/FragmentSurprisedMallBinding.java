/*
 * Declares final references to the views of a screen layout and three bindable variables. The
 * views include text views, two RecyclerView lists, each with a Group and a title, a
 * SwipeRefreshLayout around a NestedScrollView, a ProgressBar and several Alpha-prefixed widgets.
 * Every view field is assigned once from the constructor. The view model, the user account view
 * model and the click handler are public non-final fields that a subclass fills through the three
 * abstract setters. The constructor's parameter order differs from the field declaration order, so
 * a subclass must pass views by parameter position.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.commlib.widget.alpha.AlphaFrameLayout;
import com.altavan.commlib.widget.alpha.AlphaLinearLayout;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.ui.fragment.SurprisedFragment;
import com.altavan.mall.viewmodel.SurprisedViewModel;
import com.altavan.mall.viewmodel.UserAccountViewModel;

public abstract class FragmentSurprisedMallBinding extends ViewDataBinding {
    // variables
    public SurprisedViewModel viewModel;
    @NonNull
    public final ConstraintLayout contentLayout;
    /**
     * This is a ConstraintLayout Group, so changing its visibility or elevation applies to every
     * view listed in its referenced ids, not just to the Group itself.
     */
    @NonNull
    public final Group likeGoodsGroup;
    @NonNull
    public final RecyclerView likeGoodsList;
    @NonNull
    public final TextView likeGoodsTitle;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View lineS;
    @NonNull
    public final Group pickedGoodsGroup;
    @NonNull
    public final RecyclerView pickedGoodsList;
    @NonNull
    public final TextView pickedGoodsTitle;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final NestedScrollView scrollLayout;
    @NonNull
    public final AlphaFrameLayout topFrameLayout;
    @NonNull
    public final AlphaTextView statusText;
    @NonNull
    public final StatusBarHolderView statusbar;
    @NonNull
    public final AlphaTextView strategyLayout;
    @NonNull
    public final AlphaTextView surprisedTaskLayout;
    @NonNull
    public final AlphaFrameLayout bottomFrameLayout;
    @NonNull
    public final LinearLayout titleBar;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView akbText;
    @NonNull
    public final AlphaLinearLayout clickLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView levelText;
    @NonNull
    public final TextView integralText;
    @NonNull
    public final AlphaLinearLayout integralLayout;
    @NonNull
    public final AlphaTextView expText;
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * FragmentSurprisedMallBindingImpl reads this at click time, not at bind time. While it is
     * null, the four click callbacks there do nothing.
     */
    public SurprisedFragment.ProxyClick mProxyClick;
    /**
     * FragmentSurprisedMallBindingImpl reads the account info LiveData from this to fill
     * levelText, expText, akbText, statusText and progressBar.
     */
    public UserAccountViewModel userAccountViewModel;

    /**
     * Forwards the component, the root and the number of locally observed fields to
     * ViewDataBinding, then stores each view. The argument order is fixed by this signature, and
     * it is neither the field order nor the slot order callers read from.
     */
    public FragmentSurprisedMallBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout contentLayout, ProgressBar progressBar, TextView levelText, TextView integralText, AlphaLinearLayout integralLayout, TextView akbText, AlphaLinearLayout clickLayout, Group likeGoodsGroup, RecyclerView likeGoodsList, TextView likeGoodsTitle, View lineS, Group pickedGoodsGroup, RecyclerView pickedGoodsList, TextView pickedGoodsTitle, SwipeRefreshLayout refreshLayout, NestedScrollView scrollLayout, AlphaFrameLayout topFrameLayout, AlphaTextView statusText, StatusBarHolderView statusbar, AlphaTextView strategyLayout, AlphaTextView expText, ConstraintLayout rootLayout, AlphaTextView surprisedTaskLayout, AlphaFrameLayout bottomFrameLayout, LinearLayout titleBar, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.levelText = levelText;
        this.integralText = integralText;
        this.integralLayout = integralLayout;
        this.akbText = akbText;
        this.clickLayout = clickLayout;
        this.likeGoodsGroup = likeGoodsGroup;
        this.likeGoodsList = likeGoodsList;
        this.likeGoodsTitle = likeGoodsTitle;
        this.lineS = lineS;
        this.pickedGoodsGroup = pickedGoodsGroup;
        this.pickedGoodsList = pickedGoodsList;
        this.pickedGoodsTitle = pickedGoodsTitle;
        this.refreshLayout = refreshLayout;
        this.scrollLayout = scrollLayout;
        this.topFrameLayout = topFrameLayout;
        this.statusText = statusText;
        this.statusbar = statusbar;
        this.strategyLayout = strategyLayout;
        this.expText = expText;
        this.rootLayout = rootLayout;
        this.surprisedTaskLayout = surprisedTaskLayout;
        this.bottomFrameLayout = bottomFrameLayout;
        this.titleBar = titleBar;
        this.tvTitle = tvTitle;
    }
    /**
     * The setters are abstract, so the subclass decides whether assigning a variable marks views
     * dirty and schedules a rebind. In the implementation shown, setViewModel does neither.
     */
    public abstract void setProxyClick(@Nullable SurprisedFragment.ProxyClick proxyClick);
    public abstract void setUserAccountViewModel(@Nullable UserAccountViewModel userAccountViewModel);
    public abstract void setViewModel(@Nullable SurprisedViewModel viewModel);

}
