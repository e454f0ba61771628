/*
 * Payment choice panel for the order form with three modes: money only (1), points filled in
 * automatically (2), and a custom point amount typed by the user (3). setData, or the static bind,
 * sets maxIntegral to money × pointRate, picks the first mode and which options show, then calls
 * setIntegralValue. setIntegralValue writes the points and the money still owed into the
 * observables of the shared OrderPaymentData. Clicks and edits in the input follow the same path,
 * then updateErrorTip sets enabledObservable to false when the points are more than the balance or
 * more than maxIntegral. updateSelection keeps the activated states and the custom-input group in
 * line with selectedMode.
 */
package com.altavan.mall.weight

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableFloat
import androidx.databinding.ObservableLong
import com.blankj.utilcode.util.KeyboardUtils
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.formatDouble
import com.altavan.commlib.utils.formatFloat
import com.altavan.commlib.widget.alpha.AlphaConstraintLayout
import com.altavan.commlib.widget.alpha.AlphaLinearLayout
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.mall.R
import com.altavan.mall.util.UtilsBigDecimal
import okhttp3.internal.toLongOrDefault

/**
 * 订单填写页支付选择
 *
 */
class OrderPaymentView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * 1 means money only, 2 means points filled in automatically, 3 means a custom point amount.
     */
    var selectedMode: Int = 1

    //等待数据
    private var paymentData: OrderPaymentData = OrderPaymentData()
    private var allMoneyView: AlphaTextView
    private var moneyIntegralLayout: AlphaLinearLayout
    private var customIntegralLayout: AlphaConstraintLayout
    private var integralInput: AppCompatEditText
    private var moneyTip: AppCompatTextView
    private var errorTip: TextView
    private var moneyIntegral: AppCompatTextView
    private var customIntegral: TextView
    private var customIntegralGroup: Group
    /**
     * Points per one unit of money: at 100, 500 points take 5 off the price.
     */
    private var pointRate: Double = 100.0
    /**
     * Most points the order can use, set in setData from money × pointRate.
     */
    private var maxIntegral: Long = 0

    /**
     * A balance at or below this allows money-only payment.
     */
    private var minIntegral: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_order_payment, this)
        allMoneyView =
            findViewById(R.id.all_money)
        moneyIntegralLayout =
            findViewById(R.id.money_integral_layout)
        customIntegralLayout =
            findViewById(R.id.custom_integral_layout)
        integralInput =
            findViewById(R.id.input_integral)

        moneyTip = findViewById(R.id.money_tip)
        errorTip = findViewById(R.id.error_tip)
        moneyIntegral = findViewById(R.id.money_integral)
        customIntegral = findViewById(R.id.custom_integral)
        customIntegralGroup = findViewById(R.id.custom_integral_group)
        allMoneyView.setOnClickListener(this)
        moneyIntegralLayout.setOnClickListener(this)
        customIntegralLayout.setOnClickListener(this)
        integralInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit recomputes points and owed money. Zero, from empty or non-digit text,
            // shows the hint instead of an amount.
            override fun afterTextChanged(s: Editable?) {
                val integral = getIntegral()
                setIntegralValue(integral)
                if (integral == 0L) {
                    moneyTip.hint = context.getString(R.string.mall_text_26)
                    moneyTip.text = ""
                    updateErrorTip()
                } else {
                    updateMoneyTip()
                    updateErrorTip()
                }

            }

        })

    }

    //自定义积分
    private fun getIntegral(): Long {
        val text = integralInput.text.toString()
        var integral = 0L
        if (text.isNotEmpty()) {
            // Text such as "-5" or "1.5" fails isDigitsOnly and counts as 0.
            if (TextUtils.isDigitsOnly(text)) {
                // Digit strings too long for Long become Long.MAX_VALUE, which then fails the
                // limit checks in updateErrorTip.
                integral = text.toLongOrNull() ?: Long.MAX_VALUE
            }
        }
        return integral
    }

    //计算积分抵扣后的金额
    fun calcMoney(integral: Long): Double {
        // Points are turned into money by dividing by pointRate, then taken off the order total.
        // Example: money 12.5, 500 points, rate 100 gives 12.5 − 5 = 7.5. Points above maxIntegral
        // give a negative result.
        val toRMB = UtilsBigDecimal.divide2(integral.toString(), pointRate.toString())
        return UtilsBigDecimal.subtract2(paymentData.money.toString(),toRMB.toString())
    }

    //更新tip文字
    private fun updateMoneyTip() {
        moneyTip.hint = ""
        // Shows "+ $" and the amount only while some money is still owed.
        moneyTip.text =
            if (paymentData.moneyObservable.get() > 0L) "+ $" + paymentData.moneyObservable.get().formatFloat() else ""
    }

    //更新选择状态
    private fun updateSelection() {
        allMoneyView.isActivated = selectedMode == 1
        moneyIntegralLayout.isActivated = selectedMode == 2
        customIntegralLayout.isActivated = selectedMode == 3
        customIntegral.visibility = if (selectedMode == 3) View.INVISIBLE else View.VISIBLE
        customIntegralGroup.visibility = if (selectedMode == 3) View.VISIBLE else View.GONE
        updateErrorTip()
    }

    /**
     * 错误提示
     */
    private fun updateErrorTip() {

        // The balance check comes first, so when points are more than both the balance and
        // maxIntegral, the balance message is the one shown.
        val enabled = when {
            paymentData.integralObservable.get() > paymentData.points -> {
                errorTip.setText(R.string.mall_text_27)
                false
            }

            paymentData.integralObservable.get() > maxIntegral -> {
                errorTip.text =
                    String.format(context.getString(R.string.mall_text_28, maxIntegral))
                false
            }

            else -> {
                true
            }
        }
        paymentData.enabledObservable.set(enabled)
        // INVISIBLE keeps the tip's space in the layout, so the layout does not jump when the tip
        // appears.
        errorTip.visibility = if (enabled) View.INVISIBLE else View.VISIBLE

    }

    /**
     * 设置文字
     */
    private fun updateMoneyText():Double {
        // Label for mode 2: "points + $owed" while money is still owed, for example "500 + $" and
        // 7.5 formatted, otherwise the points alone.
        val money = calcMoney(paymentData.integralObservable.get())
        if (money > 0) {
            moneyIntegral.text =
                "${paymentData.integralObservable.get()} + $" + money.formatDouble()
        } else {
            moneyIntegral.text = (paymentData.integralObservable.get()).toString()
        }
        return money
    }

    /**
     * Only the observables change here. Views that display them update through whatever observes
     * the shared OrderPaymentData.
     */
    fun setIntegralValue(points: Long) {
        val calcMoney = calcMoney(points)
        paymentData.integralObservable.set(points)
        paymentData.moneyObservable.set(calcMoney.toFloat())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.all_money -> {
                // Tapping the mode that is already selected returns before updateSelection.
                if (selectedMode == 1) return
                selectedMode = 1
                setIntegralValue(0L)
                updateErrorTip()
            }

            R.id.money_integral_layout -> {
                if (selectedMode == 2) return
                selectedMode = 2
                // Uses the smaller of the point balance and maxIntegral.
                setIntegralValue(if (maxIntegral > paymentData.points) paymentData.points else maxIntegral)
                updateErrorTip()
            }

            R.id.custom_integral_layout -> {
                // The keyboard request comes before the early return, so it runs on every tap of
                // this option. post runs it on a later pass of the UI message queue.
                integralInput.post {
                    KeyboardUtils.showSoftInput(integralInput)
                }
                if (selectedMode == 3) return
                selectedMode = 3
                // Text that does not parse gives 0 points.
                setIntegralValue(integralInput.text.toString().toLongOrDefault(0L))
                updateErrorTip()
            }

            else -> {
            }
        }
        updateSelection()
    }

    /**
     * 设置数据
     */
    fun setData(data: OrderPaymentData) {
        this.paymentData = data
        // Example: money 12.5 at rate 100 gives maxIntegral 1250.
        maxIntegral = UtilsBigDecimal.multiply2(data.money.toString(), pointRate.toString()).toLong()
        // Strictly greater: a balance exactly equal to maxIntegral goes to the mixed branch, which
        // spends all points. Example: 2000 points on 12.5 gives mode 2 with 1250 points.
        if (paymentData.points > maxIntegral) {
            //当前积分可以全付当前金额
            selectedMode = 2
            LogUtil.logVerbose("当前积分可以全付当前金额")
            allMoneyView.text = "$" + paymentData.money.formatFloat()
            moneyIntegralLayout.visibility = VISIBLE
            customIntegralLayout.visibility = VISIBLE
            setIntegralValue(maxIntegral)
            updateMoneyText()

        } else if (paymentData.points <= minIntegral) {
            //当前没有积分可用，只能金钱支付
            selectedMode = 1
            LogUtil.logVerbose("当前没有积分可用，只能金钱支付")
            allMoneyView.visibility = View.VISIBLE
            // INVISIBLE keeps the option's space in the layout while it cannot be chosen.
            moneyIntegralLayout.visibility = View.INVISIBLE
            customIntegralLayout.visibility = GONE
            allMoneyView.text = "$" + paymentData.money.formatFloat()
            setIntegralValue(0L)


        } else {
            //积分和金钱混合支付
            selectedMode = 2
            LogUtil.logVerbose("积分和金钱混合支付")
            allMoneyView.text = "$" + paymentData.money.formatFloat()
            moneyIntegralLayout.visibility = View.VISIBLE
            customIntegralLayout.visibility = VISIBLE
            // Here points are at most maxIntegral, so the whole balance is used and money covers
            // the rest.
            setIntegralValue(paymentData.points)
            updateMoneyText()
        }
        updateSelection()
    }

    companion object {
        @JvmStatic
        fun bind(view: OrderPaymentView, data: OrderPaymentData) {
            view.setData(data)
        }
    }
    /**
     * Shared by reference: setData keeps this same instance, so any observer of its observables
     * sees the points, owed money and enabled state it sets.
     */
    open class OrderPaymentData(
        var points: Long = 0,
        var money: Float = 0f,
        var integralObservable: ObservableLong = ObservableLong(),
        var moneyObservable: ObservableFloat = ObservableFloat(),
        var enabledObservable: ObservableBoolean = ObservableBoolean(true),

    )

}
