/*
 * Shows a picture named by an intent path in a crop screen, lets the user pick a crop-frame ratio,
 * and returns the cropped picture as a PNG file path. onCreate binds the views, wires the clicks,
 * then loads the picture. fitImageToLayout sizes the image view to its container once it has been
 * laid out, and records displayWidth. onSure later uses displayWidth to map the CutView's
 * on-screen frame back to bitmap pixels. Cropping and saving run through ThreadPoolUtils; onEnd
 * then sets the result intent and finishes the activity.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.CutView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

/**
 * 图片裁剪
 */
public class ImageClipActivity extends BaseActivity
        implements View.OnClickListener {

    private RelativeLayout clipLayout;
    private ImageView clipImage;
    private CutView cutView;
    private TextView exportButton;

    private RelativeLayout ratioLayout;
    private LinearLayout llFree;
    private ImageView imgFree;
    private LinearLayout ll1x1;
    private ImageView img1x1;
    private LinearLayout ll16x9;
    private ImageView img16x9;
    private LinearLayout ll9x16;
    private ImageView img9x16;
    private LinearLayout ll4x3;
    private ImageView img4x3;
    private LinearLayout ll3x4;
    private ImageView img3x4;
    private LinearLayout ll3x2;
    private ImageView img3x2;
    private LinearLayout llProportion2x3;
    private ImageView img2x3;

    private ImageView imgClose;
    private String imagePath;
    private Bitmap bitmap;
    /**
     * Width in pixels of the fitted image view. It stays 0 until the posted work in
     * fitImageToLayout runs, and onSure divides by it.
     */
    private int displayWidth;
    /**
     * 固定裁剪比例的宽高
     **/
    private int sourceWidth;
    private int sourceHeight;
    /**
     * 1-固定比例，隐藏比例选择
     **/
    private int proportionMode;

    /**
     * Only "imgPath" is put, so "width", "height" and "bili" read as 0 in loadIntentImage and the
     * ratio row stays visible.
     */
    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, ImageClipActivity.class);
        intent.putExtra("imgPath", path);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_image_clip);
        init();
        setClickListeners();
        loadIntentImage();
    }

    /**
     * The decode order depends on the mode. In mode 1 the path is tried as a Uri first and as a
     * file second; otherwise the file is tried first and the Uri second. If both give null, bitmap
     * stays null, no fitting runs, and export just closes the screen.
     */
    public void loadIntentImage() {
        // The translucent status bar is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentStatus(this, true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imgPath");
            sourceWidth = bundle.getInt("width");
            sourceHeight = bundle.getInt("height");
            proportionMode = bundle.getInt("bili");
            if (proportionMode == 1) {
                ratioLayout.setVisibility(View.GONE);
                bitmap = BitmapUtils.getBitmapFromUri(ImageClipActivity.this, Uri.parse(imagePath));
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
            } else {
                ratioLayout.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    bitmap = BitmapUtils.getBitmapFromUri(ImageClipActivity.this, Uri.parse(imagePath));
                }
            }
            if (bitmap != null) {
                // A picture wider or taller than 1920 px is decoded again through MiscUtils with
                // 1920 as the bound. If that throws InvalidArgumentException, the full-size bitmap
                // is kept.
                if (bitmap.getWidth() > 1920 || bitmap.getHeight() > 1920) {
                    try {
                        bitmap = MiscUtils.getBitmapByMedia(new MediaObject(imagePath), 1920);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                fitImageToLayout();
            }
        }
    }

    public void init() {
        imgClose = findViewById(R.id.img_close);
        clipLayout = findViewById(R.id.rl_clip);
        clipImage = findViewById(R.id.img_clip);
        cutView = findViewById(R.id.cut_view);
        exportButton = findViewById(R.id.btnExport);

        ratioLayout = findViewById(R.id.rl_bili);
        llFree = findViewById(R.id.ll_ziyou);
        imgFree = findViewById(R.id.img_ziyou);
        ll1x1 = findViewById(R.id.ll_1_1);
        img1x1 = findViewById(R.id.img_1_1);
        ll16x9 = findViewById(R.id.ll_16_9);
        img16x9 = findViewById(R.id.img_16_9);
        ll9x16 = findViewById(R.id.ll_9_16);
        img9x16 = findViewById(R.id.img_9_16);
        ll4x3 = findViewById(R.id.ll_4_3);
        img4x3 = findViewById(R.id.img_4_3);
        ll3x4 = findViewById(R.id.ll_3_4);
        img3x4 = findViewById(R.id.img_3_4);
        ll3x2 = findViewById(R.id.ll_3_2);
        img3x2 = findViewById(R.id.img_3_2);
        llProportion2x3 = findViewById(R.id.ll_2_3);
        img2x3 = findViewById(R.id.img_2_3);
    }

    /**
     * The two buttons and all eight ratio rows share this activity's onClick.
     */
    public void setClickListeners() {
        imgClose.setOnClickListener(this);
        exportButton.setOnClickListener(this);

        llFree.setOnClickListener(this);
        ll1x1.setOnClickListener(this);
        ll16x9.setOnClickListener(this);
        ll9x16.setOnClickListener(this);
        ll4x3.setOnClickListener(this);
        ll3x4.setOnClickListener(this);
        ll3x2.setOnClickListener(this);
        llProportion2x3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_close) {
            finish();
        } else if (v.getId() == R.id.btnExport) {
            // A picture that could not be loaded has nothing to crop: the screen closes without a
            // result.
            if (bitmap == null) {
                finish();
                return;
            }
            // Export is disabled so a second tap cannot start another background crop before
            // finish.
            findViewCast(R.id.btnExport).setEnabled(false);
            onSure();
        } else if (v.getId() == R.id.ll_ziyou) {
            resetProportionIcons();
            imgFree.setBackgroundResource(R.drawable.ic_proportion_free_selected);
            // Each ratio choice resets cutView with initParams before applying its ratio. Free
            // mode calls setScale(1); the fixed ratios pass width/height to setIsTogether, e.g.
            // 16f/9f ≈ 1.778.
            cutView.initParams();
            cutView.setScale(1);
        } else if (v.getId() == R.id.ll_1_1) {
            resetProportionIcons();
            img1x1.setBackgroundResource(R.drawable.ic_proportion_1_1_selected);
            cutView.initParams();
            cutView.setIsTogether(1f);
        } else if (v.getId() == R.id.ll_16_9) {
            resetProportionIcons();
            img16x9.setBackgroundResource(R.drawable.ic_proportion_16_9_selected);
            cutView.initParams();
            cutView.setIsTogether(16f / 9f);
        } else if (v.getId() == R.id.ll_9_16) {
            resetProportionIcons();
            img9x16.setBackgroundResource(R.drawable.ic_proportion_9_16_selected);
            cutView.initParams();
            cutView.setIsTogether(9f / 16f);
        } else if (v.getId() == R.id.ll_4_3) {
            resetProportionIcons();
            img4x3.setBackgroundResource(R.drawable.ic_proportion_4_3_selected);
            cutView.initParams();
            cutView.setIsTogether(4f / 3f);
        } else if (v.getId() == R.id.ll_3_4) {
            resetProportionIcons();
            img3x4.setBackgroundResource(R.drawable.ic_proportion_3_4_selected);
            cutView.initParams();
            cutView.setIsTogether(3f / 4f);
        } else if (v.getId() == R.id.ll_3_2) {
            resetProportionIcons();
            img3x2.setBackgroundResource(R.drawable.ic_proportion_3_2_selected);
            cutView.initParams();
            cutView.setIsTogether(3f / 2f);
        } else if (v.getId() == R.id.ll_2_3) {
            resetProportionIcons();
            img2x3.setBackgroundResource(R.drawable.ic_proportion_2_3_selected);
            cutView.initParams();
            cutView.setIsTogether(2f / 3f);
        }
    }

    /**
     * All eight icons go back to their unselected drawables, so after a click only the chosen one
     * shows as selected.
     */
    public void resetProportionIcons() {
        imgFree.setBackgroundResource(R.drawable.ic_proportion_free_n);
        img1x1.setBackgroundResource(R.drawable.ic_proportion_1_1_n);
        img16x9.setBackgroundResource(R.drawable.ic_proportion_16_9_n);
        img9x16.setBackgroundResource(R.drawable.ic_proportion_9_16_n);
        img4x3.setBackgroundResource(R.drawable.ic_proportion_4_3_n);
        img3x4.setBackgroundResource(R.drawable.ic_proportion_3_4_n);
        img3x2.setBackgroundResource(R.drawable.ic_proportion_3_2_n);
        img2x3.setBackgroundResource(R.drawable.ic_proportion_2_3_n);
    }

    /**
     * The work is posted so clipLayout has been measured. The comparison cross-multiplies in
     * integers: bitmap 1000x2000 in a 1080x1500 container gives 2,160,000 > 1,500,000, so the
     * height fills at 1500 and the width becomes 1000*1500/2000 = 750. A 2000x1000 bitmap instead
     * fills the width at 1080, and its height becomes 1080*1000/2000 = 540.
     */
    public void fitImageToLayout() {
        clipLayout.post(() -> {
            int w = clipLayout.getWidth();
            int h = clipLayout.getHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clipImage.getLayoutParams();
            if (bitmap.getHeight() * w > bitmap.getWidth() * h) {
                layoutParams.width = bitmap.getWidth() * h / bitmap.getHeight();
                layoutParams.height = h;
            } else {
                layoutParams.width = w;
                layoutParams.height = w * bitmap.getHeight() / bitmap.getWidth();
            }
            displayWidth = layoutParams.width;
            clipImage.setLayoutParams(layoutParams);
            clipImage.setImageBitmap(bitmap);
            // The fixed ratio is set in a second post, after the image view's new size has been
            // applied. A source of 720x1280, for example, gives 0.5625.
            cutView.post(() -> {
                if (proportionMode == 1) {
                    cutView.setIsTogether((float) sourceWidth / (float) sourceHeight);
                }
            });
        });
    }

    private void onSure() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String outPath;

            @Override
            public void onBackground() {
                float[] cutArr = cutView.getCutArr();
                // One factor serves both axes because the image view keeps the bitmap's aspect
                // ratio. For a 1920-wide bitmap shown 960 wide the factor is 2, so the frame
                // [100,50,400,350] maps to x=200, y=100, width=600, height=600.
                float xscale = (float) bitmap.getWidth() / (float) displayWidth;
                int x = (int) (cutArr[0] * xscale);
                int y = (int) (cutArr[1] * xscale);
                int width = (int) ((cutArr[2] - cutArr[0]) * xscale);
                int height = (int) ((cutArr[3] - cutArr[1]) * xscale);
                // Width and height are clamped to the pixels left to the right of x and below y,
                // so that truncation cannot push the rectangle past the bitmap's edges.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y,
                        Math.min(bitmap.getWidth() - x, width),
                        Math.min(bitmap.getHeight() - y, height), null, false);
                outPath = PathUtils.createStickerTempPath("clip", "png");
                BitmapUtils.saveBitmap(newBitmap, outPath, true);
            }

            @Override
            public void onEnd() {
                // outPath was assigned in onBackground and is returned under "imgPath" with
                // RESULT_OK.
                super.onEnd();
                Intent intent = new Intent();
                intent.putExtra("imgPath", outPath);
                ImageClipActivity.this.setResult(RESULT_OK, intent);
                ImageClipActivity.this.finish();
            }
        });
    }
}
