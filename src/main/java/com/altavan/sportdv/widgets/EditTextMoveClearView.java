/*
 * A compound input row with a left icon, a single-line EditText and a right icon whose role comes
 * from the input_type attribute. Value 0 makes the right icon clear the text, 1 makes it toggle
 * password visibility for up to 20 ASCII letters and digits, and any other value gives plain text
 * with no click action. The attribute-taking constructors call readAttributes before initView,
 * because initView applies the fields it fills. The right icon is shown only while the field has
 * focus and holds text, rechecked on every focus change and text change.
 */
package com.altavan.sportdv.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.altavan.sportdv.R;
import com.altavan.sportdv.listener.MyTextWatcher;

public class EditTextMoveClearView extends LinearLayout {

  /**
   * The single-argument constructor skips readAttributes, so it keeps these Java defaults: mode 0,
   * colors 0 (fully transparent), icon resources 0, a null hint and editViewId 0.
   */
  public int inputType = 0;
  public int textColor;
  public int hintTextColor;
  public String hintText;
  public int leftIconRes;
  public int clearIconRes;
  public int showPasswordIconRes;
  public int hidePasswordIconRes;
  /**
   * Derived as 0x11112 + inputType, so two views with the same input_type get the same ID.
   * Example: input_type 1 gives 0x11113.
   */
  public int editViewId;

  public ImageView leftIconView;
  public EditText editText;
  public ImageView rightIconView;

  public boolean passwordVisible = false;

  public MyTextWatcher textWatcher;

  public EditTextMoveClearView(Context context) {
    super(context);
    initView(context);
  }

