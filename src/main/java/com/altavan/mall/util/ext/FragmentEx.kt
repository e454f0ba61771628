/*
 * Provides Fragment versions of the activity dialogs: a single-button message tip and an email
 * verification prompt, shown through the fragment's childFragmentManager. Each call builds a
 * Builder and configures a bottom-anchored, full-width window. It then fills and wires the body
 * view in the callback, applies AutoSize density and shows the dialog. The click lambdas close it
 * through the captured builder. The imported R is commlib's, so the verify dialog names mall's R
 * in full.
 */
package com.altavan.mall.util.ext

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.commlib.R
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

object FragmentEx {

    /**
     * msg may be null, and btnText is a string resource id. The button passes its view to listener
     * when one is given, then always dismisses.
     */
    fun Fragment.showMessageTipsDialog(
        msg: String?, @StringRes btnText: Int,
        listener: View.OnClickListener?
    ) {
        // requireContext and Fragment.resources both need an attached fragment; calling this on a
        // detached fragment throws IllegalStateException.
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(R.layout.dialog_message_tips) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this.requireContext(), 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, drawableBg)
                holder.setText(
                    R.id.subtitle,
                    msg
                )
                holder.setText(R.id.btn_center_text, btnText)
                holder.findViewById<View>(R.id.btn_center_text).setOnClickListener {
                    if (listener != null) {
                        listener.onClick(it)
                    }
                    builder.dismiss()
                }

            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.childFragmentManager)
    }

    /**
     * Same as the activity version: send_text invokes sendClick before builder.dismiss(), know
     * only dismisses.
     */
    fun Fragment.showVerifyEmailDialog(sendClick: (() -> Unit))
            {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(com.altavan.mall.R.layout.dialog_verify_email) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this.requireContext(), 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, drawableBg)
                // If sendClick throws, dismiss is skipped and the dialog stays open.
                holder.findViewById<View>(com.altavan.mall.R.id.send_text).setOnClickListener {
                    sendClick()
                    builder.dismiss()
                }
                holder.findViewById<View>(com.altavan.mall.R.id.know).setOnClickListener {
                    builder.dismiss()
                }
            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.childFragmentManager)
    }
}
