/*
 * Binds the pre-payment screen's views to a PrePaymentViewModel and a click proxy, redrawing only
 * the views whose inputs changed. Setters and observable callbacks OR bits into mDirtyFlags and
 * request a rebind. executeBindings then takes the flags under the lock and reads the view model's
 * parameter, title, payment data, payment state and advice. It registers observers on whichever
 * observables it reads and pushes values to the views in masked groups. The included goods-item
 * binding is kept in step for invalidation, pending checks, lifecycle and execution, and clicks on
 * the address area and submit text reach the proxy through numbered listeners.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableLong;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.altavan.commlib.widget.alpha.AlphaConstraintLayout;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.binding.ViewBinding;
import com.altavan.mall.binding.databind.StringObservableField;
import com.altavan.mall.binding.stateCallBack.UpdateUiState;
import com.altavan.mall.generated.callback.OnClickListener;
import com.altavan.mall.model.CreatePreOrderParameter;
import com.altavan.mall.model.OrderProduct;
import com.altavan.mall.model.PrePaymentModel;
import com.altavan.mall.model.rep.OrderAddress;
import com.altavan.mall.model.rep.RepMallAdvice;
import com.altavan.mall.ui.PrePaymentDetailActivity;
import com.altavan.mall.viewmodel.PrePaymentViewModel;
import com.altavan.mall.weight.OrderPaymentView;

/**
 * Each bit of mDirtyFlags stands for one input: 0x1 price, 0x2 view model, 0x4 title field, 0x8
 * goods binding, 0x10 payment data, 0x20 payment state, 0x40 integrals, 0x80 advice, 0x100
 * submit-enabled, 0x200 click proxy, and 0x400 a full invalidation; higher bits are only set on
 * the local copy inside executeBindings.
 */
public class ActivityPrePaymentDetailBindingImpl extends ActivityPrePaymentDetailBinding implements OnClickListener.Listener {

    /**
     * The 31 slots cover every bound, included and id-only view in the layout; the same count is
     * passed to mapBindings.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(31);
    public static final SparseIntArray sViewsWithIds;
    /**
     * Starts with all bits set, but the constructor's invalidateAll call replaces this with the
     * single full-invalidation bit before any binding runs.
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout rootLayout;
    public final ConstraintLayout bottomLayout;
    public final Group emptyAddressGroup;
    /**
     * Both listeners are built once in the constructor with source ids 2 and 1, which
     * _internalCallbackOnClick uses to choose the proxy method.
     */
    public final View.OnClickListener submitClickListener;
    public final View.OnClickListener addressClickListener;

    static {
        // The goods item layout is included inside the view at index 2 and mapped to index 19,
        // which the constructor passes on as the goods item binding.
        sIncludes.setIncludes(2, new String[] {"item_pre_payment_goods"}, new int[] {19}, new int[] {R.layout.item_pre_payment_goods});
        // Views that have an id but no binding expression are given indices 20 to 30 so they can
        // still be exposed as fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 20);
        sViewsWithIds.put(R.id.enter_img, 21);
        sViewsWithIds.put(R.id.top_line, 22);
        sViewsWithIds.put(R.id.goods_line, 23);
        sViewsWithIds.put(R.id.goods_money_text, 24);
        sViewsWithIds.put(R.id.goods_freight_text, 25);
        sViewsWithIds.put(R.id.spec_line, 26);
        sViewsWithIds.put(R.id.coupon_text, 27);
        sViewsWithIds.put(R.id.submit_line, 28);
        sViewsWithIds.put(R.id.policies, 29);
        sViewsWithIds.put(R.id.price_title, 30);
    }

