/*
 * A tonal-adjustment console: a list of six adjustment items and one shared seek bar that edits
 * whichever item is selected. Adjustment values are cached per media in a map keyed by the media's
 * edited path, and each entry is built lazily from the media's existing edit info. Selecting an
 * item or pressing reset reloads the seek bar from the cached data. Dragging only updates a value
 * label, and releasing the bar writes the progress into the cached data and hands it to the
 * listener. Without a listener or current media, nothing is cached and every read gets a fresh
 * default object.
 */
package com.altavan.picture.edit.image

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.picture.R
import com.altavan.picture.entity.PaletteData
import com.altavan.picture.listener.OnPictureFilterChangerListener
import com.altavan.picture.util.formatToTwoDecimals
import com.dalrivio.camera.ui.ExtFilterSeekBar

import me.jessyan.autosize.utils.AutoSizeUtils

class PictureEditToningConsoleFragment : BaseFragment() {
    var mBackCall: OnPictureFilterChangerListener? = null

    /**
     * Keyed by getEditedPath(), so adjustments made to one media survive switching to another and
     * back for as long as this fragment lives.
     */
    private val paletteDataMap = hashMapOf<String, PaletteData>()

    private lateinit var barItemList: RecyclerView
    private lateinit var filterSeekBar: ExtFilterSeekBar
    private lateinit var resetButton: AlphaImageButton
    private lateinit var seekBarText: TextView
    private val paletteItems = mutableListOf(
        PaletteItem.BRIGHTNESS(),
        PaletteItem.CONTRAST(),
        PaletteItem.SATURATION(),
        PaletteItem.SHARPEN(),
        PaletteItem.TEMPERATURE(),
        PaletteItem.VIGNETTE(),
    )
    /**
     * The selected item; convert compares rows against it with == to mark the activated one.
     */
    private var currentItem = paletteItems[0]
    /**
     * Built on first access, which happens when initView assigns it to the list.
     */
    private val adapter: BaseQuickAdapter<PaletteItem, BaseViewHolder> by lazy {
        createAdapter()
    }

    override fun getLayoutId(): Int = R.layout.picture_fragment_toning_console

    override val name: String
        get() = ""

    override fun initView() {
        barItemList = requireView().findViewById(R.id.bar_item_list)
        filterSeekBar = requireView().findViewById(R.id.filter_seekbar)
        resetButton = requireView().findViewById(R.id.reset_btn)
        seekBarText = requireView().findViewById(R.id.seekbar_text)
        barItemList.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(requireContext())
                .margin(AutoSizeUtils.mm2px(requireContext(), 35f)).create()
        )

