/*
 * A subtitle template fragment whose category type comes from its arguments. A chosen template is
 * parsed and applied to the caption word supplied by the Callback, the caption is redrawn at the
 * current playback time, and the result is published to a view model shared through the parent
 * fragment. The none button clears the selection and restores the default style. Scene updates
 * from the view model move the pager to the matching page.
 */
package com.pelvovik.fragment.subtitle.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.SubtitleBubbleFragment;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.handler.WordListUnifiedHelper2;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.utils.net.SubUtils;

/**
 * 字幕模板fragment
 */
public class SubtitleTextTemplateFragment extends AbstractTextTemplateFragment {

    public ImageView noneButton;
    public SubtitleTextFragmentViewModel viewModel;
    public Callback callback;

    public static SubtitleTextTemplateFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        SubtitleTextTemplateFragment fragment = new SubtitleTextTemplateFragment();
        // Stored under the key the base reads in onAttach.
        bundle.putString("_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_text_template_layout;
    }

    @Override
    public void onTemplateSelected(WordTemplateInfo info) {
        if (info == null) {
            return;
        }
        // The none button is enabled as soon as a template is chosen, even if no current word
        // follows.
        noneButton.setEnabled(true);
        videoHandlerListener.onVideoPause();
        WordBaseExt word = callback.getCurrent();
        if (word == null) return;
        callback.onSelectionCleared();
        View container = videoHandlerListener.getContainer();
        // The container's width over its height; for example, 1080 by 1920 gives 0.5625.
        float scale = (float) container.getWidth() * 1.0f / container.getHeight();
        // The caption receiver is dropped before the template rewrites the word.
        dragHandler.unregisterCaptionReceiver();
        SubTemplateInfo templateInfo = SubTemplateManager.getInstance().parsingConfig(info.getTemplateLocalPath());
        WordListUnifiedHelper2.applyTextTemplate(word, templateInfo, scale, info.getUrl(), info.getIcon(), info.getTemplateCategory(), info.getTemplateResourceId(), info.getTemplateLocalPath());
        // Clears the snapshot, then posts the new category and resource id; the scene observer in
        // onViewCreated reacts to it by reselecting the page.
        viewModel.getSnapshotLiveData().postValue(new BubbleBean(null, null));
        viewModel.getSceneLiveData().postValue(new BubbleBean(info.getTemplateCategory(), info.getTemplateResourceId()));
        // The drag view is timed to the word's length, end minus start.
        dragHandler.dragView.delayVisible(word.getEnd() - word.getStart());
        int time = videoHandlerListener.getCurrentPosition();
        // An auto-sized caption refreshes itself; otherwise it switches to a fresh receiver. Both
        // are then placed at the current playback time.
        if (word.getCaption().isAutoSize()) {
            word.refresh(false);
            dragHandler.onGetPosition(time);
        } else {
            word.getCaption().cutoverCaption(dragHandler.createCaptionReceiver(), true);
            dragHandler.onGetPosition(time);
        }
        // The installed listener ignores keyboard and delete events while a word is current.
        installEmptyKeyListener();
        callback.onTemplateApplied(templateInfo);
    }

    public final void installEmptyKeyListener() {
        // Installed only when a current word exists and a drag handler is set.
        if (callback.getCurrent() != null) {
            if (dragHandler != null) {
                dragHandler.setKeyListener(new EditDragHandler.OnKeyboardListener() {
                    @Override
                    public void onKeyboardVisible(boolean show) {
                    }

                    @Override
                    public void onDelete() {
                    }
                });
            }
        }
    }

    private void clearSelection() {
        if (pageAdapter != null) {
            pageAdapter.clearTexts();
        }
        videoHandlerListener.onVideoPause();
        noneButton.setEnabled(false);
        // The default style is applied through applyStyle, which Callback gets from
        // BubbleCallback.
        StyleInfo styleInfo = SubUtils.getInstance().getDefaultStyle();
        if (callback != null) {
            callback.onSelectionCleared();
            // currentIndex resets to the first page only when the style was applied.
            if (callback.applyStyle("76362999", styleInfo)) {
                currentIndex = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getSceneLiveData().observe(getViewLifecycleOwner(), s -> {
            // Only a null scene is ignored; the category may be null and is still passed to the
            // lookup.
            if (s != null) {
                selectedId = s.getCategory();
                if (pageAdapter != null) {
                    selectPage(pageAdapter.findIndexOfText(s.getCategory(), s.getResourceId()));
                }
            }
        });
        findView(R.id.cancel).setVisibility(View.GONE);
        noneButton = (ImageView) findView(R.id.sort_none);
        noneButton.setOnClickListener(v -> {
            clearSelection();
        });
        // The none button is made visible only for the caption_template type.
        if ("caption_template".equals(type)) {
            noneButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Extends BubbleCallback, from which applyStyle comes; getCurrent supplies the word that
     * templates are applied to.
     */
    public interface Callback extends SubtitleBubbleFragment.BubbleCallback {

        void onTemplateApplied(SubTemplateInfo templateInfo);

        void onSelectionCleared();

        WordBaseExt getCurrent();
    }
}
