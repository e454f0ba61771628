/*
 * Edit panel for the media currently selected in a splice. onAttach casts the host context to both
 * EditCallback and ISpliceHandler, so the host must implement both. The callback supplies the
 * current MediaObject and receives confirm, media-changed and adjust events, while the handler
 * receives replace, rotate and flip requests. updateUi chooses the title and button visibility
 * from the media type, and updateButtons refreshes the original-voice and repeat icons from the
 * media's state. binding exists only from onCreateView until onDestroyView.
 */
package com.pelvovik.demo.splice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.databinding.VemultitrackFragmentSpliceEditBinding;
import com.pelvovik.demo.splice.ISpliceHandler;
import com.pelvovik.fragment.edit.BaseFragment;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * 编辑片段
 */
public class EditFragment extends BaseFragment {

    public EditCallback callback;
    public ISpliceHandler spliceHandler;
    /**
     * Null before onCreateView and after onDestroyView, so code that uses it outside that window
     * has to check it first.
     */
    public VemultitrackFragmentSpliceEditBinding binding;

    public static EditFragment newInstance() {

        Bundle args = new Bundle();
        EditFragment fragment = new EditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface EditCallback {

        /**
         * 确认
         */
        void onConfirm();

        /**
         * 获取选中Media
         */
        MediaObject getCurrent();

        /**
         * 媒体发生改变
         */
        void onMediaChanged();

        /**
         * 动态图调节
         */
        void onAdjustMotion();
    }

    public void updateUi() {
        final EditCallback callback = this.callback;
        // Returns quietly before attach, after the view is destroyed, or when nothing is selected.
        if (callback == null || binding == null) return;

        MediaObject mediaObject = callback.getCurrent();
        if (mediaObject == null) return;
        boolean isVideo = this.callback.getCurrent().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        boolean isGif = this.callback.getCurrent().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        boolean isMotionImg = this.callback.getCurrent().isMotionImage();
        binding.tvTitle.setText(isVideo ? R.string.vemultitrack_splice_edit_video : R.string.vemultitrack_splice_edit_pic);
        // Video shows both the trim and original-voice buttons; other media shows trim only for
        // motion images and always hides original voice.
        if (isVideo) {
            binding.btnTrim.setVisibility(View.VISIBLE);
            binding.btnOriginalVoice.setVisibility(View.VISIBLE);
        } else {
            binding.btnTrim.setVisibility(isMotionImg ? View.VISIBLE : View.GONE);
            binding.btnOriginalVoice.setVisibility(View.GONE);
        }
        updateButtons(mediaObject);

    }

    /**
     * Needs a live binding and a non-null media, and reads each button's enabled state: a disabled
     * button always gets its fixed icon, whatever the media's state.
     */
    public final void updateButtons(MediaObject current) {
        if (binding.btnOriginalVoice.isEnabled()) {
            // A mix factor of exactly 0 selects the closed icon, and any other value selects the
            // normal one.
            binding.btnOriginalVoice.setCompoundDrawablesWithIntrinsicBounds(0, current.getMixFactor() == 0 ? R.drawable.vemultitrack_splice_original_voice_close : R.drawable.vemultitrack_splice_original_voice_n, 0, 0);
        } else {
            binding.btnOriginalVoice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vemultitrack_splice_original_voice_close, 0, 0);
        }

        if (binding.btnRepeat.isEnabled()) {
            binding.btnRepeat.setCompoundDrawablesWithIntrinsicBounds(0, current.isEnableRepeat() ? R.drawable.vemultitrack_splice_repeat_n : R.drawable.vemultitrack_splice_repeat_p, 0, 0);
        } else {
            binding.btnRepeat.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vemultitrack_splice_repeat_n, 0, 0);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.callback = (EditCallback) context;
        this.spliceHandler = (ISpliceHandler) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemultitrackFragmentSpliceEditBinding.inflate(inflater, container, false);
        // Called right after inflating so the panel opens in the correct state; onAttach has
        // already set the callback.
        updateUi();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnSure.setOnClickListener(v -> {
            callback.onConfirm();
        });
        binding.btnTrim.setOnClickListener(v -> callback.onAdjustMotion());
        binding.btnOriginalVoice.setOnClickListener(v -> {
            MediaObject current = callback.getCurrent();
            if (current != null) {
                // Toggles between 0 and 100: any non-zero value, e.g. 40, becomes 0, and 0 becomes
                // 100.
                current.setMixFactor(current.getMixFactor() == 0 ? 100 : 0);
                updateButtons(current);
            }
            // onMediaChanged is sent even when no media is selected.
            callback.onMediaChanged();
        });
        binding.btnRepeat.setOnClickListener(v -> {
            MediaObject current = callback.getCurrent();
            if (current != null) {
                current.enableRepeat(!current.isEnableRepeat());
                updateButtons(current);
            }
            callback.onMediaChanged();
        });
        // The replace, rotate and flip buttons only forward to the handler, which applies the
        // change itself.
        binding.replace.setOnClickListener(v -> spliceHandler.replaceMedia());
        binding.rotate.setOnClickListener(v -> spliceHandler.rotate());
        binding.lr.setOnClickListener(v -> spliceHandler.flipHorizontal());
        binding.tb.setOnClickListener(v -> spliceHandler.flipVertical());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
        toString();
    }

}
