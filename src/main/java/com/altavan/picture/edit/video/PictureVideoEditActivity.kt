/*
 * Receives the selected media from its launching intent and shows its layout; it registers no
 * listeners.
 */
package com.altavan.picture.edit.video

import com.altavan.picture.PictureBaseImmersiveActivity
import com.altavan.picture.R
import com.altavan.picture.entity.LocalMedia

class PictureVideoEditActivity : PictureBaseImmersiveActivity() {
    lateinit var selectList: List<LocalMedia>
    override fun getLayoutId(): Int = R.layout.picture_activity_image_edit_home
    override fun initView() {
        // The launching intent must carry a parcelable list under "selectList", or the non-null
        // assertion throws here.
        selectList = intent.getParcelableArrayListExtra<LocalMedia>("selectList")!!
    }
    override fun setListeners() {

    }

    companion object
}
