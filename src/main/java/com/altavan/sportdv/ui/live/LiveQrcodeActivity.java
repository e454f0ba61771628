/*
 * Renders the string passed in the "QRCODE" extra as a square black-and-white QR bitmap as wide as
 * the screen, and lets a seek bar set this window's screen brightness. start packs the string into
 * the launching intent, and setListeners reads it back and encodes it with ZXing into an ARGB
 * pixel array. initView wires the seek bar so that moving it by hand maps progress to a 0–255
 * brightness, which setBrightness turns into the window's screenBrightness fraction.
 */
package com.altavan.sportdv.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;

public class LiveQrcodeActivity extends BaseActivity {

  public ImageView qrcodeImage;
  public SeekBar lightSeekBar;
  public TextView lightText;

  /**
   * The content arrives as an intent extra; a null or empty string makes setListeners skip
   * encoding, so the page opens with an empty image.
   */
  public static void start(Context context, String qrcode) {
    Intent intent = new Intent(context, LiveQrcodeActivity.class);
    intent.putExtra("QRCODE", qrcode);
    context.startActivity(intent);
  }

  @Override public void initView() {
    initViews();

    lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        lightText.setText(String.valueOf(progress));
        // Only moves made by the user change the brightness; programmatic calls such as
        // setProgress(80) below update the label alone.
        if (fromUser) {
          // Progress is scaled to 0–255, e.g. 50 gives 0.5, then 127.5, truncated to 127, which
          // setBrightness turns into about 0.498.
          float light = progress / 100f;
          setBrightness((int) (light * 255));
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // Starts at 153/255 = 0.6 brightness; the following setProgress(80) has fromUser false, so the
    // label shows 80 while the brightness stays at 0.6.
    setBrightness(153);
    lightSeekBar.setProgress(80);
  }

  /**
   * 亮度请输入0~255 如果出入-1，将会启用系统默认亮度
   */
  public void setBrightness(int brightness) {
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // -1 hands brightness back to the system setting for this window.
    if (brightness == -1) {
      lp.screenBrightness = -1;
    } else {
      // Zero and negative values become 1, so the window gets about 1/255 rather than a fully dark
      // screen.
      if (brightness <= 0) {
        brightness = 1;
      }
      lp.screenBrightness = (brightness / 255f);
    }
    window.setAttributes(lp);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_live_qrcode;
  }

  @Override public void setListeners() {
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    String qrcode = getIntent().getStringExtra("QRCODE");
    // A model with no QR format hands an empty content: the page opens with no code.
    if (TextUtils.isEmpty(qrcode)) {
      return;
    }
    try {
      // Width and height are both the screen width, so ZXing scales the modules and adds the
      // margin to fill that square.
      BitMatrix matrix = new QRCodeWriter().encode(qrcode, BarcodeFormat.QR_CODE, screenWidth, screenWidth);
      int[] pixels = new int[screenWidth * screenWidth];
      // The array is row-major: i % width is the column and i / width is the row, e.g. with width
      // 1080, i = 1081 reads cell (1, 1).
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] = matrix.get(i % screenWidth, i / screenWidth) ? Color.BLACK : Color.WHITE;
      }
      qrcodeImage.setImageBitmap(Bitmap.createBitmap(pixels, screenWidth, screenWidth, Bitmap.Config.ARGB_8888));
    } catch (WriterException e) {
      e.printStackTrace();
    }
  }

  private void onBackClick(View view) {
    finish();
  }

  private void initViews() {
    qrcodeImage = findViewById(R.id.iv_qrcode);
    lightSeekBar = findViewById(R.id.seekbar_light);
    lightText = findViewById(R.id.tv_light);
    findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
  }
}
