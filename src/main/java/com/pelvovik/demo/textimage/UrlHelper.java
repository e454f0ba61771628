/*
 * Drives a URL input panel through its view binding: the close button reports cancel, the convert
 * button submits, and the convert button is enabled only while the input holds text. submit trims
 * the input, ignores blanks, then hides keyboard and panel before passing the text to
 * Callback.onSubmit. show clears and reveals the panel, records the content view's Y after the
 * first layout and restores that Y on later shows.
 */
package com.pelvovik.demo.textimage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.pelvovik.databinding.VemultitrackTextImageUrlLayoutBinding;
import com.alvaza.base.lib.utils.InputUtls;

public class UrlHelper {

    public Callback callback;
    public VemultitrackTextImageUrlLayoutBinding binding;

    public UrlHelper(final VemultitrackTextImageUrlLayoutBinding binding, final Callback callback) {
        this.binding = binding;
        this.callback = callback;
        bindListeners();
    }


    /**
     * Zero means no position has been recorded yet.
     */
    public float savedY;

    public void setPanelY(int screen_width) {
        // Places the content view so its bottom edge sits at the given value.
        final float targetY = screen_width - binding.urlContent.getHeight();
        binding.urlContent.setY(targetY);
    }

    public void hideTip() {
        binding.container.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        InputUtls.hideKeyboard(binding.urlInput);
    }

    public void bindListeners() {
        binding.closeButton.setOnClickListener(v -> callback.cancel());
        binding.convertButton.setOnClickListener(v -> submit());
        binding.urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // no-op
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Because show clears the input, this also disables the convert button each time
                // the panel opens.
                binding.convertButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // no-op
            }
        });
    }

    public boolean isPanelVisible() {
        return this.binding.container.getVisibility() == View.VISIBLE;
    }

    public final void submit() {
        final String text = this.binding.urlInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        InputUtls.hideKeyboard(this.binding.urlInput);
        this.hideTip();
        callback.onSubmit(text);
    }

    /**
     * Returns the content view to the Y recorded by show, undoing setPanelY.
     */
    public void restoreY() {
        this.binding.urlContent.setY(savedY);
    }

    public void show() {
        this.binding.urlInput.setText("");
        this.binding.container.setVisibility(View.VISIBLE);
        if (savedY == 0) {
            // Posted so the Y is read after layout, when the view has its real position.
            binding.container.post(() ->
                    savedY = binding.urlContent.getY()
            );
        } else
            binding.urlContent.setY(savedY);
    }

    public interface Callback {

        void cancel();

        void onSubmit(String url);

    }
}
