/*
 * Read-only display row that inflates its own layout and shows a text with a hint, a required
 * marker, an icon image chosen by a code, and an optional enter image. Each binding adapter is
 * one-way and forwards one attribute to a setter. There is no text watcher, so the required marker
 * is only re-checked when required is assigned or setText runs.
 */
package com.altavan.mall.holder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.altavan.commlib.widget.alpha.AlphaConstraintLayout
import com.altavan.mall.R
import com.altavan.mall.util.ext.loadImage

class InputTextHolder @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AlphaConstraintLayout(context, attrs, defStyleAttr) {

    // Shows the required marker only while the text is empty
    private var required = false
    set(value) {
        // As in the editable version, the field initializer skips this setter, so the views are
        // already found by init when it first runs.
        field = value
        if (value)
            requiredText.visibility = if (text.isNotEmpty()) View.GONE else View.VISIBLE
        else
            requiredText.visibility = View.GONE
    }

    private lateinit var editText: TextView

    private lateinit var requiredText: TextView

    private lateinit var enterImg: AppCompatImageView

    private lateinit var iconImg: SimpleDraweeView

    init {
        LayoutInflater.from(context).inflate(R.layout.vs_input_text, this)
        editText = findViewById(R.id.edit_text)
        requiredText = findViewById(R.id.tv_required)
        enterImg = findViewById(R.id.text_enter)
        iconImg = findViewById(R.id.c_icon)
    }

    val text: String get() = editText.text.toString()

    companion object {

        @BindingAdapter(value = ["input_required"], requireAll = false)
        @JvmStatic
        fun bindRequired(view: InputTextHolder, required: Boolean) {
            view.required = required
        }

        @BindingAdapter(value = ["input_hint"], requireAll = false)
        @JvmStatic
        fun bindHint(view: InputTextHolder, hint: String) {
            view.setHint(hint)
        }

        @BindingAdapter(value = ["input_text"], requireAll = false)
        @JvmStatic
        fun bindText(view: InputTextHolder, text: String?) {
            // This adapter has no equality check, so every binding update resets the text and
            // re-checks the marker.
            view.setText(text)
        }

        @BindingAdapter(value = ["c_code_text"], requireAll = false)
        @JvmStatic
        fun bindCode(view: InputTextHolder, code: String?) {
            view.setCode(code)
        }

        @BindingAdapter(value = ["text_enter"], requireAll = false)
        @JvmStatic
        fun bindEnter(view: InputTextHolder, isEnter: Boolean) {
            view.setEnter(isEnter)
        }

    }

    fun setCode(code: String?) {
        iconImg.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null or empty code hides the icon. When the code is non-null, it is inserted into a
        // fixed image path and loaded.
        code?.apply {
            iconImg.loadImage("https://s3.amazonaws.com/assets.example/CountryFlags/${code}.png")
        }
    }

    fun setEnter(isEnter: Boolean) {
        enterImg.visibility = if (isEnter) View.VISIBLE else View.GONE
    }

    fun setHint(text: String) {
        editText.hint = text
    }

    fun setText(text: String?) {
        editText.setText(text)
        // Assigning required to itself reruns its setter, which updates the marker for the new
        // text, because nothing else watches this view's text.
        required = required
    }
}
