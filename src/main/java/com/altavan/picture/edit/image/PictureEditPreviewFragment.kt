/*
 * Shows one picture in a GPU-rendered view, lets the user hold a button to compare against the
 * unadjusted image, opens a crop screen and exports the edited result. setListeners reads the
 * media from the arguments, builds the shared paletteFilter once the view is attached and loads
 * the image through updateImageRatio. Palette and filter changes arrive through the listener
 * overrides, are rendered with paletteFilter and are recorded in the media's edit info.
 * onActivityResult stores a crop result in the same edit info, and createEditObservable turns the
 * current render into the file stored in editPath.
 */
package com.altavan.picture.edit.image

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.picture.R
import com.altavan.picture.entity.CutResultData
import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.PaletteData
import com.altavan.picture.entity.PictureEditEntity
import com.altavan.picture.helper.GPUImagePaletteFilter
import com.altavan.picture.listener.OnPictureFilterChangerListener
import com.altavan.picture.util.AndroidQTransformUtils
import com.altavan.picture.util.PictureMimeType
import com.dalrivio.camera.model.WebFilterInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

class PictureEditPreviewFragment : BaseFragment(), OnPictureFilterChangerListener {
    private lateinit var mMedia: LocalMedia
    override val name: String
        get() = ""

    override fun getLayoutId(): Int {
        return R.layout.picture_fragment_edit_image_preview
    }

    private lateinit var imageView: GPUImageView
    private lateinit var btnRatio: AlphaLinearLayout
    private lateinit var btnCut: AlphaLinearLayout
    /**
     * Null until the runnable posted in setListeners runs, and again after onDestroy; while it is
     * null, palette and filter changes are dropped without error.
     */
    private var paletteFilter: GPUImagePaletteFilter? = null