  public EditTextMoveClearView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
    initView(context);
  }

  public EditTextMoveClearView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
    initView(context);
  }

  public final void initView(Context context) {
    // attachToRoot is true, so the layout's children become children of this LinearLayout and the
    // findViewById calls below search them.
    View view = LayoutInflater.from(context).inflate(R.layout.view_edit_text_move_clear, this, true);
    leftIconView = view.findViewById(R.id.left_icon);
    editText = view.findViewById(R.id.edit_view);
    // Replaces the EditText's layout ID with editViewId.
    editText.setId(editViewId);
    rightIconView = view.findViewById(R.id.right_icon);
    // 默认数据设置
    leftIconView.setImageResource(leftIconRes);
    editText.setTextColor(textColor);
    editText.setHintTextColor(hintTextColor);
    editText.setHint(hintText);
    editText.setSingleLine();
    setGravity(Gravity.CENTER_VERTICAL);

    editText.setOnFocusChangeListener(this::onFocusChanged);
    // The external watcher, if any, is called before the icon visibility is updated.
    editText.addTextChangedListener(new MyTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if(textWatcher != null){
          textWatcher.afterTextChanged(s);
        }
        // Example: typing "a" while focused shows the icon, and deleting back to "" hides it;
        // INVISIBLE keeps the icon's space, so the text width does not jump.
        rightIconView.setVisibility(s.length() > 0 && editText.hasFocus() ? VISIBLE : INVISIBLE);
      }
    });

    editText.setSingleLine(); // 设为单行输入模式

    // input_type 0 is the default when the attribute is absent; values other than 0 and 1 fall to
    // normal mode.
    if (inputType == 0) {
      // Clear mode
      setupClearMode();// 删除功能
    } else if (inputType == 1) {
      // Password mode
      setupPasswordMode();// 密码编辑框
    } else {
      // 可通过配置input_type定制其他样式
      setupNormalMode(); // 普通文本编辑
    }
  }

  public final void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextMoveClearView);
    inputType = typedArray.getInt(R.styleable.EditTextMoveClearView_input_type, 0);
    textColor = typedArray.getColor(R.styleable.EditTextMoveClearView_text_color, ContextCompat.getColor(context, R.color.white));
    hintTextColor = typedArray.getColor(R.styleable.EditTextMoveClearView_hint_text_color, Color.parseColor("#CECECE"));
    hintText = typedArray.getString(R.styleable.EditTextMoveClearView_hint_text);
    leftIconRes = typedArray.getResourceId(R.styleable.EditTextMoveClearView_left_icon, com.altavan.icon.R.drawable.icon_login_email);
    clearIconRes = typedArray.getResourceId(R.styleable.EditTextMoveClearView_right_clear_icon, com.altavan.icon.R.drawable.icon_login_input_clear);
    showPasswordIconRes = typedArray.getResourceId(R.styleable.EditTextMoveClearView_right_pwd_show_icon, com.altavan.icon.R.drawable.icon_login_owd_show);
    hidePasswordIconRes = typedArray.getResourceId(R.styleable.EditTextMoveClearView_right_pwd_hide_icon, com.altavan.icon.R.drawable.icon_login_pwd_hide);

    editViewId = 0x11112 + inputType;
    // TypedArray must be recycled after reading; every value used later has already been copied
    // into fields.
    typedArray.recycle();
  }

  public final void setupClearMode() {
    // Uses the email-address keyboard variation in clear mode.
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    rightIconView.setImageResource(clearIconRes);
    rightIconView.setOnClickListener(this::onClearClick);
  }

  public final void setupPasswordMode() {
    // The text starts masked through the password input type, matching passwordVisible = false and
    // the "hide" icon.
    rightIconView.setImageResource(hidePasswordIconRes);
    setupDigitsKeyListener();
    // setFilters replaces any existing filters with a single 20-character limit.
    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    rightIconView.setOnClickListener(this::onTogglePasswordClick);
  }

  public final void setupNormalMode() {
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    rightIconView.setImageResource(clearIconRes);
  }

  public final void onClearClick(View view) {
    // Setting empty text fires afterTextChanged with length 0, which hides the clear icon again.
    editText.setText("");
  }

  /**
   * Flips passwordVisible and swaps both the icon and the transformation, so the icon always shows
   * the current state.
   */
  public final void onTogglePasswordClick(View view) {
    if (passwordVisible) {
      passwordVisible = false;
      rightIconView.setImageResource(hidePasswordIconRes);
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    } else {
      passwordVisible = true;
      rightIconView.setImageResource(showPasswordIconRes);
      editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
  }

  /**
   * Losing focus hides the icon even when text remains, and regaining focus shows it again only
   * when the text is non-empty.
   */
  public final void onFocusChanged(View v, boolean hasFocus) {
    int textLength = editText.getText().length();
    rightIconView.setVisibility(hasFocus && textLength > 0 ? VISIBLE : INVISIBLE);
  }

  /**
   * setKeyListener takes the input type from the listener's getInputType, which is why both
   * listeners return the password variation.
   */
  public final void setupDigitsKeyListener() {
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    // From API 26 the Locale constructor is used with null; older versions use the sign/decimal
    // constructor. Both override the accepted characters, so anything outside 0–9, a–z and A–Z is
    // rejected.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      editText.setKeyListener(new DigitsKeyListener(null) {
        @Override
        public char[] getAcceptedChars() {
          return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        }

        @Override
        public int getInputType() {
          return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
      });
    } else {
      editText.setKeyListener(new DigitsKeyListener(true, true) {
        @Override
        public char[] getAcceptedChars() {
          return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        }

        @Override
        public int getInputType() {
          return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
      });
    }

  }

  public void setText(String str) {
    editText.setText(str);
  }

  /**
   * Returns the trimmed text, so "  ab " reads back as "ab", while setText stores its argument
   * untrimmed.
   */
  public String getText() {
    return editText.getText().toString().trim();
  }

  /**
   * Only one external watcher is kept; a later call replaces the earlier one.
   */
  public void setTextWatcher(MyTextWatcher myTextWatcher){
    this.textWatcher = myTextWatcher;
  }

  public void clearText() {
    editText.setText("");
  }
}
