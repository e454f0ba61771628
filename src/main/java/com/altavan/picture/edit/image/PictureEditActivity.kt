/*
 * Shows the picked media in a swipeable preview pager, with a second pager underneath holding two
 * console pages that the filter and palette tabs switch between. The media list comes either from
 * the intent extras written by startEditForResult or from a data URI whose "media" query parameter
 * holds a JSON list of URI strings. Whenever the shown page changes, currentFragment is updated
 * and handed to the console adapter, so console controls act on that picture. Pressing next
 * gathers every preview page's edited media in page order, posts them on RxBus and closes. Two
 * guide tips are shown one after the other, the second only after the first is dismissed.
 */
package com.altavan.picture.edit.image

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.qing.guidetipview.GuideTipView
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.guidetipview.DismissListener
import com.altavan.commlib.guidetipview.GuideTipViewBuild
import com.altavan.commlib.guidetipview.GuideViewDismissType
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.widget.alpha.AlphaButton
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.picture.PictureBaseImmersiveActivity
import com.altavan.picture.R
import com.altavan.picture.adapter.PictureEditConsoleAdapter
import com.altavan.picture.adapter.PictureEditPreviewAdapter
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.PictureEditEntity
import com.altavan.picture.event.PhotoEditEvent
import com.altavan.picture.util.LocalMediaPageLoader
import com.altavan.picture.util.autoDispose
import com.dalrivio.publik.database.FilterData

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jessyan.autosize.utils.AutoSizeUtils

class PictureEditActivity : PictureBaseImmersiveActivity(), ViewPager.OnPageChangeListener {
    companion object {
        /**
         * Gives every item without one an empty PictureEditEntity before the list is put in the
         * intent, so each page starts with an edit entity; position picks the page shown first.
         */
        fun startEditForResult(
            activity: Activity,
            list: ArrayList<LocalMedia>,
            requestCode: Int,
            position: Int = 0,
        ) {
            val intent = Intent(activity, PictureEditActivity::class.java)
            list.forEach {
                if (it.picEditInfo == null) {
                    it.picEditInfo = PictureEditEntity()
                }
            }
            intent.putExtra("selectList", list)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var imagePage: ViewPager
    private lateinit var consolePage: ViewPager2
    private lateinit var filterTab: AlphaLinearLayout
    private lateinit var titleText: TextView
    /**
     * The order matches the console pages: index 0 is the page the filter tab selects and index 1
     * is the page the palette tab selects.
     */
    private val tabTitleResIds = mutableListOf(R.string.picture_s_2, R.string.picture_s_3)
    private lateinit var editNextButton: AlphaButton
    private lateinit var paletteTab: AlphaLinearLayout
    private lateinit var selectedMedia: ArrayList<LocalMedia>
    private var initialPosition: Int = 0
    /**
     * The preview page now on screen; it stays null until the adapter callback or onPageSelected
     * sets it, and both the console listener and the crop result are routed through it.
     */
    private var currentFragment: PictureEditPreviewFragment? = null

    override fun initView() {
        imagePage = findViewById(R.id.image_page)
        consolePage = findViewById(R.id.console_page)
        filterTab = findViewById(R.id.filter_tab)
        titleText = findViewById(R.id.title_text)
        editNextButton = findViewById(R.id.edit_next_btn)
        paletteTab = findViewById(R.id.palette_tab)
        // concatMap runs one page's edit observable at a time and keeps page order, and toList
        // turns the results into a single list; on error a dialog is shown and the screen stays
        // open.
        editNextButton.setOnClickListener {
            AnalyticsHelper.logEvent("点击编辑页面“下一步”按钮")
            // Collect the edited media of every preview page in order
            Observable.fromIterable(previewAdapter.getFragments()).concatMap { fragment ->
                fragment.createEditObservable()
            }.toList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDispose(this)).subscribe(object : SingleObserver<List<LocalMedia>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(result: List<LocalMedia>) {
                        RxBus.getInstance().post(PhotoEditEvent(result))
                        finish()
                    }

                    override fun onError(error: Throwable) {
                        showLoginTips(com.dalrivio.publik.R.string.dialog_tips,
                            getString(R.string.picture_s_29) + "：${error.localizedMessage}",
                            com.dalrivio.publik.R.string.album_dialog_ok)
                    }
                })
        }
        filterTab.setOnClickListener {
            // isActivated marks the selected tab. Clicking the active tab does nothing, and
            // selecting one tab clears the other, so only one tab is active at a time.
            if (filterTab.isActivated) return@setOnClickListener
            filterTab.isActivated = true
            paletteTab.isActivated = false
            consolePage.setCurrentItem(0)
        }
        paletteTab.setOnClickListener {
            if (paletteTab.isActivated) return@setOnClickListener
            paletteTab.isActivated = true
            filterTab.isActivated = false
            consolePage.setCurrentItem(1)
        }
        showConsoleGuide()
    }

