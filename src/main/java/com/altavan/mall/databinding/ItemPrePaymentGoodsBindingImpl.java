/*
 * Binds one OrderProduct to the price, name, attribute, quantity and image views of a row.
 * setProduct stores the product and sets dirty bit 0x1, and invalidateAll sets bit 0x2. Either one
 * schedules executeBindings, which takes and clears the bits under a lock. It then reads the
 * product with null-safe defaults and pushes every value to the views.
 */
package com.altavan.mall.databinding;

import android.view.View;

import com.altavan.mall.BR;
import com.altavan.mall.binding.ViewBinding;

public class ItemPrePaymentGoodsBindingImpl extends ItemPrePaymentGoodsBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id-only views, mapBindings fills 6 slots: the root at 0
        // and the five bound views at 1 to 5.
        sIncludes = null;
        sViewsWithIds = null;
    }
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ItemPrePaymentGoodsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ItemPrePaymentGoodsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            );
        // Clears the tags mapBindings used to locate the bound views, including the root layout
        // taken from slot 0.
        this.priceView.setTag(null);
        this.nameView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.attrView.setTag(null);
        this.quantityView.setTag(null);
        this.productImage.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x2 set, so the first pass writes every view even before a product is
        // given.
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

    /**
     * Any variable id other than BR.product returns false and leaves the binding unchanged.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.product == variableId) {
            setProduct((com.altavan.mall.model.OrderProduct) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(com.altavan.mall.model.OrderProduct Product) {
        this.mProduct = Product;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.product);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags together means a setProduct during this pass sets a new bit
        // and gets its own later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int productProductIntegrals = 0;
        java.lang.String productProductName = null;
        com.altavan.mall.model.OrderProduct product = this.mProduct;
        java.lang.String quantityViewAndroidStringProductQuantityMQuantity = null;
        int productQuantity = 0;
        java.lang.String productProductPic = null;
        float productProductPrice = 0f;
        java.lang.String productAttr = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null product, the name, attribute and image URL become null, the price 0f
                // and the integrals 0. The quantity text is then "×0".
                if (product != null) {
                    // read Product.productPic
                    productProductPic = product.getProductPic();
                    // read Product.productIntegrals
                    productProductIntegrals = product.getProductIntegrals();
                    // read Product.attr
                    productAttr = product.getAttr();
                    // read Product.productPrice
                    productProductPrice = product.getProductPrice();
                    // read Product.quantity
                    productQuantity = product.getQuantity();
                    // read Product.productName
                    productProductName = product.getProductName();
                }


                // read "×" + Product.quantity
                quantityViewAndroidStringProductQuantityMQuantity = "×" + productQuantity;
        }

        // Either dirty bit rewrites all five views. The quantity view shows "×" plus the count,
        // for example "×2".
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBinding.setGoodsPrice(this.priceView, productProductPrice, productProductIntegrals);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, productProductName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.attrView, productAttr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.quantityView, quantityViewAndroidStringProductQuantityMQuantity);
            ViewBinding.setImageUrl(this.productImage, productProductPic);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Product
        flag 1 (0x2L): null
    flag mapping end*/
}