        barItemList.adapter = adapter
        filterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label, so setProgress calls made by initSeekBar do
                // not show it.
                if (fromUser) {
                    showSeekBarText(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Values are committed only on release, so the listener applies once per gesture
                // rather than once per progress step.
                applyProgress(seekBar)
            }
        })

        // Order matters: the cache is cleared first, the listener gets null with true, then the
        // bar reloads from the fresh defaults without calling the listener again.
        resetButton.setOnClickListener {
            resetPalette()
            mBackCall?.applyPaletteData(null, true)
            initSeekBar(false)
        }
        filterSeekBar.setDefaultValue(50)
        // Loads the current media's values into the bar and pushes them to the listener with
        // false, so the console opens showing the cached state.
        initSeekBar(true)
    }

    private fun createAdapter(): BaseQuickAdapter<PaletteItem, BaseViewHolder> {
        return object : BaseQuickAdapter<PaletteItem, BaseViewHolder>(R.layout.picture_item_toning, paletteItems) {
            override fun convert(helper: BaseViewHolder, item: PaletteItem) {
                helper.setImageResource(R.id.item_image, item.imageRes)
                helper.setText(R.id.item_text, item.textRes)
                // Only the row equal to currentItem is activated, giving a single highlighted
                // item.
                helper.itemView.isActivated = item == currentItem
            }
        }.also { adapter ->
            adapter.setOnItemClickListener { _, _, position ->
                adapter.getItem(position)?.run {
                    currentItem = this
                }
                // A full refresh rebinds both the previously and the newly selected rows, so their
                // activated state updates.
                adapter.notifyDataSetChanged()
                initSeekBar(false)
            }
        }
    }

    /**
     * Returns the cached object itself, so callers mutate the shared state in place. The fallback
     * instance is not stored, so edits made to it are lost.
     */
    fun getPaletteData(): PaletteData {
        mBackCall?.currentMedia?.let { media ->
            paletteDataMap.getOrPut(media.getEditedPath()) {
                PaletteData().also { paletteData ->
                    media.picEditInfo?.let { editInfo ->
                        paletteData.copyFromEntity(editInfo)
                    }
                }
            }
            // Relies on getEditedPath() giving the same key as in the getOrPut call just above.
            return paletteDataMap[media.getEditedPath()]!!
        }
        return PaletteData()
    }

    /**
     * Moves the bar to the stored progress of the selected item; callApplyProgress decides whether
     * the listener also receives the data.
     */
    private fun initSeekBar(callApplyProgress: Boolean) {
        val paletteData = getPaletteData()
        // The seek bar is only bound once E0 has run
        if (this::filterSeekBar.isInitialized) {
            when (currentItem) {
                is PaletteItem.BRIGHTNESS -> {
                    filterSeekBar.setProgress(paletteData.brightness)
                }

                is PaletteItem.CONTRAST -> {
                    filterSeekBar.setProgress(paletteData.contrast)
                }

                is PaletteItem.SATURATION -> {
                    filterSeekBar.setProgress(paletteData.saturation)
                }

                is PaletteItem.SHARPEN -> {
                    filterSeekBar.setProgress(paletteData.sharpness)
                }

                is PaletteItem.TEMPERATURE -> {
                    filterSeekBar.setProgress(paletteData.temperature)
                }

                is PaletteItem.VIGNETTE -> {
                    filterSeekBar.setProgress(paletteData.vignette)
                }
            }
            if (callApplyProgress) {
                mBackCall?.applyPaletteData(paletteData, false)
            }
        }
    }

    /**
     * 清除调色
     */
    fun resetPalette() {
        // Replaces the entry with a fresh default PaletteData. With no listener or no current
        // media, the cache is left unchanged.
        mBackCall?.currentMedia?.let { media ->
            paletteDataMap.remove(media.getEditedPath())
            paletteDataMap[media.getEditedPath()] = PaletteData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showSeekBarText(progress: Int) {
        // Brightness maps progress with percentToSigned. The other items map it with
        // lerp, each with its own bounds.
        when (currentItem) {
            is PaletteItem.BRIGHTNESS -> {
                val value = PaletteData.percentToSigned(progress, 100).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_6) + "：$value"
            }

            is PaletteItem.CONTRAST -> {
                val value = PaletteData.lerp(progress, 0f, 2f).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_7) + "：$value"
            }

            is PaletteItem.SATURATION -> {
                val value = PaletteData.lerp(progress, 0f, 2f).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_8) + "：$value"
            }

            is PaletteItem.SHARPEN -> {
                // Sharpen is the only item whose lerp range goes below zero, from -4 to 4, rather
                // than 0 to 2.
                val value = PaletteData.lerp(progress, -4f, 4f).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_9) + "：$value"
            }

            is PaletteItem.TEMPERATURE -> {
                val value = PaletteData.lerp(progress, 0f, 2f).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_10) + "：$value"
            }

            is PaletteItem.VIGNETTE -> {
                val value = PaletteData.lerp(progress, 0f, 2f).formatToTwoDecimals()
                seekBarText.text = getString(R.string.picture_s_11) + "：$value"
            }
        }
        // The label stays visible during the drag and is hidden again by applyProgress on release.
        seekBarText.visibility = View.VISIBLE
    }

    private fun applyProgress(seekBar: SeekBar) {
        val paletteData = getPaletteData()
        // Stores the raw seek bar progress into the field that belongs to the selected item.
        when (currentItem) {
            is PaletteItem.BRIGHTNESS -> {
                paletteData.brightness = seekBar.progress
            }

            is PaletteItem.CONTRAST -> {
                paletteData.contrast = seekBar.progress
            }

            is PaletteItem.SATURATION -> {
                paletteData.saturation = seekBar.progress
            }

            is PaletteItem.SHARPEN -> {
                paletteData.sharpness = seekBar.progress
            }

            is PaletteItem.TEMPERATURE -> {
                paletteData.temperature = seekBar.progress
            }

            is PaletteItem.VIGNETTE -> {
                paletteData.vignette = seekBar.progress
            }
        }
        // Passes true here, as the reset path does, while initSeekBar passes false.
        mBackCall?.applyPaletteData(paletteData, true)
        seekBarText.visibility = View.GONE
    }

    companion object {
        /**
         * The arguments bundle is empty; the fragment takes no parameters.
         */
        fun newInstance(): PictureEditToningConsoleFragment {
            val args = Bundle()
            val fragment = PictureEditToningConsoleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
