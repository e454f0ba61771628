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

/**
 * Each dialog re-applies the AutoSize density to the resources just before showing, so its
 * mm-based sizes match the adapted screen metrics.
 */
object ActivityEx {

    fun showRewardDialog(
        context: Context,
        manager: FragmentManager,
        data: RepReward,
        click: ((data: RepReward) -> Unit)
    ) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.b = Gravity.BOTTOM
            params.l = ViewGroup.LayoutParams.MATCH_PARENT
            params.m = CircleDimen.a
        }

            .setBodyView(R.layout.dialog_open_reward) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(context, 15f)
                )
                BackgroundHelper.a(holder.b(), drawableBg)
                // The mall_text_78 string must hold one format argument for the everyday count.
                holder.d(
                    R.id.title,
                    String.format(
                        StringUtils.getString(R.string.mall_text_78),
                        data.getEverydayCount()
                    )
                )
                // A poster path starting with "/" is loaded as a file URI by loadImage.
                holder.loadImage(
                    R.id.sign_posters,
                    data.getMaxPic()
                )
                holder.a(R.id.open_btn).setOnClickListener {

                    // Only gift types 1 and 3 replace the title and poster; any other type keeps
                    // the texts set above. The button swap below runs for every type.
                    if (data.getGiftType() == 1) {
                        holder.d(
                            R.id.title,
                            "${data.getAkGold()}" +
                                    context.getString(R.string.mall_text_84)
                        )
                        holder.loadImage(
                            R.id.sign_posters,
                            "https://static.example/giftdetail/icon_coin.png"
                        )
                    }
                    if (data.getGiftType() == 3) {
                        holder.d(
                            R.id.title,
                            data.getName()
                        )

                        holder.loadImage(
                            R.id.sign_posters,
                            data.getProductPic()
                        )
                    }
                    // receive_btn, and with it the click callback, can only be reached after
                    // open_btn has been clicked.
                    holder.e(R.id.receive_btn, View.VISIBLE)
                    holder.e(R.id.open_btn, View.GONE)
                }
                holder.a(R.id.receive_btn).setOnClickListener {
                    // The callback gets the same RepReward that built the dialog, and runs before
                    // builder.c().
                    click.invoke(data)
                    builder.c()
                }
                holder.a(R.id.close).setOnClickListener {
                    builder.c()
                }
            }

        // This must run before show so the body view inflates with the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }

    /**
     * Context is only used for the density call; the body has just the close handler.
     */
    fun showQuickenDialog(context: Context, manager: FragmentManager, quicken: String) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.l = ViewGroup.LayoutParams.MATCH_PARENT
            params.m = CircleDimen.a
        }
            .setBodyView(R.layout.dialog_quicken) { holder ->
                holder.a(R.id.close).setOnClickListener {
                    builder.c()
                }
            }
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }

    /**
     * msg may be null. builder.c() runs after a click whether or not a listener was given.
     */
    fun AppCompatActivity.showMessageTipsDialog(
        msg: String?, @StringRes btnText: Int,
        listener: View.OnClickListener?
    ) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.b = Gravity.BOTTOM
            params.l = ViewGroup.LayoutParams.MATCH_PARENT
            params.m = CircleDimen.a
        }
            .setBodyView(com.altavan.commlib.R.layout.dialog_message_tips) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this, 15f)
                )
                BackgroundHelper.a(holder.b(), drawableBg)
                holder.d(
                    com.altavan.commlib.R.id.subtitle,
                    msg
                )
                holder.c(com.altavan.commlib.R.id.btn_center_text, btnText)
                holder.a(com.altavan.commlib.R.id.btn_center_text).setOnClickListener {
                    if (listener != null) {
                        listener.onClick(it)
                    }
                    builder.c()
                }

            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.supportFragmentManager)
    }

    /**
     * Only send_text invokes sendClick; know runs builder.c() alone.
     */
    fun AppCompatActivity.showVerifyEmailDialog(sendClick: (() -> Unit))
            {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.b = Gravity.BOTTOM
            params.l = ViewGroup.LayoutParams.MATCH_PARENT
            params.m = CircleDimen.a
        }
            .setBodyView(R.layout.dialog_verify_email) { holder ->
                val drawableBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(this, 15f)
                )
                BackgroundHelper.a(holder.b(), drawableBg)
                holder.a(R.id.send_text).setOnClickListener {
                    sendClick()
                    builder.c()
                }
                holder.a(R.id.know).setOnClickListener {
                    builder.c()
                }
            }

        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        builder.show(this.supportFragmentManager)
    }

    fun showLogisticsDialog(
        context: Context,
        manager: FragmentManager,
        shipCode: String?,
        shipCompany: String?
    ) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params ->
            params.l = ViewGroup.LayoutParams.MATCH_PARENT
            params.m = CircleDimen.a
            params.b = Gravity.BOTTOM
        }
            .setBodyView(R.layout.dialog_logistics) { holder ->
                holder.d(
                    R.id.title,
                    shipCompany.toString()
                )
                holder.d(
                    R.id.ship_code,
                    shipCode
                )
                holder.a(R.id.close).setOnClickListener {
                    builder.c()
                }
                holder.a(R.id.copy_btn).setOnClickListener {
                    ClipboardUtils.copyText(shipCode)
                    ToastUtils.showLong(R.string.mall_text_116)
                    builder.c()

                }
                holder.a(R.id.open_btn).setOnClickListener {

                    // The address is fixed and does not depend on shipCode or shipCompany. With no
                    // app to handle ACTION_VIEW, startActivity throws ActivityNotFoundException.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.baidu.com")
                    context.startActivity(intent)
                    builder.c()

                }
            }

        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
        builder.show(manager)
    }
}
