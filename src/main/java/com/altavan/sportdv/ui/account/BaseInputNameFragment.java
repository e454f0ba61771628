/*
 * Base screen for entering a last name and a first name. It binds views from the layout and keeps
 * the confirm button enabled only while both trimmed fields have text, and it shows each clear
 * icon only while its field is focused and non-empty. On confirm it checks both names again, runs
 * them through AppValidationMgr, and passes the trimmed pair to the subclass's submitName only if
 * no check stops it. initView must bind the views before it attaches listeners, because every
 * listener reads those fields.
 */
package com.altavan.sportdv.ui.account;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.blankj.utilcode.util.BarUtils;
import com.altavan.commlib.AppValidationMgr;
import com.altavan.commlib.base.BaseFragment;
import com.altavan.sportdv.R;
import com.altavan.sportdv.listener.MyTextWatcher;

public abstract class BaseInputNameFragment extends BaseFragment {

    public ImageView backButton;
    public Guideline leftGuideline;
    public Guideline rightGuideline;
    public TextView titleView;
    public TextView lastNameLabel;
    public EditText lastNameInput;
    public TextView firstNameLabel;
    public EditText firstNameInput;
    public Button confirmButton;
    public ImageView clearLastNameButton;
    public ImageView clearFirstNameButton;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_nickname;
    }

    @Override
    public void initView() {
        // Light-mode status bar means dark icons; bindViews has to come before the listener setup
        // below.
        BarUtils.setStatusBarLightMode(requireActivity(), true);
        bindViews(requireView());
        bindClickListeners();

        lastNameInput.setOnFocusChangeListener((v, hasFocus) ->
                onLastNameFocusChange(v, hasFocus));
        // Fires after every edit, including the programmatic clear, so clearing a field hides its
        // icon and disables confirm.
        lastNameInput.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (lastNameInput.hasFocus() && lastNameInput.length() > 0) {
                    clearLastNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearLastNameButton.setVisibility(View.GONE);
                }
                updateConfirmButton();
            }
        });

        firstNameInput.setOnFocusChangeListener((v, hasFocus) ->
                onFirstNameFocusChange(v, hasFocus));
        firstNameInput.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (firstNameInput.hasFocus() && firstNameInput.length() > 0) {
                    clearFirstNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearFirstNameButton.setVisibility(View.GONE);
                }
                updateConfirmButton();
            }
        });

        // Both fields start empty, so confirm stays disabled until the watchers see two non-blank
        // names.
        confirmButton.setEnabled(false);
    }


    /**
     * Returns null when the fragment is detached; a host of any other activity type throws
     * ClassCastException.
     */
    public LoginHostActivity getLoginHostActivity() {
        return (LoginHostActivity) getActivity();
    }

    /**
     * Trimming makes whitespace-only input count as empty: a first name of three spaces and a last
     * name of Li leaves the button disabled.
     */
    public final void updateConfirmButton() {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }


    /**
     * The empty check gives name_not_null first; only then can a format check on either name stop
     * with name_format_error.
     */
    public final void onConfirmClick(View view) {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            showToast(getString(R.string.name_not_null));
            return;
        }

        // A true result for either name stops submission, so both names have to pass before
        // submitName is called.
        if (AppValidationMgr.isValidName(firstName) || AppValidationMgr.isValidName(lastName)) {
            showToast(getString(R.string.name_format_error));
            return;
        }

        submitName(firstName, lastName);
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        clearFirstNameButton.setOnClickListener(v -> onClearFirstNameClick(v));
        clearLastNameButton.setOnClickListener(v -> onClearLastNameClick(v));
    }

    public final void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btn_back);
        leftGuideline = rootView.findViewById(R.id.guideline_left);
        rightGuideline = rootView.findViewById(R.id.guideline_right);
        titleView = rootView.findViewById(R.id.tv_title);
        lastNameLabel = rootView.findViewById(R.id.tv_last_name);
        lastNameInput = rootView.findViewById(R.id.et_last_name);
        firstNameLabel = rootView.findViewById(R.id.tv_first_name);
        firstNameInput = rootView.findViewById(R.id.et_first_name);
        confirmButton = rootView.findViewById(R.id.btn_login);
        clearLastNameButton = rootView.findViewById(R.id.iv_clear_last_name);
        clearFirstNameButton = rootView.findViewById(R.id.iv_clear_first_name);
    }

    /**
     * Pops the fragment back stack instead of finishing the activity, so the host's previous step
     * shows again.
     */
    public final void onBackClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Receives trimmed, non-empty names in first, last order, although the fields are laid out
     * last name first.
     */
    public abstract void submitName(String firstName, String lastName);


    /**
     * setText("") fires the text watcher, which hides this icon and disables confirm.
     */
    public final void onClearFirstNameClick(View v) {
        firstNameInput.setText("");
    }

    public final void onClearLastNameClick(View v) {
        lastNameInput.setText("");
    }

    /**
     * Applies the same focus-and-non-empty rule as the text watcher, so the icon also updates when
     * focus moves without any edit.
     */
    public final void onLastNameFocusChange(View v, boolean hasFocus) {
        if (clearLastNameButton != null)
            clearLastNameButton.setVisibility(hasFocus
                    && lastNameInput.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void onFirstNameFocusChange(View v, boolean hasFocus) {
        if (clearFirstNameButton != null)
            clearFirstNameButton.setVisibility(hasFocus
                    && firstNameInput.length() > 0 ? View.VISIBLE : View.GONE);
    }

}
