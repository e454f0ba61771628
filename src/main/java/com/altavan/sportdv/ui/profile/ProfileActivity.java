/*
 * Shows the signed-in user's profile and lets the user edit first name, last name, sex and
 * birthday here, while avatar and location edits open other screens. A subscription to the local
 * user-info store feeds bindUserInfo, which fills the text views, the sex dialog's selection and
 * the round avatar. Each edit changes the shared userInfo object in place and then passes it to
 * uploadUserInfo. On success the local store is updated and the views are rebound; on an error a
 * callback puts the old field value back. dateFormat is created in setListeners and both
 * parseBirthday and bindUserInfo depend on it, so it must be set before either runs.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommDialog;
import com.altavan.commlib.dialog.CommInputDialog;
import com.altavan.commlib.utils.AddressUtilKt;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.community.utils.StringExKt;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.widgets.DatePickerDialog;
import com.altavan.user.bean.UserInfo;
import com.altavan.user.db.UserInfoDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileActivity extends BaseActivity {
    public ConstraintLayout titleBar;
    public TextView titleView;
    public TextView modifyAvatarText;
    public ImageView avatarView;
    public TextView firstNameView;
    public TextView lastNameView;
    public TextView sexView;
    public TextView birthdayView;
    public TextView locationView;
    public CommDialog sexDialog;
    public TextView boyView;
    public TextView girlView;
    public CommInputDialog inputDialog;
    public DatePickerDialog datePickerDialog;
    /**
     * Uses the yyyy-MM-dd pattern both to read the stored birthday and to write a picked one, so
     * stored and displayed dates share one format.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Holds the last record emitted by the local store; edits change this same object before
     * upload, and the rollback callbacks restore its fields.
     */
    public UserInfo userInfo;
    public UserInfoDAO userInfoDao;
    private static final String TAG = "ProfileActivity";

    private void initViews() {
        modifyAvatarText = findViewById(R.id.tv_modify_avatar);
        avatarView = findViewById(R.id.iv_avatar);
        firstNameView = findViewById(R.id.tv_first_name_content);
        lastNameView = findViewById(R.id.tv_last_name_content);
        sexView = findViewById(R.id.tv_sex_content);
        birthdayView = findViewById(R.id.tv_birthday_content);
        titleView = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.cl_title_bar);
        locationView = findViewById(R.id.tv_location_content);

        modifyAvatarText.setOnClickListener(this::onViewClicked);
        avatarView.setOnClickListener(this::onViewClicked);
        findViewById(R.id.iv_left_button).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_first_name).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_last_name).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_sex).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_birthday).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_location).setOnClickListener(this::onViewClicked);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initView() {
        initViews();
        setImmersiveStatusBar();

        inputDialog = new CommInputDialog();

        // The sex chooser is built once from its own layout and reused; boyView and girlView sit
        // inside it so bindUserInfo can mark the current choice even while it is hidden.
        View sex = LayoutInflater.from(this).inflate(R.layout.dialog_modify_sex, null, false);
        sexDialog = new CommDialog(sex, Gravity.BOTTOM);
        boyView = sex.findViewById(R.id.tv_boy);
        girlView = sex.findViewById(R.id.tv_girl);
        sex.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
            }
        });
        boyView.setOnClickListener(sexOptionListener);
        girlView.setOnClickListener(sexOptionListener);

        datePickerDialog = new DatePickerDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListeners() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        titleView.setText(R.string.profile_page);
        userInfoDao = LocalDataBase.getInstance().getUserInfoDAO();
        // Every emission of the stored user record rebinds the screen; autoDispose ties the
        // subscription to this activity's lifecycle, and errors are only printed.
        userInfoDao.observeUserInfo().compose(RxUtils.composeIoScheduler()).as(RxUtils.autoDispose(this))
                .subscribe(userInfo -> onUserInfoLoaded(userInfo), e -> e.printStackTrace());
    }

    public final void onUserInfoLoaded(UserInfo userInfo) {
        this.userInfo = userInfo;
        LogUtil.logVerboseWithTag(TAG, userInfo.toString());
        bindUserInfo(this.userInfo);
    }

    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_left_button) {
            finish();
        } else if (viewId == R.id.tv_modify_avatar || viewId == R.id.iv_avatar) {
            AvatarActivity.launch(this);
        } else if (viewId == R.id.tv_first_name) {
            // Prefills the shared input dialog with the current first name; the confirm handler
            // decides whether the dialog closes.
            inputDialog.setTitle(getString(R.string.profile_first_name)).setInputText(userInfo.getFirstName())
                    .setCancelButton(getString(R.string.cancel), (dialog, v) -> {
                        dialog.dismiss();
                    }).setConfirmButton(getString(R.string.ok), (dialog, v) -> {
                        onFirstNameConfirmed(dialog, v);
                    }).show(getSupportFragmentManager(), "firstName");
        } else if (viewId == R.id.tv_last_name) {
            inputDialog.setTitle(getString(R.string.profile_last_name)).setInputText(userInfo.getLastName())
                    .setCancelButton(getString(R.string.cancel), (dialog, v) -> {
                        dialog.dismiss();
                    }).setConfirmButton(getString(R.string.ok),
                            (dialog, v) -> onLastNameConfirmed(dialog, v))
                    .show(getSupportFragmentManager(), "lastName");
        } else if (viewId == R.id.tv_sex) {
            sexDialog.show(getSupportFragmentManager(), "sex");
        } else if (viewId == R.id.tv_birthday) {
            // Starts the picker at the stored birthday, or at today when none is stored or it does
            // not parse.
            Date date = parseBirthday(userInfo.getBirthday());
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }

            // The picker takes a 1-based month while Calendar is 0-based: for 1990-03-15,
            // Calendar.MONTH is 2, so 3 is passed.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnDatePickerListener(new DatePickerDialog.OnDatePickerListener() {
                @Override
                public void onDateSet(int year, int month, int day) {
                    LogUtil.logVerboseWithTag(TAG, " result year " + year + " month " + month + " day  " + day);
                    Calendar calendar = Calendar.getInstance();
                    // Starts from the current time and overwrites only the date fields; the time
                    // of day is dropped by the pattern when formatted.
                    calendar.set(Calendar.YEAR, year);
                    // Converts back to 0-based: a picked month 3 becomes Calendar month 2, and
                    // formatting gives 1990-03-15.
                    calendar.set(Calendar.MONTH, month - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    String secondDate = dateFormat.format(calendar.getTime());
                    UserInfo info = userInfo;
                    // Keeps the old birthday so a rejected upload can restore it on the shared
                    // object.
                    String previous = info.getBirthday();
                    info.setBirthday(secondDate);
                    uploadUserInfo(info, () -> info.setBirthday(previous));
                    datePickerDialog.dismiss();
                }
            });
            datePickerDialog.show(getSupportFragmentManager(), "datapicker");
        } else if (viewId == R.id.tv_location) {
            LocationCountryActivity.start(this);
        }
    }

    /**
     * Empty input returns before dismiss, so the dialog stays open and nothing is uploaded;
     * otherwise the name is set, uploaded with a rollback to the old name, and the dialog closes.
     */
    public final void onFirstNameConfirmed(DialogFragment dialog, View v) {
        String input = inputDialog.getInputString();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        UserInfo info = userInfo;
        String previous = info.getFirstName();
        info.setFirstName(input);
        uploadUserInfo(info, () -> info.setFirstName(previous));
        dialog.dismiss();
    }

    public final void onLastNameConfirmed(DialogFragment dialog, View v) {
        String input = inputDialog.getInputString();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        UserInfo info = userInfo;
        String previous = info.getLastName();
        info.setLastName(input);
        uploadUserInfo(info, () -> info.setLastName(previous));
        dialog.dismiss();
    }

    /**
     * Returns null for null or empty text and for text the pattern cannot parse, so callers fall
     * back to today or to an empty field.
     */
    public Date parseBirthday(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        try {
            return dateFormat.parse(source);
        } catch (Exception e) {
            // not a normal format, ignore it
        }

        return null;
    }

    public final void bindUserInfo(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getFirstName())) {
            firstNameView.setText(userInfo.getFirstName());
        }

        if (!TextUtils.isEmpty(userInfo.getLastName())) {
            lastNameView.setText(userInfo.getLastName());
        }

        // 0 = not set, 1 = male, 2 = female
        Integer sex = userInfo.getSex();
        if (sex != null) {
            // Only codes 0, 1 and 2 change anything: 0 clears the text but leaves the dialog's
            // selection as it was, and any other value leaves both untouched.
            switch (sex) {
                case 0:
                    sexView.setText("");
                    break;
                case 2:
                    boyView.setSelected(false);
                    girlView.setSelected(true);
                    sexView.setText(R.string.profile_sex_girl);
                    break;
                case 1:
                    boyView.setSelected(true);
                    girlView.setSelected(false);
                    sexView.setText(R.string.profile_sex_man);
                    break;
            }
        }

        // Reformatting the parsed date means a birthday that does not parse is shown as empty
        // rather than as raw text.
        Date date = parseBirthday(userInfo.getBirthday());
        if (date != null) {
            birthdayView.setText(dateFormat.format(date));
        } else {
            birthdayView.setText("");
        }

        // Builds the displayed address from the location code and the first two segments of the
        // stored location string.
        String address = AddressUtilKt.formatAddress(userInfo.getLocationCode(),
                StringExKt.takeTwoSegments(userInfo.getLocation()), true);
        locationView.setText(address);

        // Shows the default round avatar until the image loads, and crops the result to a circle.
        Glide.with(this).load(userInfo.getAvatar()).placeholder(com.altavan.icon.R.drawable.default_round_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
    }

    public final void uploadUserInfo(UserInfo userInfo) {
        uploadUserInfo(userInfo, null);
    }

    /**
     * Sends the whole record to the server; onRejected, which may be null, is run only when the
     * request reports an error.
     */
    private void uploadUserInfo(UserInfo userInfo, Runnable onRejected) {
        HttpMethods.getInstance().getCnestApi().updateUserInfo(userInfo).compose(RxUtils.checkDataResultError())
                .compose(RxUtils.composeIoScheduler()).as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Object>(this) {

                    @Override
                    public void onNext(Object success) {
                        // The local store is written only after the server accepted the change, so
                        // a failed upload never reaches it.
                        userInfoDao.update(userInfo);
                        bindUserInfo(userInfo);
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String errorMsg) {
                        // Restores the field changed before the request, then shows the server's
                        // error message.
                        if (onRejected != null) {
                            onRejected.run();
                        }
                        ToastUtil.showToast(ProfileActivity.this, errorMsg);
                    }
                });
    }

    /**
     * Marks the tapped option as selected, uploads the matching sex code with a rollback to the
     * previous code, and closes the dialog right away without waiting for the server.
     */
    public View.OnClickListener sexOptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boyView.setSelected(v.getId() == R.id.tv_boy);
            girlView.setSelected(v.getId() == R.id.tv_girl);

            // Codes match bindUserInfo: the boy option gives 1, the girl option 2, and any other
            // view 0.
            int sex = 0;
            if (v.getId() == R.id.tv_boy) {
                sex = 1;
            } else if (v.getId() == R.id.tv_girl) {
                sex = 2;
            }

            UserInfo info = userInfo;
            int previous = info.getSex();
            info.setSex(sex);
            uploadUserInfo(info, () -> info.setSex(previous));

            sexDialog.dismiss();
        }
    };
}
