/*
 * A concrete fragment on the fixed-type base: it uses the shared template layout, passes chosen
 * templates to its Callback, and follows a scene LiveData in a view model scoped to the parent
 * fragment, turning each scene into a page jump.
 */
package com.pelvovik.fragment.subtitle.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.model.WordTemplateInfo;

/**
 * 字幕模板fragment
 */
public class PagTextTemplateFragment extends PagAbstractTextTemplateFragment {

    public ImageView noneButton;
    public SubtitleTextFragmentViewModel viewModel;
    public Callback callback;

    public static PagTextTemplateFragment newInstance() {
        // An empty bundle is still set, so the fragment always has arguments.
        Bundle bundle = new Bundle();
        PagTextTemplateFragment fragment = new PagTextTemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_text_template_layout;
    }

    @Override
    public void onTemplateSelected(WordTemplateInfo info) {
        // Null templates are ignored; callback must be set before any tap, since it is used
        // without a null check.
        if (info == null) {
            return;
        }
        callback.onTemplateChosen(info);
    }

    @Override
    public void refreshPage() {
    }

    /**
     * Clears texts in the pages, pauses video, disables the none button, then notifies the
     * callback if one is set.
     */
    private void clearSelection() {
        if (pageAdapter != null) {
            pageAdapter.clearTexts();
        }
        videoHandlerListener.onVideoPause();
        noneButton.setEnabled(false);
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping to the parent fragment lets sibling fragments share one view model; it is
        // fetched before the base builds the views.
        viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getSceneLiveData().observe(getViewLifecycleOwner(), s -> {
            // Scenes without a category are ignored; selectedId updates at once, but the page jump
            // needs the page adapter to exist.
            if (s != null && s.getCategory() != null) {
                selectedId = s.getCategory();
                if (pageAdapter != null) {
                    selectPage(pageAdapter.findIndexOfText(s.getCategory(), s.getResourceId()));
                }
            }
        });
        findView(R.id.cancel).setVisibility(View.GONE);
        noneButton = (ImageView) findView(R.id.sort_none);
        // Hidden from the start, so clearSelection is reached only if something makes the button
        // visible.
        noneButton.setVisibility(View.GONE);
        noneButton.setOnClickListener(v -> {
            clearSelection();
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

        void onSelectionCleared();

        void onTemplateChosen(WordTemplateInfo info);
    }
}