    companion object {
        /**
         * Matched in onActivityResult to tell crop results from other results.
         */
        private const val requestCodeCrop = 167

        /**
         * The media is stored under "data", which setListeners reads back; a fragment not built
         * this way leaves mMedia uninitialised.
         */
        fun newInstance(localMedia: LocalMedia): PictureEditPreviewFragment {
            val bundle = Bundle()
            bundle.putParcelable("data", localMedia)
            val fragment = PictureEditPreviewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        imageView = requireView().findViewById(R.id.image_view)
        btnRatio = requireView().findViewById(R.id.btn_ratio)
        btnCut = requireView().findViewById(R.id.btn_cut)
        // On press a fresh GPUImagePaletteFilter is shown so the unadjusted look is visible, and
        // on release or cancel paletteFilter is restored. Returning true consumes every event, so
        // this button never gets a click.
        btnRatio.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                imageView.filter = GPUImagePaletteFilter()
                imageView.requestRender()
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                imageView.filter = paletteFilter
                imageView.requestRender()
            }
            true
        }
        btnCut.setOnClickListener {
            PictureCropActivity.start(requireActivity(), mMedia, requestCodeCrop)
        }
    }

    override val currentMedia: LocalMedia
        get() = mMedia

    /**
     * The palette is recorded only when picEditInfo already exists; otherwise it affects the
     * render but is not saved with the media.
     */
    override fun applyPaletteData(data: PaletteData?, notify: Boolean) {
        paletteFilter?.applyPalette(data, notify)
        imageView.filter = paletteFilter
        imageView.requestRender()
        mMedia.picEditInfo?.applyPalette(data)
    }

    /**
     * With no filter, this only reattaches paletteFilter and re-renders, which is how
     * updateImageRatio reapplies the current edits after loading an image.
     */
    fun applyFilter(filter: GPUImageFilter? = null, notify: Boolean = false) {
        if (filter != null) {
            paletteFilter?.replaceFilter(filter, notify)
        }
        imageView.filter = paletteFilter
        imageView.requestRender()
    }

    override fun setListeners() {
        arguments?.let {
            mMedia = it.getParcelable("data")!!
        }

        // The filter is created in a posted runnable, and updateImageRatio posts its own runnable
        // afterwards, so the image load finds the filter already built.
        imageView.post {
            paletteFilter = GPUImagePaletteFilter()
            paletteFilter?.applyEntity(mMedia.picEditInfo)
        }
        updateImageRatio()
    }

    /**
     * Unchanged edits emit the crop path, or else the real path, without rendering. Otherwise the
     * render is saved under a timestamp name and that file's path is emitted. The map step copies
     * the emitted file into editPath, sized by the crop or original dimensions, and returns
     * mMedia.
     */
    fun createEditObservable(): Observable<LocalMedia> {
        return Observable.create<String> {
            // 滤镜没有修改过，直接使用原图路径
            if (paletteFilter == null || !paletteFilter!!.isUpdated()) {
                it.onNext(mMedia.picEditInfo?.cutImage?.cutPath ?: mMedia.realPath)
                it.onComplete()
                return@create
            }
            val filename = "${System.currentTimeMillis()}.jpg"
            LogUtil.logVerbose("编辑的名字：$filename")
            imageView.saveToPictures("SnapEdit", filename) { uri ->
                it.onNext(UriUtils.uri2File(uri).absolutePath)
                it.onComplete()
            }
        }.subscribeOn(AndroidSchedulers.mainThread()).map {
            if (mMedia.picEditInfo == null) {
                mMedia.picEditInfo = PictureEditEntity()
            }
            mMedia.picEditInfo?.let { entity ->
                entity.editPath =
                    AndroidQTransformUtils.copyToFile(requireContext(),
                        it,
                        entity.cutImage?.imageWidth ?: mMedia.width,
                        entity.cutImage?.imageHeight ?: mMedia.height,
                        PictureMimeType.imageMimeType(),
                        null)
            }
            // Only the file saved from the render is deleted, so the original and the crop output
            // are never removed here.
            if (paletteFilter != null && paletteFilter!!.isUpdated()) {
                //移除临时文件
                FileUtils.delete(it)
            }
            return@map mMedia
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == requestCodeCrop && data != null) {
            val cutResult =
                data.getParcelableExtra<CutResultData>("com.yalantis.ucrop.OutputUri") ?: return
            // A crop result is accepted only when its path matches this media's realPath.
            if (mMedia.realPath == cutResult.path) {
                // When picEditInfo is null an edit entity is created to hold the crop result.
                if (mMedia.picEditInfo == null) {
                    mMedia.picEditInfo = PictureEditEntity()
                }
                mMedia.picEditInfo?.cutImage = cutResult
                // Setting editPath to the crop output lets the crop stand as the edit even if no
                // filter is later applied.
                mMedia.picEditInfo?.editPath = mMedia.picEditInfo?.cutImage?.cutPath
                updateImageRatio()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        paletteFilter?.destroy()
        paletteFilter = null
    }

    /**
     * For a crop of 1080 by 1350 the ratio becomes "1080:1350", so the view's height follows its
     * width. The image is loaded from the crop path first, then realPath, then getEditedPath().
     */
    fun updateImageRatio() {
        imageView.layoutParams?.let {
            val params = it as ConstraintLayout.LayoutParams
            val cW = mMedia.picEditInfo?.cutImage?.imageWidth ?: mMedia.width
            val cH = mMedia.picEditInfo?.cutImage?.imageHeight ?: mMedia.height
            params.dimensionRatio = "${cW}:${cH}"
        }
        imageView.requestLayout()
        val getCreateFile =
            mMedia.picEditInfo?.cutImage?.cutPath ?: mMedia.realPath ?: mMedia.getEditedPath()
        LogUtil.logVerbose("编辑图片，原地址：$getCreateFile")
        imageView.post {
            imageView.setScaleType(GPUImage.ScaleType.CENTER_CROP)
            imageView.setImage(File(getCreateFile))
            applyFilter()
        }
    }


    /**
     * An empty or missing localPath yields a plain GPUImageFilter; otherwise a lookup filter is
     * built from the bitmap in that file.
     */
    override fun applyFilter(filter: WebFilterInfo, notify: Boolean) {
        val gpuFilter =
            if (filter.localPath.isNullOrEmpty()) GPUImageFilter() else GPUImageLookupFilter().apply {
                setBitmap(
                    ImageUtils.getBitmap(File(filter.localPath))
                )
            }
        applyFilter(gpuFilter, notify)
    }

}
