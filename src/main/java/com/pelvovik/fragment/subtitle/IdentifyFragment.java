/*
 * Shows the speech recognition options panel. The user picks a source type, whether to clear the
 * existing text and, for some recognition engines, a language, then confirms or cancels through
 * OnClickListener. Languages come from IdentifyFragmentViewModel and are observed into currentApi,
 * which the language popup reads and updates through MoreCallback. The popup is inflated from a
 * ViewStub on its first opening and shown again after that, and back closes it before the base
 * handling runs. The two option flags must be set before onViewCreated, the only place they are
 * applied.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.VemultitrackFragmentIdentifyBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.language.MoreCallback;
import com.pelvovik.fragment.subtitle.tts.language.MoreLanguageHelper;
import com.pelvovik.model.ISortApi;
import com.pelvovik.vm.IdentifyFragmentViewModel;
import com.dalrivio.api.manager.ChangeLanguageHelper;

/**
 * description：语音识别
 */
public class IdentifyFragment extends BaseFragment {

    public VemultitrackFragmentIdentifyBinding binding;
    /**
     * Enabled state for the audio-only option, applied in onViewCreated.
     */
    public boolean firstOptionEnabled;
    /**
     * Enabled state for the recording-only option, applied in onViewCreated.
     */
    public boolean secondOptionEnabled = false;
    public IdentifyFragmentViewModel viewModel;
    /**
     * Selected language. It stays null while no non-empty list has arrived, and onConfirm then
     * receives a null language.
     */
    public ISortApi currentApi;
    public MoreLanguageHelper languageHelper;
    public ViewStub menuStub; // 用来“点一次再 inflate”
    public View menuView;// 视图
    /**
     * Popup container taken from the host in onAttach, and only when the host implements
     * IGlobalCallback.
     */
    public ViewGroup menuContainer;
    public OnClickListener listener;


    public static IdentifyFragment newInstance() {


        Bundle args = new Bundle();

        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed() {

        // While the popup is visible, back hides the keyboard, detaches the helper and hides the
        // popup, then returns -1 without calling the base.
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            if (languageHelper != null) {
                languageHelper.hideKeyboard();
            }
            languageHelper.hideKeyboard();
            //关闭弹窗卸载
            languageHelper.detach();
            menuStub.setVisibility(View.GONE);          // 关闭弹窗
            return -1;
        }
        return super.onBackPressed();
    }


    public final void showLanguageMenu() {
        // The first call takes the stub from the binding and inflates it. Later calls set the stub
        // visible, which a ViewStub passes on to the view it inflated.
        if (menuStub == null) {
            menuStub = binding.vStubMoreLayout;
            menuView = menuStub.inflate();
        } else {
            menuStub.setVisibility(View.VISIBLE);
        }
        // A new helper is built on every opening from the list currently held by the view model.
        languageHelper = new MoreLanguageHelper(rootView, viewModel.getLanguageList().getValue());

        // Choosing an item updates currentApi and the label, and cancel goes through onBackPressed
        // so the popup closes the same way as on back.
        languageHelper.show(rootView, menuContainer, new MoreCallback() {

            @Override
            public void onItemSelected(int position, ISortApi item) {
                currentApi = item;
                binding.tvMore.setText(item.getName());
            }

            @Override
            public void cancel() {
                onBackPressed();
            }

            @Override
            public ISortApi getCurrent() {
                return currentApi;
            }
        });

    }

    public void setFirstOptionEnabled(boolean firstOptionEnabled) {
        this.firstOptionEnabled = firstOptionEnabled;
    }


    public void setSecondOptionEnabled(boolean secondOptionEnabled) {
        this.secondOptionEnabled = secondOptionEnabled;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IGlobalCallback) {
            menuContainer = ((IGlobalCallback) context).getPopupContainer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = VemultitrackFragmentIdentifyBinding.inflate(inflater, container, false);
        viewModel = new ViewModelProvider(this).get(IdentifyFragmentViewModel.class);

        viewModel.getLanguageList().observe(getViewLifecycleOwner(), list -> {
            // On the first non-empty list a default is picked: index 1 when the app language is
            // English, otherwise index 0. For example, a list of two languages under English
            // selects the second, so that case needs at least two entries.
            if (list != null && !list.isEmpty()) {
                if (currentApi == null) {
                    currentApi = (ISortApi) list.get(ChangeLanguageHelper.isEn(requireContext()) ? 1 : 0);
                }
                binding.tvMore.setText(currentApi.getName());
            }
        });

        String asrName = SdkEntry.getSdkService().getUIConfig().getAsrModel();
        // Only these three engines load a language list and show the picker. For any other engine
        // the picker is hidden and no language is chosen from the view model.
        if (TextUtils.equals(asrName, "fast-whisper")
                || TextUtils.equals(asrName, "funasr")
                || TextUtils.equals(asrName, "asr_tencent")) {

            viewModel.loadLanguagesForEngine(requireContext(), SdkEntry.getSdkService().getUIConfig().getAsrModel());
            binding.tvMore.setVisibility(View.VISIBLE);
        } else {
            binding.tvMore.setVisibility(View.GONE);
        }
        rootView = binding.getRoot();
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stub is cleared with the views, so the next view inflates the popup again from its
        // own binding.
        binding = null;
        menuStub = null;
        menuView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The enable flags are read only here, so changing them later has no effect on a view that
        // already exists.
        binding.rbOnlyAudio.setEnabled(firstOptionEnabled);
        binding.rbOnlyRecording.setEnabled(secondOptionEnabled);
        binding.btnSure.setOnClickListener(v -> {
            if (listener != null) {
                // Maps the checked radio button to a type: video 1, audio 2, recording 3, and 0
                // when none is checked.
                int type = 0;
                if (binding.rbOnlyVideo.isChecked()) {
                    type = 1;
                } else if (binding.rbOnlyAudio.isChecked()) {
                    type = 2;
                } else if (binding.rbOnlyRecording.isChecked()) {
                    type = 3;
                }
                listener.onConfirm(type, binding.swClear.isChecked(), currentApi != null ? currentApi.getId() : null);
            }
        });

        binding.ivNext.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        binding.tvMore.setOnClickListener(v -> {
            showLanguageMenu();
        });
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onConfirm(int selectedType, boolean didRemoveOriginalText, String language);

        void onCancel();
    }
}
