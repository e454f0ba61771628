/*
 * Binds the order-detail layout to an OrderViewModel and an OrderDetailActivity.ProxyClick.
 * Setters and change callbacks set bits in mDirtyFlags and ask for a rebind. executeBindings then
 * takes and clears those bits and walks the current value of the view model's order-state LiveData
 * through UpdateUiState, OrderInfo, Order, OrderAddress and OrderItem. It pushes the resulting
 * text, prices, visibility and the included goods row onto the views. The four click listeners
 * built in the constructor route by source id into _internalCallbackOnClick, which reads the same
 * state again at click time and forwards to the proxy; flag reads and writes synchronize on this
 * instance.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.BR;
import com.altavan.mall.R;
import com.altavan.mall.binding.OrderViewBinding;
import com.altavan.mall.binding.ViewBinding;
import com.altavan.mall.binding.stateCallBack.UpdateUiState;
import com.altavan.mall.generated.callback.OnClickListener;
import com.altavan.mall.model.rep.Order;
import com.altavan.mall.model.rep.OrderAddress;
import com.altavan.mall.model.rep.OrderInfo;
import com.altavan.mall.model.rep.OrderItem;
import com.altavan.mall.ui.OrderDetailActivity;
import com.altavan.mall.viewmodel.OrderViewModel;

public class ActivityOrderDetailBindingImpl extends ActivityOrderDetailBinding implements OnClickListener.Listener {

    /**
     * Declares a single included layout, item_order_goods, nested inside the view at slot 2
     * (clInfo) and stored at slot 16 of the 29-slot bindings array that mapBindings fills.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by their layout id rather than by a binding tag; they take slots 17 to 28, and
     * the constructor casts each slot to its view type.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(29);
        sIncludes.setIncludes(2, 
            new String[] {"item_order_goods"},
            new int[] {16},
            new int[] {R.layout.item_order_goods});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.address_line, 21);
        sViewsWithIds.put(R.id.bar_layout, 17);
        sViewsWithIds.put(R.id.bottom_layout, 28);
        sViewsWithIds.put(R.id.icon_address, 20);
        sViewsWithIds.put(R.id.order_freight_title, 24);
        sViewsWithIds.put(R.id.order_info_bottom_line, 26);
        sViewsWithIds.put(R.id.order_info_line, 22);
        sViewsWithIds.put(R.id.order_info_title, 27);
        sViewsWithIds.put(R.id.order_price_line, 25);
        sViewsWithIds.put(R.id.order_price_title, 23);
        sViewsWithIds.put(R.id.status_image, 19);
        sViewsWithIds.put(R.id.top_bg, 18);
    }
    /**
     * Bits are 0x1 order-state LiveData changed, 0x2 view model set or changed, 0x4 included goods
     * binding changed, 0x8 proxy set, 0x10 full invalidation. Starting at -1 sets every bit, so
     * nothing counts as clean before invalidateAll replaces the value in the constructor.
     */
    public long mDirtyFlags = -1L;
    // views
    public final ConstraintLayout mboundView0;
    // click listeners, by source id
    public final View.OnClickListener mCallback3;
    /**
     * Each listener carries this binding plus a source id from 1 to 4, and that id selects the
     * case in _internalCallbackOnClick; the 0x10 pass of executeBindings attaches them to their
     * views.
     */
    public final View.OnClickListener mCallback1;
    public final View.OnClickListener mCallback4;
    public final View.OnClickListener mCallback2;

    public ActivityOrderDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root view and returns the 29-slot array that the second
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    public ActivityOrderDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 matches the three sources that onFieldChange handles: the
        // order-state LiveData (0), the view model (1) and the included goods binding (2).
        super(bindingComponent, root, 3
            , (View) bindings[21]
            , (AppCompatTextView) bindings[6]
            , (RelativeLayout) bindings[17]
            , (LinearLayout) bindings[28]
            , (AlphaImageButton) bindings[1]
            , (ConstraintLayout) bindings[2]
            , (AlphaTextView) bindings[12]
            , (ItemOrderGoodsBinding) bindings[16]
            , (AppCompatImageView) bindings[20]
            , (AlphaTextView) bindings[14]
            , (AppCompatTextView) bindings[8]
            , (AppCompatTextView) bindings[24]
            , (View) bindings[26]
            , (View) bindings[22]
            , (AppCompatTextView) bindings[27]
            , (AppCompatTextView) bindings[10]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[9]
            , (View) bindings[25]
            , (AppCompatTextView) bindings[23]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[11]
            , (SimpleDraweeView) bindings[19]
            , (AlphaTextView) bindings[15]
            , (View) bindings[18]
            , (AlphaTextView) bindings[13]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[5]
            );
        // Clears the tag each bound view carried so that mapBindings could find it, leaving the
        // views with no tag.
        this.tvOrderStatus.setTag(null);
        this.btnBack.setTag(null);
        this.clInfo.setTag(null);
        this.tvReceiverName.setTag(null);
        // Marks includeGoods as contained in this binding, so its pending work runs through
        // executeBindingsOn at the end of executeBindings.
        setContainedBinding(this.includeGoods);
        this.tvReceiverPhone.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvOrderNo.setTag(null);
        this.tvFreight.setTag(null);
        this.tvTotal.setTag(null);
        this.tvPayAmount.setTag(null);
        this.tvAction2.setTag(null);
        this.tvAction3.setTag(null);
        this.tvShopName.setTag(null);
        this.tvCopy.setTag(null);
        this.tvTime.setTag(null);
        this.tvRemark.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 2);
        // Runs after every view and listener field is assigned, so the first binding pass finds
        // them all set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than OR-ing them in. 0x10 passes both the 0x13 mask
                // and the 0x10 mask in executeBindings, so a full invalidation redraws the order
                // state and also reattaches the listeners.
                mDirtyFlags = 0x10L;
        }
        // The included goods row is invalidated as well, so it redraws on the same pass.
        includeGoods.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending when any local bit is set or when the included binding reports
            // pending work of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeGoods.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Unknown variable ids leave variableSet false, so callers can tell that the value was not
        // accepted.
        if (BR.vm == variableId) {
            setViewModel((OrderViewModel) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((OrderDetailActivity.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(OrderViewModel Vm) {
        // Observes the new view model as local field 1. When the model changes as a whole,
        // onChangeVm sets 0x2 again.
        updateRegistration(1, Vm);
        this.mViewModel = Vm;
        synchronized(this) {
            // 0x2 falls inside the 0x13 mask, so a new view model makes the next pass read the
            // order state again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    @Override
    public void setProxyClick(OrderDetailActivity.ProxyClick ProxyClick) {
        // The proxy is not observed. It is read only when a click happens, and its bit 0x8 lies
        // outside every mask that executeBindings tests, so setting it redraws nothing.
        this.mProxyClick = ProxyClick;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so LiveData used inside the included goods binding is observed
        // against the same lifecycle.
        includeGoods.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot index given at registration. A true return means the change set a
        // dirty bit and a rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeUiState((MutableLiveData) object, fieldId);
            case 1 :
                return onChangeVm((OrderViewModel) object, fieldId);
            case 2 :
                return onChangeIncludeGoods((ItemOrderGoodsBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeUiState(MutableLiveData UiState, int fieldId) {
        // Only a whole-object change (BR._all) counts; any other property id returns false and
        // triggers no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeVm(OrderViewModel Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is not in any mask in executeBindings, so the included row only redraws through
     * executeBindingsOn.
     */
    public final boolean onChangeIncludeGoods(ItemOrderGoodsBinding IncludeGoods, int fieldId) {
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
            // Takes the flags and clears them under the lock in one step. A change that arrives
            // while binding runs sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults (zero, false, null) are what the views receive when any link in the state
        // chain is missing.
        float floatPayAmount = 0f;
        OrderInfo vmUiStateA = null;
        int orderOrderStatus = 0;
        OrderViewModel vm = mViewModel;
        long orderUsedIntegrals = 0;
        Order orderInfoGetOrder = null;
        boolean orderInfoShowLogistics = false;
        String orderInfoGetOrderSnResourcesGetStringMallText46OrderSn = null;
        String orderInfoGetOrderOrderTimeResourcesGetStringMallText47OrderInfoGetOrderOrderTime = null;
        float orderItemProductPrice = 0f;
        boolean orderInfoShowReceipt = false;
        String orderInfoGetReceiveAddressTelephone = null;
        OrderAddress orderInfoGetReceiveAddress = null;
        OrderItem orderItem = null;
        int orderInfoGetOrderShoppingStatus = 0;
        String orderInfoGetReceiveAddressFirstname = null;
        String orderInfoGetOrderOrderSn = null;
        String orderInfoGetReceiveAddressAddressDetail = null;
        float orderInfoGetOrderFreightAmount = 0f;
        String orderInfoGetOrderOrderTime = null;

        // 0x13 combines 0x1 (LiveData changed), 0x2 (view model) and 0x10 (full invalidation). For
        // example, setViewModel gives 0x2 & 0x13 = 0x2, so the state is read again, while
        // setProxyClick alone gives 0x8 & 0x13 = 0, so this block is skipped.
        if ((dirtyFlags & 0x13L) != 0) {
                UpdateUiState vmUiState = null;
                LiveData vmUi = null;
                if (vm != null) {
                    vmUi = vm.getOrderState();
                }
                // observe the order state even when no view model is set
                updateLiveDataRegistration(0, vmUi);

                if (vmUi != null) {
                    // Reads the current LiveData value once. It must be an UpdateUiState whose
                    // data is an OrderInfo, or the casts throw ClassCastException.
                    vmUiState = (UpdateUiState) vmUi.getValue();
                }
                if (vmUiState != null) {
                    vmUiStateA = (OrderInfo) vmUiState.getData();
                }
                // Each nested object is read only when present, so a missing OrderInfo, Order,
                // address or item leaves the defaults above in place.
                if (vmUiStateA != null) {
                    orderInfoGetOrder = vmUiStateA.getOrder();
                    orderInfoShowReceipt = vmUiStateA.showReceipt();
                    orderInfoGetReceiveAddress = vmUiStateA.getReceiveAddress();
                    orderInfoShowLogistics = vmUiStateA.showLogistics();
                    orderItem = vmUiStateA.getOrderItem();
                }

                if (orderInfoGetOrder != null) {
                    orderInfoGetOrderOrderTime = orderInfoGetOrder.getOrderTime();
                    floatPayAmount = orderInfoGetOrder.getPayAmount();
                    orderUsedIntegrals = orderInfoGetOrder.getUsedIntegrals();
                    orderOrderStatus = orderInfoGetOrder.getOrderStatus();
                    orderInfoGetOrderOrderSn = orderInfoGetOrder.getOrderSn();
                    orderInfoGetOrderShoppingStatus = orderInfoGetOrder.getShoppingStatus();
                    orderInfoGetOrderFreightAmount = orderInfoGetOrder.getFreightAmount();
                }
                if (orderInfoGetReceiveAddress != null) {
                    orderInfoGetReceiveAddressAddressDetail = orderInfoGetReceiveAddress.getAddressDetail();
                    orderInfoGetReceiveAddressTelephone = orderInfoGetReceiveAddress.getTelephone();
                    orderInfoGetReceiveAddressFirstname = orderInfoGetReceiveAddress.getFirstname();
                }
                if (orderItem != null) {
                    orderItemProductPrice = orderItem.getProductPrice();
                }

                // Both strings are formatted on every state pass, even when there is no order; in
                // that case null is passed as the format argument.
                orderInfoGetOrderOrderTimeResourcesGetStringMallText47OrderInfoGetOrderOrderTime = tvAction3.getResources().getString(R.string.mall_text_47, orderInfoGetOrderOrderTime);
                orderInfoGetOrderSnResourcesGetStringMallText46OrderSn = tvFreight.getResources().getString(R.string.mall_text_46, orderInfoGetOrderOrderSn);
        }
        // Only a full invalidation sets 0x10, so the back-press handler and the four listeners are
        // attached once per invalidateAll, not on each data change.
        if ((dirtyFlags & 0x10L) != 0) {
            ViewBinding.setBackPressOnClick(this.btnBack, true);
            // Routing is tvReceiverName to 1 (copy order number), tvCopy to 2 (empty click),
            // tvReceiverPhone to 3 (logistics) and tvShopName to 4 (order action).
            this.tvReceiverName.setOnClickListener(mCallback1);
            this.tvReceiverPhone.setOnClickListener(mCallback3);
            this.tvShopName.setOnClickListener(mCallback4);
            this.tvCopy.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.tvOrderStatus, orderInfoGetReceiveAddressAddressDetail);
            // The whole OrderInfo, possibly null, goes to the included goods row, which renders it
            // on its own binding pass.
            this.includeGoods.setOrderInfo(vmUiStateA);
            // Both visibility flags stay false whenever there is no OrderInfo.
            ViewBinding.setVisible(this.tvReceiverPhone, orderInfoShowLogistics);
            ViewBinding.setGoodsPrice(this.tvOrderNo, orderInfoGetOrderFreightAmount, 0L);
            TextViewBindingAdapter.setText(this.tvFreight, orderInfoGetOrderSnResourcesGetStringMallText46OrderSn);
            ViewBinding.setGoodsPrice(this.tvTotal, orderItemProductPrice, 0L);
            ViewBinding.setGoodsPriceWithFreight(this.tvPayAmount, floatPayAmount, orderUsedIntegrals, 0.0F);
            OrderViewBinding.bindGoodsStatus(this.tvAction2, orderOrderStatus, orderInfoGetOrderShoppingStatus);
            TextViewBindingAdapter.setText(this.tvAction3, orderInfoGetOrderOrderTimeResourcesGetStringMallText47OrderInfoGetOrderOrderTime);
            ViewBinding.setVisible(this.tvShopName, orderInfoShowReceipt);
            TextViewBindingAdapter.setText(this.tvTime, orderInfoGetReceiveAddressFirstname);
            TextViewBindingAdapter.setText(this.tvRemark, orderInfoGetReceiveAddressTelephone);
        }
        // Runs the included binding's pending work on every pass, whatever the dirty bits are,
        // after it has received the order info above.
        executeBindingsOn(includeGoods);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        OrderDetailActivity.ProxyClick proxyClick = mProxyClick;
        OrderViewModel vm = mViewModel;

        // Each case reads the LiveData value at click time, not the values from the last binding
        // pass. If any needed link is null, the click is dropped without calling the proxy.
        switch(sourceId) {
            // Needs proxy, view model, state, OrderInfo and Order all present before copyOrderNo
            // gets the order number.
            case 1: {
                // proxyClick.copyOrderNo(order.getOrderSn())
                if (proxyClick != null && vm != null) {
                    LiveData vmUi = vm.getOrderState();
                    if (vmUi != null) {
                        UpdateUiState vmUiValue = (UpdateUiState) vmUi.getValue();
                        if (vmUiValue != null) {
                            OrderInfo vmUiValueA = (OrderInfo) vmUiValue.getData();
                            if (vmUiValueA != null) {
                                Order vmUiValueAGetOrder = vmUiValueA.getOrder();
                                if (vmUiValueAGetOrder != null) {
                                    proxyClick.copyOrderNo(vmUiValueAGetOrder.getOrderSn());
                                }
                            }
                        }
                    }
                }
                break;
            }
            // The only case that needs no view model; the proxy alone is enough.
            case 2: {
                if (proxyClick != null) {
                    proxyClick.onEmptyClick();
                }
                break;
            }
            case 3: {
                // proxyClick.showLogistics(order.getShipCode(), order.getShipCompany())
                if (proxyClick != null && vm != null) {
                    LiveData vmUi = vm.getOrderState();
                    if (vmUi != null) {
                        UpdateUiState vmUiValue = (UpdateUiState) vmUi.getValue();
                        if (vmUiValue != null) {
                            OrderInfo vmUiValueA = (OrderInfo) vmUiValue.getData();
                            if (vmUiValueA != null) {
                                Order vmUiValueAGetOrder = vmUiValueA.getOrder();
                                if (vmUiValueAGetOrder != null) {
                                    proxyClick.showLogistics(vmUiValueAGetOrder.getShipCode(), vmUiValueAGetOrder.getShipCompany());
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Unlike cases 1 and 3, this one stops at OrderInfo, so onOrderAction can receive a
            // null Order when the info has none.
            case 4: {
                // proxyClick.onOrderAction(info.getOrder())
                if (proxyClick != null && vm != null) {
                    LiveData vmUi = vm.getOrderState();
                    if (vmUi != null) {
                        UpdateUiState vmUiValue = (UpdateUiState) vmUi.getValue();
                        if (vmUiValue != null) {
                            OrderInfo vmUiValueA = (OrderInfo) vmUiValue.getData();
                            if (vmUiValueA != null) {
                                proxyClick.onOrderAction(vmUiValueA.getOrder());
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
