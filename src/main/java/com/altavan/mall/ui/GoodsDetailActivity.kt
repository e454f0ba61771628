/*
 * Shows one product's detail screen: a banner of album pictures, a list of detail images, the
 * price, and a title bar that turns opaque after scrolling. The product and an optional QR code
 * arrive as intent extras written by start. A buy tap, reached through ProxyClick bound into the
 * layout, asks the view model for attributes. The observer set in initSettings then opens a bottom
 * dialog for choosing a SKU and quantity, which launches PrePaymentDetailActivity. When a QR code
 * is present, gift points are shown as zero throughout.
 */
package com.altavan.mall.ui

import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draggable.library.extension.ImageViewerHelper
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.mylhyl.circledialog.params.DialogParams
import com.altavan.commlib.IStartModuleActivityManager
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.AccountUtil
import com.altavan.commlib.widget.GoodsPriceView
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.mall.R
import com.altavan.mall.databinding.ActivityGoodsDetailBinding
import com.altavan.mall.model.CreatePreOrderParameter
import com.altavan.mall.model.rep.RepMallGoods
import com.altavan.mall.model.rep.RepMallGoodsAttr
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.util.ext.loadImage
import com.altavan.mall.util.ext.loadImageOrEmpty
import com.altavan.mall.viewmodel.GoodsDetailViewModel
import com.altavan.mall.weight.GoodsAttrView
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils
import javax.inject.Inject

@AndroidEntryPoint
class GoodsDetailActivity : Hilt_GoodsDetailActivity<ActivityGoodsDetailBinding, GoodsDetailViewModel>(R.layout.activity_goods_detail) {
    /**
     * Injected by Hilt; used only to send a user who is not logged in elsewhere when they tap the
     * convert button.
     */
    @Inject
    lateinit var startModuleActivityManager: IStartModuleActivityManager
    /**
     * These views are assigned in initView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goodsImageList: RecyclerView
    private lateinit var goodsPrice: GoodsPriceView
    private lateinit var scrollLayout: NestedScrollView
    private lateinit var tvTitle: TextView
    private lateinit var titleBar: LinearLayout
    private lateinit var ivBack: AlphaImageButton
    private val goodsDetailViewModel: GoodsDetailViewModel by viewModels()
    /**
     * Read from the "EXTRA_GOODS" extra that start always writes; bundleNonNull requires it to be
     * present.
     */
    private val goods: RepMallGoods by bundleNonNull("EXTRA_GOODS")
    /**
     * Null when start was called without a QR code; it decides the price display and is passed
     * into the pre-order parameter.
     */
    private val qrCode: String? by bundle("EXTRA_QR_CODE")
    /**
     * Lazy, so the adapter is first built in initView when it is attached, and its click listener
     * reads goods at click time.
     */
    private val adapter by lazy { createAdapter() }

