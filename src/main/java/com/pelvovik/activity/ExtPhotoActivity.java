package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.base.AbsActivity;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The text picture: the user types a text, picks its background and gets back a picture of that
 * text to use as a clip (an ext-pic clip, isExtPic 1). The album's first cell opens it to add a
 * new one; the editor's add-text item opens it with the clip's ExtPicInfo to make its picture
 * anew. The picture comes back as one MediaObject under "extra_media_list" (a list, as the album
 * returns it) and under "extra_media_objects", with "extra_media_objects_ext_isextpic" 1 and the
 * ExtPicInfo under "extra_ext_pic_info".
 */
public class ExtPhotoActivity extends AbsActivity {

    public static final String EXTRA_MEDIA_LIST = "extra_media_list";
    public static final String EXTRA_MEDIA_OBJECTS = "extra_media_objects";
    public static final String EXTRA_IS_EXT_PIC = "extra_media_objects_ext_isextpic";
    public static final String EXTRA_EXT_PIC_INFO = "extra_ext_pic_info";

    /** The picture is made in 16:9, 1280 x 720. */
    private static final int PICTURE_WIDTH = 1280;
    private static final int PICTURE_HEIGHT = 720;

    /** Background colours offered, each with the text colour drawn on it. */
    private static final int[] BACKGROUNDS = {Color.BLACK, Color.WHITE, 0xFF2B6CB0, 0xFFC53030};
    private static final int[] TEXT_COLORS = {Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE};

    private EditText textInput;
    private ExtPicInfo extPicInfo;
    private int backgroundIndex;

    public static void launch(Context context, int requestCode) {
        launch(context, null, requestCode);
    }

    /**
     * extPicInfo is the clip's info when an existing text picture is made anew, or null.
     */
    public static void launch(Context context, ExtPicInfo extPicInfo, int requestCode) {
        Intent intent = new Intent(context, ExtPhotoActivity.class);
        if (extPicInfo != null) {
            intent.putExtra(EXTRA_EXT_PIC_INFO, extPicInfo);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extPicInfo = getIntent().getParcelableExtra(EXTRA_EXT_PIC_INFO);
        if (extPicInfo == null) {
            extPicInfo = new ExtPicInfo();
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        textInput = new EditText(this);
        textInput.setHint(R.string.ext_photo_hint);
        textInput.setGravity(Gravity.CENTER);
        textInput.setMinLines(3);
        root.addView(textInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // One swatch per background; tapping it paints the text box in that background.
        LinearLayout swatches = new LinearLayout(this);
        swatches.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            final int index = i;
            View swatch = new View(this);
            swatch.setBackgroundColor(BACKGROUNDS[i]);
            swatch.setOnClickListener(v -> selectBackground(index));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, padding * 3, 1);
            params.setMargins(padding / 2, padding, padding / 2, padding);
            swatches.addView(swatch, params);
        }
        root.addView(swatches, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView sureButton = new TextView(this);
        sureButton.setGravity(Gravity.CENTER);
        sureButton.setText(R.string.ext_photo_done);
        sureButton.setPadding(padding, padding, padding, padding);
        sureButton.setOnClickListener(v -> finishWithPicture());
        root.addView(sureButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        selectBackground(0);
    }

    private void selectBackground(int index) {
        backgroundIndex = index;
        textInput.setBackgroundColor(BACKGROUNDS[index]);
        textInput.setTextColor(TEXT_COLORS[index]);
        textInput.setHintTextColor(TEXT_COLORS[index] & 0x80FFFFFF);
    }

    /**
     * Draws the text centred on the chosen background, saves it in the app's ext_photo folder (it
     * stays there while projects use it) and returns it. An empty text makes no picture and leaves
     * the screen open.
     */
    private void finishWithPicture() {
        String text = textInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Bitmap bitmap = drawText(text);
        String path = new File(new File(getFilesDir(), "ext_photo"), "TEXT_" + System.currentTimeMillis() + ".png")
                .getAbsolutePath();
        boolean saved = BitmapUtils.saveBitmap(bitmap, path, true);
        bitmap.recycle();
        if (!saved) {
            return;
        }
        MediaObject media;
        try {
            media = new MediaObject(this, path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return;
        }
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(media);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_MEDIA_LIST, list);
        data.putExtra(EXTRA_MEDIA_OBJECTS, media);
        data.putExtra(EXTRA_IS_EXT_PIC, 1);
        data.putExtra(EXTRA_EXT_PIC_INFO, extPicInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap drawText(String text) {
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUNDS[backgroundIndex]);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT_COLORS[backgroundIndex]);
        paint.setTextSize(PICTURE_HEIGHT / 10f);
        int textWidth = PICTURE_WIDTH * 9 / 10;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        canvas.save();
        canvas.translate((PICTURE_WIDTH - textWidth) / 2f, (PICTURE_HEIGHT - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
