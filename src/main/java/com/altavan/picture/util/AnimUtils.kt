/*
 * Animates view height and arrow rotation. collapse and expand build a ValueAnimator from
 * createHeightAnimator, which writes each frame's value into the view's layout height. They set
 * visibility at the end or the start of the animation, and each does nothing if the view is
 * already in its final state. rotateArrow turns an ImageView about its centre.
 */
package com.altavan.picture.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView

object AnimUtils {

    /**
     * Assigning layoutParams back makes the view apply the new height on every frame;
     * animatedValue must be an Int, as ofInt gives.
     */
    fun updateViewHeight(view: View, animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        val layoutParams = view.layoutParams
        layoutParams.height = value
        view.layoutParams = layoutParams
    }

    /**
     * Shrinks from the current measured height to 0 and sets GONE only when the animation ends; a
     * view that is already GONE is left as it is.
     */
    fun collapse(view: View) {
        if (view.visibility == View.GONE) {
            return
        }

        val height = view.height

        createHeightAnimator(view, height, 0)
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
            }
            .start()
    }

    fun createHeightAnimator(v: View, start: Int, end: Int): ValueAnimator =
        ValueAnimator.ofInt(start, end)
            .apply { addUpdateListener { updateViewHeight(v, it) } }

    /**
     * An INVISIBLE or GONE view is made VISIBLE first and then grows from 0 to targetHeight; a
     * view that is already VISIBLE is left as it is.
     */
    fun expand(v: View, targetHeight: Int) {
        if (v.visibility == View.VISIBLE) {
            return
        }

        v.visibility = View.VISIBLE

        createHeightAnimator(v, 0, targetHeight).start()
    }

    fun rotateArrow(arrow: ImageView?, flag: Boolean) {
        if (arrow == null) {
            return
        }

        // Pivot at the centre, using the current measured size; a view that has not been laid out
        // yet pivots at 0,0.
        val pivotX = arrow.width / 2f
        val pivotY = arrow.height / 2f
        // Always a half turn; callers swap the arrow drawable themselves
        val startDegrees = 180f
        val endDegrees = 360f
        RotateAnimation(
            startDegrees,
            endDegrees,
            pivotX,
            pivotY
        )
            .apply { duration = 350L }
            .also { arrow.startAnimation(it) }
    }
}
