/*
 * A picker for text-animation templates, built on the shared text-template base fragment. In
 * onCreateView it gets the view model scoped to the parent fragment and sets resType before the
 * base builds the view. onViewCreated then watches that view model's scene data to keep the
 * selected page in line with the current subtitle. The sort_none button clears the selection
 * through clearSelection. The Callback hands chosen templates and resets back to the host.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.fragment.subtitle.template.PagAbstractTextTemplateFragment;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.model.WordTemplateInfo;

/**
 * pag动画
 */
public class SubtitleAnimFragmentPag extends PagAbstractTextTemplateFragment {
    public Callback callback;
    public SubtitleTextFragmentViewModel viewModel;
    public ImageView sortNoneView;

    public static SubtitleAnimFragmentPag newInstance() {
        Bundle args = new Bundle();
        SubtitleAnimFragmentPag fragment = new SubtitleAnimFragmentPag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Undoes the current choice in four steps: it clears the adapter's texts, pauses the video,
     * disables the clear button so it cannot be pressed again, and tells the callback to reset.
     */
    private void clearSelection() {
        EditDataPageAdapter pageAdapter = this.pageAdapter;
        if (pageAdapter != null) {
            pageAdapter.clearTexts();
        }
        videoHandlerListener.onVideoPause();
        sortNoneView.setEnabled(false);
        if (callback != null) {
            callback.onReset();
        }
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void onTemplateSelected(WordTemplateInfo templateInfo) {
        // A null template is ignored. Otherwise callback is used without a null check, so
        // setCallback must have run before any template can be selected.
        if (templateInfo == null) return;
        callback.onTemplateChosen(templateInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_text_template_layout;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view model is scoped to requireParentFragment(), this fragment shares state
        // with its parent and sibling fragments, and it throws if not hosted inside a parent
        // fragment.
        viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        // Assigned before super.onCreateView runs, so the value is already set while the base
        // class creates its view.
        resType = "text_anim_pag";
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed. selectedId is updated even while pageAdapter is still null, and the page is
        // selected only once the adapter exists.
        viewModel.getSceneLiveData().observe(getViewLifecycleOwner(), bubbleBean -> {
            if (bubbleBean != null && bubbleBean.getCategory() != null) {
                selectedId = bubbleBean.getCategory();
                if (pageAdapter != null)
                    selectPage(pageAdapter.findIndexOfText(bubbleBean.getCategory(), bubbleBean.getResourceId()));
            }
        });
        findView(R.id.cancel).setVisibility(View.GONE);
        sortNoneView = (ImageView) findView(R.id.sort_none);
        // The clear button starts hidden, and clearSelection later disables it.
        sortNoneView.setVisibility(View.GONE);
        sortNoneView.setOnClickListener(v -> clearSelection());
    }

    public interface Callback {

        void onTemplateChosen(WordTemplateInfo templateInfo);

        void onReset();
    }

}
