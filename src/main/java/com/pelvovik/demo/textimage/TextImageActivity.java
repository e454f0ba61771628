/*
 * Turns typed or fetched article text into a set of scenes and hands them to the main editor. The
 * user enters a title and a body, or pulls text from a URL. The URL can come from the "link"
 * extra, the clipboard or the URL panel; UrlTextFragmentViewModel fetches it and writes the result
 * back into the two inputs. Convert runs TextImageActivityViewModel.prepare on a background thread
 * with the currently selected TTS voice, and progress, failure and the final item list come back
 * through LiveData watched in observeViewModels. The item list becomes an editor intent launched
 * through resultLauncher, while a soft-keyboard listener resizes the input and moves the bottom
 * panel, and onBackPressed closes the anchor list and URL panel before leaving.
 */
package com.pelvovik.demo.textimage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.MainEditIntentHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.VemultitrackTextImageLayoutBinding;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.listener.IAnchor;
import com.pelvovik.demo.textToSpeech.listener.SoftKeyBoardListener;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.ClearAlertDialog;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.glide.GlideUtils;
import com.pelvovik.whisper.ResultText;
import com.alvaza.models.Scene;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class TextImageActivity extends BaseActivity implements IAnchor {

    /**
     * topPanelY is the y of contentLayout and bottomPanelY the resting y of emptyLayout, both
     * captured once after the first layout pass in onCreate; the keyboard listener uses them to
     * move the panel and put it back.
     */
    public float topPanelY;
    public float bottomPanelY;
    public UrlHelper urlHelper;
    /**
     * Each keyboard handler returns early when this flag already matches, so the layout changes
     * run once per show or hide transition even if callbacks repeat.
     */
    public boolean keyboardVisible = false;
    /**
     * Holds whichever of titleInput or messageInput last gained focus; hideKeyboard closes the
     * keyboard through it and does nothing while it is still null.
     */
    public EditText focusedEditText;
    public VemultitrackTextImageLayoutBinding binding;
    /**
     * Launches the editor intent; its callback copies an OK result and its data to this activity's
     * result, and finishes in every case.
     */
    public ActivityResultLauncher resultLauncher;
    public TextImageActivityViewModel viewModel;
    public UrlTextFragmentViewModel urlTextViewModel;
    public TTSViewModel ttsViewModel;
    public AnchorListFragment anchorListFragment;
    public SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyboardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void onKeyBoardHidden() {
            if (!keyboardVisible)
                return;

            // keyboard hidden
            keyboardVisible = false;
            // While the URL panel is open only the panel's own position is restored, and the main
            // input keeps its current size.
            if (urlHelper.isPanelVisible()) {
                urlHelper.restoreY();
                return;
            }

            binding.confirmText.setVisibility(View.GONE);
            // Puts the panel back at the y recorded after layout and lets the input fill its
            // parent again.
            binding.emptyLayout.setY(bottomPanelY);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.messageInput.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            binding.messageInput.setLayoutParams(params);
        }

        @Override
        public void onKeyBoardShown(int keyboardHeight) {
            if (keyboardVisible)
                return;

            keyboardVisible = true;
            if (urlHelper.isPanelVisible()) {
                urlHelper.setPanelY(keyboardHeight);
                return;
            }

            binding.confirmText.setVisibility(View.VISIBLE);

            // Example: keyboardHeight 1200, topPanelY 100, 51dp as 153 px at density 3 and a panel
            // 150 px high give 1200 - 100 - 153 - 150 = 797, used both as the panel's y and as the
            // input's height.
            float mHeight = keyboardHeight - topPanelY - CoreUtils.dpToPixel(51) - binding.emptyLayout.getHeight();

            binding.emptyLayout.setY(mHeight);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.messageInput.getLayoutParams();
            params.height = (int) mHeight;

            binding.messageInput.setLayoutParams(params);
        }
    };

    public LoadingDialog loadingDialog;

    private void initListeners() {
        binding.closeButton.setOnClickListener(v -> onBackPressed());
        binding.messageInput.addTextChangedListener(textWatcher);
        // aiGroup posts 0 and customImage posts 1 to the progress status; the observer selects the
        // matching image from that value.
        binding.aiGroup.setOnClickListener(v -> {
            viewModel.getProgressStatusData().postValue(0);
        });
        binding.customImage.setOnClickListener(v -> {
            viewModel.getProgressStatusData().postValue(1);
        });

        // Stays disabled until the text watcher sees at least one character.
        binding.convertButton.setEnabled(false);
        binding.convertButton.setOnClickListener(v -> queryTextAudio());

        binding.anchorGroup.setOnClickListener(v -> showAnchorList());

        // The counter starts at 0 and afterTextChanged keeps it in step with the input length.
        binding.progressText.setText(getString(R.string.vemultitrack_text_image_text_num, 0));

    }

    /**
     * Rejects blank trimmed text and a missing network, then runs prepare off the main thread; on
     * success it only opens the progress dialog, since the scenes arrive later through
     * getTextResultData.
     */
    private void queryTextAudio() {
        String text = binding.messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast(R.string.vemultitrack_text_image_text_null);
            return;
        }

        // A return of 0 from checkNetworkInfo is handled as no connection.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToast(com.dalrivio.music.R.string.vemusic_please_check_network);
            return;
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // Carries prepare's result from onBackground to onEnd.
            public boolean success;

            @Override
            public void onBackground() {
                // Passes the current voice LiveData value as is, which is null when no voice has
                // been set.
                success = viewModel.prepare(TextImageActivity.this, text, ttsViewModel.getVoices().getValue());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (success) {
                    // The dialog is built cancelable, so its cancel action dismisses it and calls
                    // viewModel.cancel.
                    showLoadingDialog(getString(R.string.vemultitrack_text_image_process_ing, "0%"), true);
                } else
                    showToast(R.string.vemultitrack_text_image_query_error);
            }
        });
    }


    private void showAnchorList() {
        // The fragment is created with the configured URLs and reused until onSure or back removes
        // it and clears this field.
        if (anchorListFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            anchorListFragment = AnchorListFragment.newInstance(uiConfig.mResTypeUrl,
                    uiConfig.filterUrl);

        }

        binding.fragmentContainer.setVisibility(View.VISIBLE);
        replaceFragment(binding.fragmentContainer.getId(), anchorListFragment);
    }

    @Override
    public ItemVoice getVoice() {
        // The voice lives in ttsViewModel, so the anchor list and the convert step read the same
        // selection.
        return ttsViewModel.getVoices().getValue();
    }

    @Override
    public String getText() {
        String text = binding.messageInput.getText().toString().trim();
        // Blank input falls back to a preview string, so the anchor list always gets some text.
        if (TextUtils.isEmpty(text))
            text = getString(R.string.vemultitrack_text_image_preview);
        return text;
    }

    @Override
    public void setVoice(ItemVoice voice) {
        // postValue routes the change through the voices observer, which refreshes the anchor
        // title and image.
        ttsViewModel.getVoices().postValue(voice);
    }

    @Override
    public void onSure() {
        if (anchorListFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved;
            // clearing the field makes showAnchorList build a new fragment next time.
            getSupportFragmentManager().beginTransaction().remove(anchorListFragment).commitAllowingStateLoss();
            anchorListFragment = null;
        }
        binding.fragmentContainer.setVisibility(View.GONE);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the untrimmed text, so whitespace-only input enables convert, and
            // queryTextAudio then rejects it with a toast.
            int length = binding.messageInput.getText().toString().length();

            binding.convertButton.setEnabled(length > 0);
            binding.progressText.setText(getString(R.string.vemultitrack_text_image_text_num, length));

        }
    };

    @Override
    public void onBackPressed() {
        // 1. 优先处理锚点列表
        if (binding.fragmentContainer != null && binding.fragmentContainer.getVisibility() == View.VISIBLE) {
            // A non-zero return means the fragment handled back itself, so the list stays open.
            if (anchorListFragment != null && anchorListFragment.onBackPressed() != 0)
                return;

            if (anchorListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(anchorListFragment).commitAllowingStateLoss();
                anchorListFragment = null;
            }
            binding.fragmentContainer.setVisibility(View.GONE);
            return;
        }

        // 2. 处理 URL 面板
        if (urlHelper.isPanelVisible()) {
            // With the URL panel open, the first back press hides the keyboard if it is up,
            // otherwise it hides the panel tip.
            if (keyboardVisible) {
                urlHelper.hideKeyboard();
            } else urlHelper.hideTip();
            return;
        }

        // 3. 默认行为
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VemultitrackTextImageLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ViewModelProvider(this) scopes these view models to the activity, so they outlive
        // configuration changes.
        urlTextViewModel = new ViewModelProvider(this).get(UrlTextFragmentViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoiceList(this);
        // Registered during onCreate, as the activity result API requires before the activity is
        // started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, result.getData());
            }

            finish();
        });

        viewModel = new ViewModelProvider(this).get(TextImageActivityViewModel.class);


        // Both calls use viewModel and ttsViewModel, so they must run after those are obtained.
        initListeners();
        observeViewModels();

        binding.titleInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focusedEditText = (EditText) v;
            }
        });

        binding.messageInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focusedEditText = (EditText) v;
            }
        });

        binding.confirmText.setOnClickListener(v -> {
            hideKeyboard();
        });

        // post defers the read until after layout; before it runs both panel positions are 0.
        binding.emptyLayout.post(() -> {
            bottomPanelY = binding.emptyLayout.getY();
            topPanelY = binding.contentLayout.getY();
        });

        SoftKeyBoardListener.attach(this, keyboardListener);

        // init url helper
        urlHelper = new UrlHelper(binding.urlBinding, new UrlHelper.Callback() {
            @Override
            public void onSubmit(String url) {
                loadUrlWithConfirm(url);
            }

            @Override
            public void cancel() {
                onBackPressed();
            }
        });

        // A visible confirm text means the keyboard is up, so it is hidden first and the panel is
        // shown 100 ms later.
        binding.urlCopyText.setOnClickListener(v -> {
            if (binding.confirmText.getVisibility() == View.VISIBLE) {
                hideKeyboard();
                binding.urlCopyText.postDelayed(() -> urlHelper.show(), 100);
            } else {
                urlHelper.show();
            }
        });

        // Comes from start(); an http-prefixed link, checked case-insensitively so https matches
        // too, is offered at once, otherwise the clipboard is checked after 100 ms.
        String link = getIntent().getStringExtra("link");

        if (!TextUtils.isEmpty(link) && link.toLowerCase().startsWith("http"))
            showClipboardUrlDialog(link);
        else
            binding.titleInput.postDelayed(this::checkClipboard, 100);

    }

    public final void showClipboardUrlDialog(String link) {
        // show url dialog
        if (!TextUtils.isEmpty(link) && link.toLowerCase().startsWith("http")) {
            ClearAlertDialog dlg = ClearAlertDialog.showAlert(
                    this,
                    getString(R.string.vemultitrack_text_image_url_clipboard),
                    link,
                    getString(R.string.vemultitrack_text_image_url_clipboard_pos));
            // Accepting loads the link and clears the clipboard; the negative button clears it as
            // well.
            dlg.setPositiveButton((dialog, which) -> {
                loadUrl(link);
                clearClipboard();
            });
            dlg.setNegativeButton((dialog, which) -> clearClipboard());
        }
    }

    /**
     * A non-empty body brings up a confirmation dialog first, because a fetched article overwrites
     * both inputs; only the positive button loads.
     */
    public final void loadUrlWithConfirm(String url) {
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToast(com.dalrivio.music.R.string.vemusic_please_check_network);
            return;
        }

        String oldText = binding.messageInput.getText().toString();
        if (TextUtils.isEmpty(oldText)) {
            loadUrl(url);
            return;
        }

        ClearAlertDialog dialog = new ClearAlertDialog(this);
        dialog.show();
        dialog.setPositiveButton((dlg, which) -> loadUrl(url));
    }

    public final void loadUrl(String url) {
        // The dialog is dismissed when getArticleData delivers a non-null result.
        showLoadingDialog(getString(R.string.loading), true);
        urlTextViewModel.fetchArticle(url);
    }

    public final void checkClipboard() {
        // check clipboard
        ClipboardManager mgr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Returns quietly when there is no clip, no item or no text in the first item.
        if (!mgr.hasPrimaryClip())
            return;

        ClipData clip = mgr.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0)
            return;

        CharSequence txt = clip.getItemAt(0).getText();
        if (txt == null)
            return;

        String link = txt.toString();
        showClipboardUrlDialog(link);
    }

    public final void clearClipboard() {
        // reset the primary clip and clear its text
        ClipboardManager mgr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mgr != null) {
            try {
                // Re-setting the primary clip and then setting null text is wrapped in a catch, so
                // any clipboard exception is only printed.
                mgr.setPrimaryClip(mgr.getPrimaryClip());
                mgr.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    public final void observeViewModels() {
        // Any non-null status value is treated as a failure: the progress dialog closes and an
        // export-failed toast appears.
        viewModel.getStatusData().observe(this, s -> {
            if (s != null) {
                dismissLoadingDialog();
                showToast(R.string.export_failed);
            }
        });

        viewModel.getTextResultData().observe(this, itemBeans -> {
            // Null or empty lists are ignored, so no editor launch happens for them.
            if (itemBeans == null || itemBeans.isEmpty()) {
                return;
            }

            dismissLoadingDialog();
            ArrayList<Scene> scenes = new ArrayList<>();
            ArrayList<ResultText> texts = new ArrayList<>();
            // Only items that have sound info are added, so this list can be shorter than scenes
            // and texts.
            ArrayList soundInfoList = new ArrayList<>();
            for (ItemBean itemBean : (List<ItemBean>) itemBeans) {
                scenes.add(itemBean.getScene());
                texts.add(itemBean.getResultText());
                if (itemBean.getSoundInfo() != null) {
                    soundInfoList.add(itemBean.getSoundInfo());
                }
            }
            // 跳转主工程
            Intent intent = MainEditIntentHelper.createTextEditIntent(this,
                    binding.titleInput.getText().toString().trim(),
                    scenes, texts, soundInfoList);

            resultLauncher.launch(intent);
        });

        ttsViewModel.getVoices().observe(this, voices -> {
            if (voices != null) {
                binding.anchorText.setText(voices.getTitle());
                int corner = CoreUtils.dpToPixel(4);
                String cover = voices.getCover();
                if (!TextUtils.isEmpty(cover)) {
                    GlideUtils.loadRoundedImage(Glide.with(this), binding.anchorImage, cover, corner);
                } else {
                    GlideUtils.loadRoundedResource(Glide.with(this), binding.anchorImage,
                            R.drawable.vemultitrack_ic_tts_gender_nan, corner);
                }
            }
        });

        viewModel.getProgressStatusData().observe(this, s -> {
            // A value of 1 selects the custom image; every other value selects the AI image.
            if (s == 1) {
                binding.aiImage.setSelected(false);
                binding.customImage.setSelected(true);
            } else {
                binding.aiImage.setSelected(true);
                binding.customImage.setSelected(false);
            }
        });

        viewModel.getProgressLiveData().observe(this, progress -> {
            if (progress != null) {
                // 更新进度
                if (loadingDialog != null) {
                    // Progress is scaled by 100 and truncated, e.g. 0.456 becomes 45 and is shown
                    // as "45%"; nothing updates while no dialog exists.
                    int p = (int) (progress * 100);
                    loadingDialog.setProgress(getString(R.string.vemultitrack_text_image_process_ing, p + "%"));
                }
            }
        });

        urlTextViewModel.getArticleData().observe(this, arr -> {
            if (arr == null)
                return;

            // cancel loading
            dismissLoadingDialog();

            // arr[0] is the title and arr[1] the body; an empty title counts as a failed fetch and
            // shows an alert.
            if (TextUtils.isEmpty(arr[0])) {
                // failed
                SysAlertDialog.showAlertDialog(this, null,
                        getString(R.string.vemultitrack_text_image_url_failed_tip), null, null,
                        getString(R.string.vemultitrack_text_image_url_failed_tip_ok),
                        (dialog, which) -> {
                        });
                return;
            }

            binding.titleInput.setText(arr[0]);
            binding.messageInput.setText(arr[1]);
        });
    }

    /**
     * 显示处理中对话框的辅助方法
     */

    public final void showLoadingDialog(String text, boolean canCancel) {
        // The dialog is built once and reused, so canCancel only takes effect when it is first
        // created; back and outside touches never close it, and the listener is the only way to
        // cancel.
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);

            if (canCancel) {
                builder.setListener(() -> {
                    loadingDialog.dismiss();
                    loadingDialog = null;

                    viewModel.cancel();
                });

            }
            loadingDialog = builder.create();
        }

        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setProgress(text);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next showLoadingDialog
        // builds a fresh one.
        loadingDialog = null;
    }

    /**
     * The context is cast to Activity, so it must be one; the link is read back in onCreate.
     */
    public static void start(Context context, String link, int requestCode) {
        Intent intent = new Intent(context, TextImageActivity.class);
        intent.putExtra("link", link);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏软键盘
     */
    public final void hideKeyboard() {
        // Uses the last focused input, so nothing happens if neither input has been focused yet.
        if (focusedEditText != null) {
            InputUtls.hideKeyboard(focusedEditText);
        }
    }
}
