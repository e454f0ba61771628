/*
 * Hosts an image-cropping screen built on a uCrop view, which takes a LocalMedia through start()
 * and returns a CutResultData to the caller. initView loads the source into the gesture crop view,
 * binds the ratio list and wires the buttons. Tapping a ratio resets rotation and zoom, then
 * applies a new target ratio. OK runs an asynchronous crop and finishes with the result, while the
 * first scale reported by onScale is kept for those resets.
 */
package com.altavan.picture.edit.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.blankj.utilcode.util.UriUtils
import com.altavan.commlib.utils.MimeType
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.picture.PictureBaseImmersiveActivity
import com.altavan.picture.R
import com.altavan.picture.entity.CutResultData
import com.altavan.picture.entity.LocalMedia
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.util.FileUtils
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import java.io.File
import me.jessyan.autosize.utils.AutoSizeUtils

class PictureCropActivity() : PictureBaseImmersiveActivity(),
    TransformImageView.TransformImageListener {


    private lateinit var ucropView: UCropView
    private lateinit var gestureCropImageView: GestureCropImageView
    private lateinit var overlayView: OverlayView
    private var scale: Float? = null
    /**
     * The adapter reads this when binding rows, and its starting value of 0 activates the first
     * row before any tap.
     */
    var selectedRatioIndex: Int = 0
        private set
    private lateinit var ratioRecycler: RecyclerView
    private lateinit var cancelButton: AlphaImageButton
    private lateinit var okButton: AlphaImageButton


    companion object {

        fun start(activity: Activity, localMedia: LocalMedia, requestCode: Int) {
            val intent =
                Intent(activity, PictureCropActivity::class.java)
            // initView reads this "data" extra with a non-null assertion, so launching without it
            // crashes there.
            intent.putExtra("data", localMedia as Parcelable)
            activity.startActivityForResult(intent, requestCode)
        }

    }


    private lateinit var localMedia: LocalMedia

    fun getItemImage(position: Int): Int {
        return 0
    }

    /**
     * Built lazily because getString needs the activity's resources. Entries with a 0 side have no
     * fixed ratio, and the rest are width and height pairs.
     */
    private val aspectRatios: List<AspectRatio> by lazy {
        listOf(
            AspectRatio(getString(R.string.picture_s_19), 0F, 0F),
            AspectRatio(getString(R.string.picture_s_30), 0F, 0F),
            AspectRatio(getString(R.string.picture_s_20), 1F, 1F),
            AspectRatio(getString(R.string.picture_s_21), 16F, 9F),
            AspectRatio(getString(R.string.picture_s_22), 9F, 16F),
            AspectRatio(getString(R.string.picture_s_23), 4F, 3F),
            AspectRatio(getString(R.string.picture_s_24), 3F, 4F)
        )
    }


    override fun getLayoutId(): Int {
        return R.layout.picture_activity_crop_image
    }


    private val adapter: CropRatioAdapter by lazy {
        CropRatioAdapter(
            this, R.layout.picture_item_crop_ratio, aspectRatios
        ).apply {
            setOnItemClickListener { _, _, position ->
                val aspectRatio = getItem(position) ?: return@setOnItemClickListener
                // Rotation and zoom are undone before the new ratio is applied, so each choice
                // starts from an unrotated image at the remembered scale.
                resetRotation()
                selectedRatioIndex = position
                // Freestyle resizing of the crop frame is on only for the entry titled
                // picture_s_30, and choosing any other entry turns it off.
                overlayView.isFreestyleCropEnabled =
                    aspectRatio.aspectRatioTitle == getString(R.string.picture_s_30)
                // A zero side gives target 0, which the uCrop view takes as the source image's own
                // ratio. Otherwise the target is X divided by Y, so 16 by 9 gives about 1.78 and 9
                // by 16 gives 0.5625.
                if (aspectRatio.aspectRatioX == 0.0F || aspectRatio.aspectRatioY == 0.0F) {
                    gestureCropImageView.targetAspectRatio = 0.0F
                } else {
                    gestureCropImageView.targetAspectRatio =
                        aspectRatio.aspectRatioX / aspectRatio.aspectRatioY
                }
                // Rebinds every row so that the adapter re-evaluates which one is activated.
                notifyDataSetChanged()
            }
        }

    }

    fun resetRotation() {
        // Falls back to the view's minimum scale when no scale has been reported yet.
        val scale:Float = this.scale ?: gestureCropImageView.minScale
        gestureCropImageView.zoomOutImage(scale)
        gestureCropImageView.postRotate(-gestureCropImageView.currentAngle)
        // Moves and scales the image so it covers the crop frame again.
        gestureCropImageView.setImageToWrapCropBounds()


    }

    /**
     * 对图片进行裁切
     */
    private fun cropAndSaveImage() {
        showLoading()

        // Writes a JPEG at quality 90 to the output URI chosen in initView.
        gestureCropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG, 90,
            object : BitmapCropCallback {

                override fun onBitmapCropped(
                    resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int
                ) {
                    // Skips all work when the crop completes after the screen has started closing.
                    if (isFinishing) return
                    // The caller gets the saved file path, the source path, the target ratio, and
                    // the cropped size and offsets.
                    setResult(
                        RESULT_OK,
                        Intent().putExtra(
                            "com.yalantis.ucrop.OutputUri", CutResultData(
                                UriUtils.uri2File(resultUri).absolutePath,
                                localMedia.realPath,
                                gestureCropImageView.targetAspectRatio,
                                imageWidth, imageHeight, offsetX, offsetY
                            ) as Parcelable
                        )
                    )
                    finish()
                }

                override fun onCropFailure(t: Throwable) {
                    if (isFinishing) return
                    // On failure the screen stays open, the loading indicator is hidden, and the
                    // error message is shown in a dialog.
                    hideLoading()
                    showLoginTips(
                        com.dalrivio.publik.R.string.dialog_tips,
                        t.localizedMessage,
                        com.dalrivio.publik.R.string.album_dialog_ok
                    )
                }
            }
        )

    }


    override fun initView() {
        ucropView = findViewById(R.id.ucrop)
        ratioRecycler = findViewById(R.id.crop_ratio)
        cancelButton = findViewById(R.id.btn_cancel)
        okButton = findViewById(R.id.btn_ok)
        localMedia = intent.getParcelableExtra<LocalMedia>("data")!!
        gestureCropImageView = ucropView.cropImageView
        overlayView = ucropView.overlayView
        gestureCropImageView.setTransformImageListener(this)


        val realPath = localMedia.realPath
        // Content-scheme paths are parsed directly as URIs, and anything else is treated as a file
        // path.
        val inputUri = if (MimeType.isContent(realPath)) Uri.parse(realPath) else
            Uri.fromFile(File(realPath))
        // The source's suffix becomes the output file's extension, and content URIs are first
        // resolved to a file path.
        val focusPath = MimeType.getFileSuffix(
            if (MimeType.isContent(realPath)) FileUtils.getPath(this, Uri.parse(realPath)) else
                realPath
        )
        // Uses the app's external pictures directory when external storage is mounted, otherwise
        // the internal cache directory.
        val fileDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        } else {
            cacheDir
        }
        val defaultFileName = "IMG_CROP_"
        val outputUri = Uri.fromFile(
            File(
                fileDir,
                FileUtils.getCreateFileName(defaultFileName) + focusPath
            )
        )
        // Load errors are only printed here, and the screen stays open.
        try {
            gestureCropImageView.setImageUri(inputUri, outputUri, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Spacing between ratio rows is 27 mm converted to pixels.
        ratioRecycler.addItemDecoration(
            RecyclerViewLinearSpaceItemDecoration.Builder(
                this,
            )
                .margin(AutoSizeUtils.mm2px(this, 27F))
                .create()
        )
        ratioRecycler.adapter = adapter

        cancelButton.setOnClickListener {
            finish()
        }
        okButton.setOnClickListener {
            cropAndSaveImage()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onLoadComplete() {
        // Fades the crop view to full opacity over 300 ms once the image has loaded.
        ucropView.animate().alpha(1f).setDuration(300).interpolator =
            AccelerateInterpolator()
    }

    override fun onLoadFailure(e: Exception) {
    }

    override fun onRotate(currentAngle: Float) {
    }

    override fun onScale(currentScale: Float) {
        // Only the first reported scale is kept, which gives resetRotation a fixed level to return
        // to.
        if (scale == null) {
            scale = currentScale
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops any running image animations while the screen is not visible.
        gestureCropImageView.cancelAllAnimations()
    }

    fun onPrepare() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
