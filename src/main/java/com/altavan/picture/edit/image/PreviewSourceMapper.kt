/*
 * Exposes a singleton function that maps a preview fragment to the media observable its
 * createEditObservable call returns.
 */
package com.altavan.picture.edit.image

import com.altavan.picture.entity.LocalMedia

import io.reactivex.ObservableSource

internal object PreviewSourceMapper : (PictureEditPreviewFragment) -> ObservableSource<out LocalMedia> {
    override fun invoke(fragment: PictureEditPreviewFragment): ObservableSource<out LocalMedia> {
        return fragment.createEditObservable()
    }
}