    override fun initView() {
        goodsImageList = findViewById<RecyclerView>(R.id.goods_image_list)
        goodsPrice = findViewById<GoodsPriceView>(R.id.goods_price)
        scrollLayout = findViewById<NestedScrollView>(R.id.scroll_layout)
        tvTitle = findViewById<TextView>(R.id.tv_title)
        titleBar = findViewById<LinearLayout>(R.id.title_bar)
        ivBack = findViewById<AlphaImageButton>(R.id.iv_back)
        initBanner()
        goodsImageList.adapter = adapter
        // The list sits inside the NestedScrollView, so its own nested scrolling is turned off and
        // the outer view scrolls the whole page.
        goodsImageList.isNestedScrollingEnabled = false
        adapter.setNewData(goods.detailMobileHtmlList)
        // With a QR code the price is bound with zero gift points and default sizing; otherwise
        // gift points are shown, with 22mm converted to pixels and 16f as the sizes.
        if (qrCode != null) {
            goodsPrice.bindPrice(0, 0, goods.price)
        } else {
            goodsPrice.bindPrice(
                goods.giftPoint, 0, goods.price, AutoSizeUtils.mm2px(this, 22f), 16f
            )
        }
        scrollLayout.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                this.onScrollChanged(
                    scrollX,
                    scrollY,
                    oldScrollX,
                    oldScrollY
                )
            })
    }

    /**
     * The threshold is the screen width minus the title bar's bottom edge. For example, with a
     * width of 1080 and a bottom of 150, the bar turns white with a black back icon once scrollY
     * reaches 930, and reverts below that.
     */
    private fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        LogUtil.logVerbose(
            "scrollX： " + scrollX + "   scrollY：" + scrollY + "   oldScrollX：" + oldScrollX + "   oldScrollY：" + oldScrollY
        )
        val maxScroll: Int = ScreenUtils.getAppScreenWidth()
        // Switch to the opaque title bar once scrolled about one screen width down
        if (scrollY >= maxScroll - titleBar.bottom) {
            tvTitle.setVisibility(View.VISIBLE)
            ivBack.setImageResource(com.altavan.icon.R.drawable.icon_back_black)
            titleBar.setBackgroundColor(Color.WHITE)
        } else {
            tvTitle.setVisibility(View.GONE)
            titleBar.setBackgroundColor(Color.TRANSPARENT)
            ivBack.setImageResource(com.altavan.icon.R.drawable.icon_back_white)
        }
    }


    /**
     * Each item is an image URL that may be null and is loaded with loadImageOrEmpty; tapping an
     * item opens the viewer on the whole list at that position.
     */
    private fun createAdapter(): BaseQuickAdapter<String?, BaseViewHolder> {
        val quickAdapter = object :
            BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_goods_detail_image) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                helper.loadImageOrEmpty(R.id.goods_image, item)
            }
        }

        quickAdapter.setOnItemClickListener { _, _, position ->
            ImageViewerHelper.INSTANCE.showImages(
                this@GoodsDetailActivity,
                goods.detailMobileHtmlList ?: emptyList(),
                position,
                false
            )
        }

        return quickAdapter
    }

    /**
     * Exposes the instance created by viewModels() to the base class.
     */
    override val viewModel: GoodsDetailViewModel get() = goodsDetailViewModel

    /**
     * Binds the product and a ProxyClick to the layout so the layout can call onBuyClick.
     */
    override fun initArgs() {
        val binding: ActivityGoodsDetailBinding = this.binding
        binding.setGoods(goods)
        binding.setProxyClick(ProxyClick())
    }

    override fun initSettings() {
        viewModel.goodsAttrs.observe(this) { state ->
            state as UpdateUiState<List<RepMallGoodsAttr>>
            // A null isSuccess counts as failure and shows errorMsg in a tips dialog.
            if (state.isSuccess == true) {
                val attrs: List<RepMallGoodsAttr>? = state.data
                showConvertDialog(attrs)
            } else {
                this.showMessageTipsDialog(state.errorMsg, com.pelvovik.R.string.sure, null)
            }
        }
    }

    /**
     * Nothing is fetched on start; attributes load only after a buy tap.
     */
    override fun loadData() {
    }

    /**
     * addBannerLifecycleObserver ties the banner to this activity's lifecycle; a banner click
     * opens the viewer on albumPicsList at the tapped position.
     */
    private fun initBanner() {
        val banner = findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.goods_image_banner)
            .addBannerLifecycleObserver(this)

        banner.setAdapter(object : BannerImageAdapter<String>(goods.albumPicsList) {

            public override fun onBindView(
                holder: BannerImageHolder, data: String, position: Int, size: Int
            ) {
                holder.imageView.loadImage(data)
            }
        }).setOnBannerListener { _, position ->
            ImageViewerHelper.INSTANCE.showImages(
                this@GoodsDetailActivity,
                goods.albumPicsList,
                position,
                false
            )
        }.setIndicator(CircleIndicator(this))
    }

    /**
     * stock, count and sku are local to the body-view lambda and captured by its listeners, so
     * each dialog opens with a count of 1 and no SKU.
     */
    private fun showConvertDialog(attrs: List<RepMallGoodsAttr>?) {
        val dialogBuilder = CircleDialog.Builder()

        // Full-width dialog anchored to the bottom
        dialogBuilder.configDialog { params: DialogParams ->
            params.gravity = Gravity.BOTTOM
            params.width = ((-1)).toFloat()
            params.alpha = 1f
        }.setBodyView(R.layout.dialog_goods_convert) { holder: CircleViewHolder ->
            var stock = goods.stock
            var count = 1
            var sku: String? = null

            val convertButton = holder.findViewById<AlphaTextView>(R.id.btn_convert)
            val priceView = holder.findViewById<GoodsPriceView>(R.id.goods_price)
            val goodsAttrView = holder.findViewById<GoodsAttrView>(R.id.goods_attr)
            val goodsImage = holder.findViewById<AppCompatImageView>(R.id.goods_image)
            goodsAttrView.setData(attrs)
            // Called when the attribute selection changes. A null goodsAttr clears sku and sets
            // stock to 1. When the new stock is positive but below count, count is clamped: count
            // 5 with stock 3 becomes 3. A zero stock leaves count unchanged, but the button is
            // then disabled.
            goodsAttrView.selectBack = { map, goodsAttr ->
                sku = goodsAttr?.skuCode
                stock = if (goodsAttr != null) goodsAttr.stock else 1
                if (count > stock && stock > 0) {
                    count = stock
                    holder.setText(R.id.count_text, count.toString())
                }
                goodsAttr?.let {
                    goodsImage!!.loadImage(it.pic)
                    if (qrCode == null) {
                        priceView.bindPrice(
                            it.giftPoint, 0, it.price, AutoSizeUtils.mm2px(
                                priceView.context, 22f
                            ), 16f
                        )
                    } else {
                        priceView.bindPrice(
                            0, 0, it.price, AutoSizeUtils.mm2px(priceView.context, 22f), 16f
                        )
                    }

                }
                updateConvertButton(convertButton!!, goodsAttr != null && stock > 0, stock)
            }
            // The initial state is disabled only when there are no attributes and the product
            // stock is 0 or less. With attributes but zero stock, the button is enabled, yet its
            // label comes from the zero-stock branch.
            updateConvertButton(
                convertButton!!, !((attrs == null || attrs.isEmpty()) && stock <= 0), stock
            )


            // Count never drops below 1.
            holder.findViewById<View>(R.id.reduce_count).setOnClickListener { view: View? ->
                if (count <= 1) {
                    return@setOnClickListener
                }
                count--
                holder.setText(R.id.count_text, count.toString())
            }

            // Count cannot exceed stock; after a null selection stock is 1, so any increase from 1
            // shows the toast.
            holder.findViewById<View>(R.id.add_count).setOnClickListener { view: View? ->
                if (count + 1 > stock) {
                    ToastUtils.showLong(R.string.mall_text_164)
                    return@setOnClickListener
                }
                count++
                holder.setText(R.id.count_text, count.toString())
            }

            // Shows the product-level price until an attribute is selected.
            if (qrCode == null) {
                priceView.bindPrice(
                    goods.giftPoint, 0, goods.price, AutoSizeUtils.mm2px(
                        this, 22f
                    ), 16f
                )
            } else {
                priceView.bindPrice(
                    0, 0,
                    goods.price,
                    AutoSizeUtils.mm2px(priceView.context, 22f),
                    16f
                )
            }
            goodsImage!!.loadImage(goods.pic)
            holder.setText(R.id.goods_remark, goods.subTitle)
            // The checks run in order: login first, then a SKU is required only when the product
            // has attributes. Then the pre-payment screen starts with the chosen count and qrCode,
            // and the dialog is dismissed.
            convertButton.setOnClickListener { view: View? ->
                if (!AccountUtil.isLoggedIn()) {
                    startModuleActivityManager.startModuleFromActivity(this, "商品购买")
                    return@setOnClickListener
                }
                if (!attrs.isNullOrEmpty() && sku == null) {
                    ToastUtils.showLong(R.string.mall_text_114)
                    return@setOnClickListener
                }
                PrePaymentDetailActivity.start(
                    this, CreatePreOrderParameter(
                        goods.id,
                        sku,
                        count,
                        1,
                        qrCode
                    )
                )
                dialogBuilder.dismiss()
            }

            holder.findViewById<View>(R.id.close_btn).setOnClickListener { view: View? ->
                dialogBuilder.dismiss()
            }
        }
        // Reapplies AutoSize's global density conversion to the activity resources before showing
        // the dialog, so its layout uses the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        dialogBuilder.show(supportFragmentManager)
    }


    /**
     * The enabled state and the label are set independently; the label depends only on whether
     * stock is positive.
     */
    private fun updateConvertButton(
        convertButton: AlphaTextView, isEnabled: Boolean, stock: Int
    ) {
        convertButton.isEnabled = isEnabled
        convertButton.setText(if (stock > 0) R.string.mall_text_52 else R.string.mall_text_113)
    }


    /**
     * Called from the data-bound layout; the attribute result reaches the observer registered in
     * initSettings.
     */
    inner class ProxyClick {
        fun onBuyClick() {
            viewModel.loadGoodsAttrs(goods.id)
        }
    }

    companion object {
        /**
         * Wraps the intent with Bundler; the QR extra is added only when non-null, so qrCode reads
         * null otherwise.
         */
        fun start(goods: RepMallGoods, activity: Context, qrCode: String? = null) {
            val intent = Bundler(Intent(activity, GoodsDetailActivity::class.java))
            intent.putExtra("EXTRA_GOODS", goods)
            if (qrCode != null) {
                intent.putExtra("EXTRA_QR_CODE", qrCode)
            }
            intent.startActivity(activity)
        }
    }
}
