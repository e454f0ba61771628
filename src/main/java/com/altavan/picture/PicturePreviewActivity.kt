/*
 * Pages through a copy of either the passed selection or the picker's current images. A title
 * showing position and count and a check mark are kept in step with the page shown. The check
 * button edits a local copy of the selection, and back or done returns it to the caller. The
 * adapter's cached views are cleared in onDestroy.
 */
package com.altavan.picture

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.altavan.commlib.utils.ToastUtil
import com.altavan.picture.adapter.PictureSimpleFragmentAdapter
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.util.ImagesObservable
import com.altavan.picture.widget.PreviewViewPager

/**
 * Full-screen preview of the picker's media (JumpUtils.jumpToPreview). From the selection bar
 * ("bottom_preview") it pages over "previewSelectList"; from the grid over the images that the
 * picker put into ImagesObservable, opening at "position". The check box changes the selection
 * ("selectList"); leaving hands the selection back under "selectList", with
 * "isCompleteOrSelected" set when the done button was tapped.
 */
class PicturePreviewActivity : PictureBaseActivity(), View.OnClickListener,
    PictureSimpleFragmentAdapter.OnCallBackActivity {

    lateinit var titleView: TextView
    lateinit var checkView: TextView
    lateinit var previewPager: PreviewViewPager
    /**
     * The list is copied from the extra or from ImagesObservable, so later changes to either
     * source do not reach the pager.
     */
    var previewList: MutableList<LocalMedia?> = ArrayList()
    /**
     * Entries are matched to pages by id and path through indexOfSelected, not by reference.
     */
    var selectList: ArrayList<LocalMedia> = ArrayList()
    var currentPosition = 0

    private val adapter by lazy { PictureSimpleFragmentAdapter(selectionConfig, this) }

    override fun getLayoutId(): Int = R.layout.picture_preview

    override fun initView() {
        currentPosition = intent.getIntExtra("position", 0)
        selectList = intent.getParcelableArrayListExtra<LocalMedia>("selectList") ?: ArrayList()
        // bottom_preview selects the caller's preview list; otherwise the grid's images are used,
        // and position indexes into whichever list was chosen.
        previewList = if (intent.getBooleanExtra("bottom_preview", false)) {
            ArrayList(intent.getParcelableArrayListExtra<LocalMedia>("previewSelectList") ?: ArrayList())
        } else {
            ArrayList(ImagesObservable.instance?.images ?: ArrayList())
        }
        titleView = findViewById(R.id.picture_title)
        checkView = findViewById(R.id.tvCheck)
        previewPager = findViewById(R.id.preview_pager)
        findViewById<View>(R.id.left_back).setOnClickListener(this)
        findViewById<View>(R.id.btnCheck).setOnClickListener(this)
        findViewById<View>(R.id.tv_ok).setOnClickListener(this)

        adapter.setMediaList(previewList)
        previewPager.adapter = adapter
        // The current item is set before the page listener is added, so showPosition is called
        // once by hand below for the opening page.
        previewPager.currentItem = currentPosition
        previewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                showPosition()
            }
        })
        showPosition()
    }

    private fun showPosition() {
        // Positions are shown 1-based, so page 0 of 5 reads as 1 of 5.
        titleView.text = getString(R.string.picture_preview_image_num, currentPosition + 1, previewList.size)
        val index = indexOfSelected(adapter.getMedia(currentPosition))
        checkView.isSelected = index >= 0
        // With checkNumMode the mark shows the media's place in the selection, so the third one
        // chosen reads 3. Otherwise it is only marked selected.
        checkView.text = if (index >= 0 && selectionConfig.checkNumMode) (index + 1).toString() else ""
    }

    private fun indexOfSelected(media: LocalMedia?): Int =
        if (media == null) -1 else selectList.indexOfFirst { it.id == media.id && it.path == media.path }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> onBackPressed()
            R.id.btnCheck -> {
                val media = adapter.getMedia(currentPosition) ?: return
                val index = indexOfSelected(media)
                if (index >= 0) {
                    selectList.removeAt(index)
                } else if (selectList.size >= selectionConfig.maxSelectNum) {
                    ToastUtil.showToast(this, getString(R.string.picture_message_max_num, selectionConfig.maxSelectNum))
                    return
                } else {
                    selectList.add(media)
                }
                showPosition()
            }
            R.id.tv_ok -> {
                // Done with nothing chosen picks the media shown.
                if (selectList.isEmpty()) {
                    adapter.getMedia(currentPosition)?.let { selectList.add(it) }
                }
                finishWithSelection(true)
            }
        }
    }

    override fun onBackPressed() {
        finishWithSelection(false)
    }

    /** The picker reads the selection from a cancelled result (its previewRequestCode). */
    private fun finishWithSelection(complete: Boolean) {
        // RESULT_CANCELED is returned for both back and done; isCompleteOrSelected is what tells
        // the two apart.
        setResult(RESULT_CANCELED, Intent()
            .putParcelableArrayListExtra("selectList", selectList)
            .putExtra("isCompleteOrSelected", complete))
        finish()
        // Called right after finish, this replaces the default closing animation with this
        // screen's exit animation.
        overridePendingTransition(0, R.anim.picture_anim_exit)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.clearViewCache()
    }
}
