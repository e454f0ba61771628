/*
 * Compound input row that inflates its own layout and shows an editable text field, a required
 * marker, an optional clickable code row and an arrow that can be rotated. The class supports
 * two-way data binding. bindText pushes bound values into the field. The text watcher calls the
 * stored InverseBindingListener after every edit, and getInputText reads the current text back
 * out. The required marker is re-checked on every edit, so it disappears as soon as anything is
 * typed.
 */
package com.altavan.mall.holder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener

import com.altavan.commlib.widget.alpha.AlphaConstraintLayout
import com.altavan.mall.R

/**
 * 带有文字输入，弹起，错误提示的View
 */
class InputEditTextHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AlphaConstraintLayout(context, attrs, defStyleAttr) {

    // Shows the required marker only while the input is empty
    private var required = false
        set(value) {
            // The marker's visibility is set when this property is assigned, and the text watcher
            // below updates it as the text changes.
            field = value
            if (value)
                // The initializer writes the backing field without running this setter, so it
                // first runs through bindRequired, after init has found requiredText and editText.
                requiredText.visibility = if (text.isNotEmpty()) View.GONE else View.VISIBLE
            else
                requiredText.visibility = View.GONE
        }

    private lateinit var editText: EditText

    private lateinit var requiredText: TextView

    private lateinit var codeLayout: LinearLayout

    private lateinit var upImage: AppCompatImageView

    private lateinit var phoneCode: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.vs_input_edit, this)
        editText = findViewById(R.id.edit_text)
        requiredText = findViewById(R.id.tv_required)
        codeLayout = findViewById(R.id.code_layout)
        upImage = findViewById(R.id.up_image)
        phoneCode = findViewById(R.id.phone_code)

        // This watcher fires for user typing and for setText calls made by bindText, so the
        // binding sees both kinds of change.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (required)
                    requiredText.visibility = if (text.isNotEmpty()) View.GONE else View.VISIBLE
                changeListener?.onChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    val text: String get() = editText.text.toString()

    fun animateArrow(up: Boolean) {
        // Both rotations pivot on the image's own center. Rotating up goes from 0 to 180 degrees,
        // and rotating down goes back from 180 to 0. fillAfter keeps the end angle after the 500
        // ms linear run, so the arrow stays flipped.
        val rotate = if (up) RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) else RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 500
        rotate.fillAfter = true
        upImage.startAnimation(rotate)
    }

    var onClick: (() -> Unit)? = null
        set(value) {
            // The click listener reads onClick when a click happens, not when it is assigned. If
            // onClick is set to null, clicks on the code row do nothing.
            codeLayout.setOnClickListener {
                onClick?.invoke()
            }
            field = value
        }

    companion object {

        /**
         * This getter is paired with the input_edit_changed event, so binding calls it after
         * changeListener fires.
         */
        @InverseBindingAdapter(attribute = "input_edit_text", event = "input_edit_changed")
        @JvmStatic
        fun getInputText(view: InputEditTextHolder) = view.text

        @BindingAdapter(value = ["input_edit_changed"])
        @JvmStatic
        fun bindChangeListener(view: InputEditTextHolder, changeListener: InverseBindingListener) {
            view.changeListener = changeListener
        }

        @BindingAdapter(value = ["input_edit_hint"])
        @JvmStatic
        fun bindHint(view: InputEditTextHolder, hint: String) {
            view.setHint(hint)
        }

        @BindingAdapter(value = ["input_edit_required"], requireAll = false)
        @JvmStatic
        fun bindRequired(view: InputEditTextHolder, required: Boolean) {
            view.required = required
        }

        @BindingAdapter(value = ["input_code_text"])
        @JvmStatic
        fun bindCode(view: InputEditTextHolder, text: String?) {
            view.setCode(text)
        }

        @BindingAdapter(value = ["input_edit_text"])
        @JvmStatic
        fun bindText(view: InputEditTextHolder, text: String?) {
            // Skipping equal text breaks the loop between setText, the watcher, the listener and
            // binding's write-back. For example, typing "ab" fires the listener, binding stores
            // "ab" and calls this adapter with "ab", which returns here without calling setText
            // again.
            if (text == view.text) return
            view.setText(text)
        }

    }

    private var changeListener: InverseBindingListener? = null

    fun setCode(code: String?) {
        // A null or empty code hides the whole code row, including its click target. Any other
        // value shows the row with that text.
        codeLayout.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
        phoneCode.text = code
    }

    fun setHint(text: String) {
        editText.hint = text
    }

    fun setText(text: String?) {
        editText.setText(text)
    }

}