    public ActivityPrePaymentDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree once and fills a 31-slot array indexed as set up in
        // the static block; the second constructor unpacks that array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    public ActivityPrePaymentDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of local observable slots, matching the ids 0 to 8 handled in
        // onFieldChange.
        super(bindingComponent, root, 9
            , (AlphaConstraintLayout) bindings[4]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[5]
            , (AlphaImageButton) bindings[1]
            , (AlphaTextView) bindings[18]
            , (TextView) bindings[27]
            , (ImageView) bindings[21]
            , (TextView) bindings[11]
            , (TextView) bindings[25]
            , (ItemPrePaymentGoodsBinding) bindings[19]
            , (View) bindings[23]
            , (TextView) bindings[10]
            , (TextView) bindings[24]
            , (OrderPaymentView) bindings[15]
            , (TextView) bindings[14]
            , (ConstraintLayout) bindings[2]
            , (AlphaTextView) bindings[3]
            , (TextView) bindings[17]
            , (View) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[29]
            , (TextView) bindings[30]
            , (View) bindings[26]
            , (View) bindings[28]
            , (TextView) bindings[20]
            , (View) bindings[22]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[8]
            );
        // The tags that marked bound views for mapBindings are cleared once each view is held in a
        // field.
        this.containerLayout.setTag(null);
        this.addressText.setTag(null);
        this.tipText.setTag(null);
        this.backButton.setTag(null);
        this.actionText.setTag(null);
        this.feeText.setTag(null);
        // Links the included goods binding to this one as its container.
        setContainedBinding(this.goodsItemBinding);
        this.priceText.setTag(null);
        this.paymentView.setTag(null);
        this.payTypeText.setTag(null);
        this.contentLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bottomLayout = (ConstraintLayout) bindings[16];
        this.bottomLayout.setTag(null);
        this.emptyAddressGroup = (Group) bindings[6];
        this.emptyAddressGroup.setTag(null);
        this.noteText.setTag(null);
        this.totalText.setTag(null);
        this.dividerMiddle.setTag(null);
        this.discountText.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        // Tags the root so the root view can be mapped back to this binding instance.
        setRootTag(root);
        // Source ids 2 and 1 are what _internalCallbackOnClick switches on; swapping them would
        // swap the submit and address actions.
        submitClickListener = new OnClickListener(this, 2);
        addressClickListener = new OnClickListener(this, 1);
        // Marks every view for the first bind; nothing is drawn until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x400 is part of every group mask tested in
            // executeBindings, so this one bit redraws all groups.
            mDirtyFlags = 0x400L;
        }
        // The included goods binding is invalidated too, so it also redraws in full.
        goodsItemBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work is reported when either this binding or the included goods binding
            // still has dirty bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (goodsItemBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the goods binding's LiveData observers follow the same lifecycle.
        goodsItemBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for an id this layout does not declare, so the caller can tell the
        // variable was ignored.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((PrePaymentViewModel) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((PrePaymentDetailActivity.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(PrePaymentViewModel viewModel) {
        // The view model is watched as local field 1, so a whole-object change notification from
        // it reaches onChangeViewModel and sets bit 0x2 again.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setProxyClick(PrePaymentDetailActivity.ProxyClick proxyClick) {
        // Bit 0x200 lies outside every mask in executeBindings, so a new proxy redraws nothing;
        // the click callbacks read mProxyClick when a click happens.
        this.mProxyClick = proxyClick;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are the slots handed to updateRegistration and
        // updateLiveDataRegistration: 0 price, 2 title, 4 payment data, 5 payment state, 6
        // integrals, 7 advice, 8 submit-enabled, and 1 the view model from setViewModel; any other
        // id returns false and requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePrice((ObservableFloat) object, fieldId);
            case 1 :
                return onChangeViewModel((PrePaymentViewModel) object, fieldId);
            case 2 :
                return onChangeTipText((StringObservableField) object, fieldId);
            case 3 :
                return onChangeGoodsBinding((ItemPrePaymentGoodsBinding) object, fieldId);
            case 4 :
                return onChangePaymentData((MutableLiveData) object, fieldId);
            case 5 :
                return onChangeUiState((MutableLiveData) object, fieldId);
            case 6 :
                return onChangeIntegrals((ObservableLong) object, fieldId);
            case 7 :
                return onChangeAdvice((MutableLiveData) object, fieldId);
            case 8 :
                return onChangeSubmitEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Each onChange method marks its bit only for a whole-object change (BR._all) and returns true
     * so a rebind follows; a change reported for a single property id returns false.
     */
    public final boolean onChangePrice(ObservableFloat price, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModel(PrePaymentViewModel viewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTipText(StringObservableField tipText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeGoodsBinding(ItemPrePaymentGoodsBinding goodsItemBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangePaymentData(MutableLiveData paymentData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeUiState(MutableLiveData uiState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeIntegrals(ObservableLong integrals, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeAdvice(MutableLiveData advice, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSubmitEnabled(ObservableBoolean submitEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are copied and zeroed under the lock, so changes arriving while views update
        // set fresh bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The view model is read once into a local, so a setViewModel call during this pass only
        // affects the next one.
        PrePaymentViewModel viewModel = this.mViewModel;
        // Locals start empty so that a null view model or null inner data gives views null text,
        // zero amounts and hidden or disabled states.
        boolean hasQrCode = false;
        String tipValue = null;
        OrderPaymentView.OrderPaymentData paymentData = null;
        float price = 0.0F;
        long integrals = 0L;
        boolean submitEnabled = false;
        boolean showBottom = false;
        float freightAmount = 0.0F;
        long haveIntegrals = 0L;
        OrderProduct integralsProduct = null;
        float orderMoney = 0.0F;
        String telephone = null;
        String addressDetail = null;
        String name = null;
        boolean hasIntegrals = false;
        boolean addressMissing = false;
        boolean addressPresent = false;
        RepMallAdvice advice = null;
        boolean adviceMissing = false;
        String describe = null;

        // 0x5f7 covers every input bit except the goods binding (0x8) and the click proxy (0x200),
        // so a change to only those skips all reads below.
        if ((dirtyFlags & 0x5f7L) != 0L) {
            if ((dirtyFlags & 0x402L) != 0L) {
                CreatePreOrderParameter parameter = viewModel != null ? viewModel.getParameter() : null;
                // Only a non-null QR code counts; a null parameter or view model gives false and
                // hides the four payment views further down.
                hasQrCode = (parameter != null ? parameter.getQrCode() : null) != null;
            }
            if ((dirtyFlags & 0x406L) != 0L) {
                StringObservableField tipField = viewModel != null ? viewModel.getTitle() : null;
                // Registering again on each pass moves the observer to whatever title field the
                // view model now returns, so a replaced field is still watched.
                updateRegistration(2, tipField);
                tipValue = tipField != null ? tipField.get() : null;
            }
            if ((dirtyFlags & 0x573L) != 0L) {
                // The payment LiveData is re-read when its value, the view model, the payment
                // state or any of its inner observables change, because price, integrals and the
                // enabled flag all come from the current payment data object.
                LiveData paymentLiveData = viewModel != null ? viewModel.getPaymentData() : null;
                updateLiveDataRegistration(4, paymentLiveData);
                paymentData = paymentLiveData != null ? (OrderPaymentView.OrderPaymentData) paymentLiveData.getValue() : null;
                // Price and integrals share the 0x473 mask with the state because the total label
                // needs all of them together.
                if ((dirtyFlags & 0x473L) != 0L) {
                    ObservableFloat priceField = paymentData != null ? paymentData.getMoneyObservable() : null;
                    ObservableLong integralsField = paymentData != null ? paymentData.getIntegralObservable() : null;
                    updateRegistration(0, priceField);
                    updateRegistration(6, integralsField);
                    price = priceField != null ? priceField.get() : 0.0F;
                    integrals = integralsField != null ? integralsField.get() : 0L;
                }
                // The submit-enabled flag depends only on the payment data object, its enabled
                // observable and the view model, not on price or state.
                if ((dirtyFlags & 0x512L) != 0L) {
                    ObservableBoolean enabledField = paymentData != null ? paymentData.getEnabledObservable() : null;
                    updateRegistration(8, enabledField);
                    submitEnabled = enabledField != null ? enabledField.get() : false;
                }
            }
            // The state is also re-read on price and integral changes because freightAmount, taken
            // from its data, feeds the total label under the same 0x473 mask.
            if ((dirtyFlags & 0x473L) != 0L) {
                LiveData uiStateLiveData = viewModel != null ? viewModel.getPaymentState() : null;
                updateLiveDataRegistration(5, uiStateLiveData);
                UpdateUiState uiState = uiStateLiveData != null ? (UpdateUiState) uiStateLiveData.getValue() : null;
                // The bottom bar shows only while not loading; a null state counts as not loading,
                // so the bar shows.
                if ((dirtyFlags & 0x422L) != 0L) {
                    boolean loading = uiState != null ? uiState.isLoading() : false;
                    dirtyFlags |= loading ? 0x10000L : 0x8000L;
                    showBottom = !loading;
                }
                // The state's data is cast to PrePaymentModel; freight falls back to 0 when there
                // is no state or no data.
                PrePaymentModel prePaymentModel = uiState != null ? (PrePaymentModel) uiState.getData() : null;
                freightAmount = prePaymentModel != null ? prePaymentModel.getFreightAmount() : 0.0F;
                if ((dirtyFlags & 0x422L) != 0L) {
                    OrderAddress orderAddress = null;
                    if (prePaymentModel != null) {
                        haveIntegrals = prePaymentModel.getHaveIntegrals();
                        integralsProduct = prePaymentModel.getOcOrderIntegralsProduct();
                        orderAddress = prePaymentModel.getOrderAddress();
                    }
                    // Any positive points balance counts; a balance of 50 sets bit 0x1000, which
                    // later formats mall_text_23 with 50, while a balance of 0 picks mall_text_24.
                    hasIntegrals = haveIntegrals > 0L;
                    // A missing address shows the empty-address group and hides tipText; name,
                    // phone and detail then stay null, which clears those texts.
                    addressMissing = orderAddress == null;
                    dirtyFlags |= hasIntegrals ? 0x1000L : 0x800L;
                    dirtyFlags |= addressMissing ? 0x104000L : 0x82000L;
                    // The order money for the price label comes from the integrals product; with
                    // no product it stays 0.
                    if (integralsProduct != null) {
                        orderMoney = integralsProduct.getOrderMoneyText();
                    }
                    if (orderAddress != null) {
                        telephone = orderAddress.getTelephone();
                        addressDetail = orderAddress.getAddressDetail();
                        name = orderAddress.name();
                    }
                    addressPresent = !addressMissing;
                }
            }
            if ((dirtyFlags & 0x482L) != 0L) {
                LiveData adviceLiveData = viewModel != null ? viewModel.getAdvice() : null;
                updateLiveDataRegistration(7, adviceLiveData);
                advice = adviceLiveData != null ? (RepMallAdvice) adviceLiveData.getValue() : null;
                // Bit 0x20000 marks loaded advice, which is required for showAdvice to be true
                // below.
                adviceMissing = advice == null;
                dirtyFlags |= adviceMissing ? 0x40000L : 0x20000L;
                describe = advice != null ? advice.getDescribe() : null;
            }
        }

        String integralsText = null;
        if ((dirtyFlags & 0x1000L) != 0L) {
            // The balance is formatted only when the positive-balance branch was taken above.
            integralsText = payTypeText.getResources().getString(R.string.mall_text_23, Long.valueOf(haveIntegrals));
        }
        // The note is shown only when advice is loaded and its open value is exactly 1; any other
        // value hides it.
        boolean showAdvice = (dirtyFlags & 0x20000L) != 0L && advice != null && advice.isOpen() == 1;
        // Outside a state or view model change the hint stays null, but it is only written inside
        // the same 0x422 group, so the label keeps its old text.
        String integralsHint = (dirtyFlags & 0x422L) != 0L
                ? (hasIntegrals ? integralsText : payTypeText.getResources().getString(R.string.mall_text_24))
                : null;
        if ((dirtyFlags & 0x482L) != 0L) {
            // the advice view stays hidden while no advice has been loaded
            if (adviceMissing) {
                showAdvice = false;
            }
            dirtyFlags |= showAdvice ? 0x400000L : 0x200000L;
        } else {
            // Outside an advice change the flag is not used, since noteText is only touched
            // under 0x482.
            showAdvice = false;
        }

        // Listeners and the back action never depend on data, so they are wired only on full
        // invalidation.
        if ((dirtyFlags & 0x400L) != 0L) {
            this.containerLayout.setOnClickListener(addressClickListener);
            ViewBinding.setBackPressOnClick(this.backButton, true);
            this.actionText.setOnClickListener(submitClickListener);
        }
        if ((dirtyFlags & 0x422L) != 0L) {
            // tipText takes its visibility from the address here but its text from the view-model
            // title in the 0x406 group below.
            TextViewBindingAdapter.setText(this.addressText, addressDetail);
            ViewBinding.setVisible(this.tipText, addressPresent);
            // The fee and price labels pass 0 as the last argument of setGoodsPrice, unlike the
            // total, which passes the live integrals.
            ViewBinding.setGoodsPrice(this.feeText, freightAmount, 0L);
            // The product goes to the included binding here; its views change only when
            // executeBindingsOn runs at the end.
            this.goodsItemBinding.setProduct(integralsProduct);
            ViewBinding.setGoodsPrice(this.priceText, orderMoney, 0L);
            TextViewBindingAdapter.setText(this.payTypeText, integralsHint);
            ViewBinding.setVisible(this.bottomLayout, showBottom);
            ViewBinding.setVisible(this.emptyAddressGroup, addressMissing);
            TextViewBindingAdapter.setText(this.nameText, name);
            TextViewBindingAdapter.setText(this.subtitleText, telephone);
        }
        if ((dirtyFlags & 0x406L) != 0L) {
            TextViewBindingAdapter.setText(this.tipText, tipValue);
        }
        if ((dirtyFlags & 0x512L) != 0L) {
            this.actionText.setEnabled(submitEnabled);
        }
        if ((dirtyFlags & 0x402L) != 0L) {
            // A null QR code hides the payment view, pay-type label, middle divider and discount
            // text together.
            ViewBinding.setVisible(this.paymentView, hasQrCode);
            ViewBinding.setVisible(this.payTypeText, hasQrCode);
            ViewBinding.setVisible(this.dividerMiddle, hasQrCode);
            ViewBinding.setVisible(this.discountText, hasQrCode);
        }
        if ((dirtyFlags & 0x412L) != 0L) {
            // The payment view is rebound only when the payment data object or view model changes,
            // not on its inner price or enabled changes.
            OrderPaymentView.bind(this.paymentView, paymentData);
        }
        if ((dirtyFlags & 0x482L) != 0L) {
            ViewBinding.setVisible(this.noteText, showAdvice);
            TextViewBindingAdapter.setText(this.noteText, describe);
        }
        if ((dirtyFlags & 0x473L) != 0L) {
            // Price, integrals and freight are all re-read whenever 0x473 matches, so the total
            // never combines a fresh price with a stale freight in one pass.
            ViewBinding.setGoodsPriceWithFreight(this.totalText, price, integrals, freightAmount);
        }
        // The goods binding's own pending updates run last, after setProduct, so its views show
        // the product set in this pass.
        ViewDataBinding.executeBindingsOn(goodsItemBinding);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackView) {
        // Source id 2 is the submit text and 1 the address area; with no proxy set, the click does
        // nothing.
        switch(sourceId) {
            case 2: {
                PrePaymentDetailActivity.ProxyClick click = mProxyClick;
                if (click != null) {
                    click.onSubmitClick();
                }
                break;
            }
            case 1: {
                PrePaymentDetailActivity.ProxyClick click = mProxyClick;
                if (click != null) {
                    click.onAddressClick();
                }
                break;
            }
        }
    }
}