    /**
     * Hands currentFragment, which may still be null, to the console adapter as the target of its
     * changes.
     */
    fun updateFilterChanger() {
        consoleAdapter.updateCurrentPictureFilterChangerListener(currentFragment)
    }

    val consoleAdapter by lazy {
        PictureEditConsoleAdapter(supportFragmentManager, lifecycle)
    }

    /**
     * Lazy because selectedMedia is lateinit: first use has to come after initData assigns the
     * list. The callback makes whichever fragment the adapter reports the current one.
     */
    val previewAdapter by lazy {
        PictureEditPreviewAdapter(supportFragmentManager, selectedMedia) {
            currentFragment = it
            updateFilterChanger()
        }
    }

    /**
     * Called from initView. Its dismiss listener opens the next-button tip, so the two guides
     * appear in sequence.
     */
    fun showConsoleGuide() {
        val tipLayout = LayoutInflater.from(this)
            .inflate(R.layout.picture_tip_edit_media_view, null, false)
        GuideTipViewBuild(this, consolePage).customLayout(
            0,
            tipLayout
        ) { _ ->
            tipLayout.findViewById<View>(R.id.close_text)
        }.triangleLayout { customView ->
            customView.findViewById<View>(R.id.triangle)
        }.showDashPath(false).disableDebug(false).dismissListener(object : DismissListener {
            override fun onDismiss(
                guideViewDismissType: GuideViewDismissType,
            ) {
                showNextButtonGuide()
            }
        }).tipView.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.picture_activity_image_edit_home
    }

    /** The crop screen is started for the shown picture's page; its result goes back to that page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Counterpart to FilterData.getInstance().initialize(this) in initData.
        FilterData.getInstance().close()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    /**
     * The title is 1-based: position 2 out of 5 items shows "3/5". The console adapter is reset
     * after it is re-linked to the new page.
     */
    override fun onPageSelected(position: Int) {
        titleText.text = "${position + 1}/${selectedMedia.size}"
        currentFragment = previewAdapter.getFragment(position)
        updateFilterChanger()
        consoleAdapter.reset()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Filter data is opened here and closed in onDestroy.
     */
    override fun initData() {
        FilterData.getInstance().initialize(this)
        initialPosition = intent.getIntExtra("position", 0)
        val uri = intent.data
        // A URI string that LocalMediaPageLoader cannot resolve is skipped, so the list can be
        // shorter than the JSON array. Without a data URI the "selectList" extra is required, and
        // the !! throws if it is missing.
        if (uri != null) {
            val media: List<String>? = GsonUtils.fromJson(
                uri.getQueryParameter("media"),
                object : TypeToken<List<String>>() {}.type
            )
            selectedMedia = arrayListOf()
            media?.forEach {
                LocalMediaPageLoader.getLocalMedia(this, Uri.parse(it))?.let { media ->
                    selectedMedia.add(media)
                }
            }
        } else {
            selectedMedia =
                intent.getParcelableArrayListExtra("selectList")!!
        }
        imagePage.adapter = previewAdapter
        // With a limit of size minus one, every page is within range from any position, so all
        // pages stay created. For example, 4 items give a limit of 3.
        imagePage.offscreenPageLimit = selectedMedia.size - 1
        imagePage.addOnPageChangeListener(this)
        consolePage.adapter = consoleAdapter
        // Swiping is turned off, so the console page changes only through the tabs.
        consolePage.isUserInputEnabled = false
        consoleAdapter.setItems(tabTitleResIds)
        filterTab.isActivated = true
        // Set directly because onPageSelected is not called for the first page here.
        titleText.text = "1/${selectedMedia.size}"
        imagePage.currentItem = initialPosition
        // For a later starting page, onPageSelected is called by hand after a 500 ms delay while
        // loading is shown. That updates the title, currentFragment and the console. For position
        // 0, currentFragment comes from the adapter callback.
        if (initialPosition > 0) {
            showLoading()
            imagePage.postDelayed({
                onPageSelected(initialPosition)
                hideLoading()
            }, 500)
        }

    }

    /**
     * Highlights the next button with a padding and corner radius of 5 mm each, converted to
     * pixels. No dismiss listener is set, so the guide sequence ends here.
     */
    private fun showNextButtonGuide() {
        GuideTipViewBuild(this,
            editNextButton).customLayout(1,
            LayoutInflater.from(this).inflate(R.layout.picture_tip_next_edit_view, null, false)) {
            it.findViewById<View>(R.id.close_text)
        }.triangleLayout {
            it.findViewById<View>(R.id.triangle)
        }.disableDebug(false).highlightPadding(AutoSizeUtils.mm2px(getContext(), 5f))
            .highlightAreaRadius(AutoSizeUtils.mm2px(getContext(), 5f))
            .showDashPath(false).tipView.show()
    }

}
