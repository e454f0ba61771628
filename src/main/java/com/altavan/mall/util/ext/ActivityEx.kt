/*
 * Builds and shows CircleDialog popups for a reward, a speed-up notice, a message tip, an email
 * verification prompt and parcel tracking. Every function follows the same order: create a
 * Builder, set window parameters in configDialog, inflate a body layout whose callback fills views
 * and wires click listeners, apply AutoSize density to the resources, then show through a
 * FragmentManager. The click lambdas capture the builder and call builder.dismiss() to close it,
 * so each call creates and owns one dialog. Three functions take an explicit Context and
 * FragmentManager. The other two extend AppCompatActivity and use its resources and
 * supportFragmentManager.
 */
package com.altavan.mall.util.ext

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.mall.R
import com.altavan.mall.model.rep.RepReward
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

object ActivityEx {

    /**
     * Shows a reward in two stages. First comes a title built from mall_text_78 with
     * everydayCount, the maxPic poster and an open button. Tapping open swaps in the prize and
     * reveals receive, and tapping receive hands data to click and closes the dialog.
     */
    fun showRewardDialog(
        context: Context,
        manager: FragmentManager,
        data: RepReward,
        click: ((data: RepReward) -> Unit)
    ) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            // MATCH_PARENT is -1, so the width becomes -1f, because this field takes a Float; the
            // other dialogs set it the same way.
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }

            .setBodyView(R.layout.dialog_open_reward) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(context, 15f)
                )
                // The body gets a white CircleDrawable background, rounded by 15 mm converted to
                // pixels through AutoSize against this context.
                BackgroundHelper.handleBackground(holder.dialogView, drawableBg)
                // String.format fills the mall_text_78 pattern with everydayCount; if the pattern
                // has no specifier, the count is silently ignored.
                holder.setText(
                    R.id.title,
                    String.format(
                        StringUtils.getString(R.string.mall_text_78),
                        data.everydayCount
                    )
                )
                holder.loadImage(
                    R.id.sign_posters,
                    data.maxPic
                )
                holder.findViewById<View>(R.id.open_btn).setOnClickListener {

                    // giftType 1 shows akGold followed by mall_text_84 with a fixed coin icon, and
                    // 3 shows the product name and picture. Any other value keeps the first-stage
                    // title and poster, yet the button swap below still runs.
                    if (data.giftType == 1) {
                        holder.setText(
                            R.id.title,
                            "${data.akGold}" +
                                    context.getString(R.string.mall_text_84)
                        )
                        holder.loadImage(
                            R.id.sign_posters,
                            "https://static.example/giftdetail/icon_coin.png"
                        )
                    }
                    if (data.giftType == 3) {
                        holder.setText(
                            R.id.title,
                            data.name
                        )

                        holder.loadImage(
                            R.id.sign_posters,
                            data.productPic
                        )
                    }
                    // Hiding open after the first tap makes the reveal run once per dialog. The
                    // receive listener is wired up front, so it works as soon as the button
                    // becomes visible.
                    holder.findViewById<View>(R.id.receive_btn).visibility = View.VISIBLE
                    holder.findViewById<View>(R.id.open_btn).visibility = View.GONE
                }
                holder.findViewById<View>(R.id.receive_btn).setOnClickListener {
                    // The callback gets the same RepReward that built the dialog, and runs before
                    // builder.dismiss().
                    click.invoke(data)
                    builder.dismiss()
                }
                holder.findViewById<View>(R.id.close).setOnClickListener {
                    builder.dismiss()
                }
            }

        // AutoSize density is reapplied to the global resources right before show, so the dialog's
        // mm-based sizes use the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }

    /**
     * Shows the dialog_quicken layout with only a close button. It sets no gravity, unlike the
     * others here, so the library's default position applies.
     */
    fun showQuickenDialog(context: Context, manager: FragmentManager, quicken: String) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(R.layout.dialog_quicken) { holder ->
                holder.findViewById<View>(R.id.close).setOnClickListener {
                    builder.dismiss()
                }
            }
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }

    /**
     * msg may be null. builder.dismiss() runs after a click whether or not a listener was given.
     */
    fun AppCompatActivity.showMessageTipsDialog(
        msg: String?, @StringRes btnText: Int,
        listener: View.OnClickListener?
    ) {
        // The layout and view ids come from commlib's R, while the other dialogs in this object
        // use mall's R.
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(com.altavan.commlib.R.layout.dialog_message_tips) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this, 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, drawableBg)
                holder.setText(
                    com.altavan.commlib.R.id.subtitle,
                    msg
                )
                // btnText is a string resource id, so this overload resolves the text, while
                // subtitle takes msg as a plain string.
                holder.setText(com.altavan.commlib.R.id.btn_center_text, btnText)
                holder.findViewById<View>(com.altavan.commlib.R.id.btn_center_text).setOnClickListener {
                    if (listener != null) {
                        listener.onClick(it)
                    }
                    builder.dismiss()
                }

            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.supportFragmentManager)
    }

    /**
     * Only send_text invokes sendClick; know runs builder.dismiss() alone.
     */
    fun AppCompatActivity.showVerifyEmailDialog(sendClick: (() -> Unit))
            {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.gravity = Gravity.BOTTOM
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
        }
            .setBodyView(R.layout.dialog_verify_email) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this, 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, drawableBg)
                // If sendClick throws, builder.dismiss() is never reached and the dialog stays
                // open.
                holder.findViewById<View>(R.id.send_text).setOnClickListener {
                    sendClick()
                    builder.dismiss()
                }
                holder.findViewById<View>(R.id.know).setOnClickListener {
                    builder.dismiss()
                }
            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.supportFragmentManager)
    }

    /**
     * Shows the carrier name and tracking number, with buttons to copy the number or close the
     * dialog.
     */
    fun showLogisticsDialog(
        context: Context,
        manager: FragmentManager,
        shipCode: String?,
        shipCompany: String?
    ) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
            params.yOff = CircleDimen.DIALOG_Y_OFFSET
            params.gravity = Gravity.BOTTOM
        }
            .setBodyView(R.layout.dialog_logistics) { holder ->
                holder.setText(
                    R.id.title,
                    shipCompany.orEmpty()
                )
                // A null shipCompany becomes an empty title, but shipCode is passed as is, so a
                // null code reaches setText unchanged.
                holder.setText(
                    R.id.ship_code,
                    shipCode
                )
                holder.findViewById<View>(R.id.close).setOnClickListener {
                    builder.dismiss()
                }
                holder.findViewById<View>(R.id.copy_btn).setOnClickListener {
                    // Copies shipCode to the clipboard, confirms with a long mall_text_116 toast,
                    // then closes the dialog.
                    ClipboardUtils.copyText(shipCode)
                    ToastUtils.showLong(R.string.mall_text_116)
                    builder.dismiss()

                }
                holder.findViewById<View>(R.id.open_btn).setOnClickListener {

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.baidu.com")
                    context.startActivity(intent)
                    builder.dismiss()

                }
            }

        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }
}
