/*
 * An Android screen for editing one picture: the user can crop it, mirror and rotate it, set a
 * background colour, and add doodles, text and stickers, then save it. onCreate reads the path,
 * aspect ratio, title, starting tool and cover flag from the intent. init then decodes a sampled
 * bitmap and sizes the shared EditDataModel to it. Menu callbacks change that model and refresh
 * the crop view, while renderResult builds the preview from the background colour, the transformed
 * source, the cached overlay bitmaps and the crop rect. onSure renders again on a single worker
 * thread, saves to the gallery or a temp file, and on success finishes, handing the saved URI back
 * when the picture is a cover.
 */
package com.pelvovik.demo.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.picture.handler.SubtitleHandler;
import com.pelvovik.demo.picture.model.DoodleInfo;
import com.pelvovik.demo.picture.model.StickerInfo;
import com.pelvovik.demo.picture.model.SubtitleInfo;
import com.pelvovik.demo.picture.photoview.PhotoView;
import com.pelvovik.demo.picture.view.CropView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EditPictureActivity extends BaseActivity
        implements EditMenuFragment.IMenuListener {

    /**
     * getExecutor creates this on first use and onDestroy shuts it down; it runs the
     * render-and-save jobs that onSure starts.
     */
    public ThreadPoolExecutor executor;

    public String picturePath;
    public String title;
    /**
     * Width-to-height ratio forced on a cover; a value of 0 or less means init and onReset force
     * no crop ratio.
     */
    public float aspectRatio = 0f;
    public boolean fromCover = false;
    /**
     * Chooses the tool opened once the menu is laid out: 1 crop, 2 text, 3 sticker, any other
     * value only the menu.
     */
    public int function;

    /**
     * Cached render layers: the decoded picture, the picture after flip, scale, rotation and
     * pivot, the doodle-and-text layer and the sticker layer. renderResult rebuilds any layer that
     * is null or recycled, so recycling one forces it to be redrawn from the data model.
     */
    public Bitmap sourceBitmap;
    public Bitmap transformedBitmap;
    public Bitmap subtitleBitmap;
    public Bitmap stickerBitmap;

    /**
     * Tracks the cover ratio prompt. It starts at -1 and becomes 0 only for a cover with a forced
     * ratio. From 0, whichever of crop-view change or onScale comes first shows the prompt and
     * moves to 1 or 2. The other one then shows it again and sets -1, after which neither prompts.
     */
    public int cropState = -1;

    public EditDataModel dataModel;
    public SubtitleHandler subtitleHandler;

    public EditMenuFragment menuFragment;
    public PhotoView photoView;
    public CropView cropView;

    public TextView exportButton;
    public LinearLayout rootLayout;

    /**
     * Binds the toolbar, preview, crop view and colour picker; it must run before init, which uses
     * photoView, cropView and rootLayout. The colour picker writes the chosen colour into the
     * model and asks the crop view to redraw.
     */
    private void initViews() {
        rootLayout = findViewCast(R.id.root);

        TextView defaultTitle = findViewCast(R.id.tvTitle);
        defaultTitle.setVisibility(View.VISIBLE);
        defaultTitle.setText(title);

        exportButton = findViewCast(R.id.btnExport);
        exportButton.setText(getString(R.string.save));
        findViewCast(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        exportButton.setOnClickListener(v -> onSure());

        photoView = findViewCast(R.id.show_image);
        photoView.setMinimumScale(0.5f);
        photoView.setOnViewTapListener((view, x, y) -> {

        });

        cropView = findViewCast(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // Crop-view change listener: from state 0 it moves to 1, from 2 it moves to -1, and both
        // cases show the proportion prompt; states -1 and 1 are left alone.
        cropView.setListener(() -> {
            if (cropState != -1 && cropState != 1) {
                if (cropState == 2) {
                    cropState = -1;
                } else {
                    cropState = 1;
                }
                showMessage(getString(R.string.cover_prompt_proportion));
            }
        });

        ColorDragView colorDragView = findViewCast(R.id.color_bg);
        colorDragView.setColorChangedListener((color, position) -> {
            dataModel.setColor(color);
            cropView.refresh(4);
        });

    }

    /**
     * The extra keys written here are the ones onCreate reads back, so both sides must change
     * together.
     */
    public static Intent buildIntent(Context context, String path, float asp, String title, int function, boolean fromCover) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("from_cover", fromCover);
        intent.putExtra("ASP", asp);
        intent.putExtra("title", title);
        intent.putExtra("picture_path", path);
        intent.putExtra("function", function);
        return intent;
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back in its
     * onActivityResult under requestCode.
     */
    public static void start(Context context, String path, float asp, String title, int function, boolean fromCover, int requestCode) {
        Intent intent = buildIntent(context, path, asp, title, function, fromCover);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);

        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picture_path");
        // With no path nothing can be decoded, so the screen closes before any view or model is
        // set up.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }

        title = getString(R.string.desc);
        title = intent.getStringExtra("title");
        aspectRatio = intent.getFloatExtra("ASP", 0f);
        fromCover = intent.getBooleanExtra("from_cover", false);
        function = intent.getIntExtra("function", 0);

        initViews();
        init();
    }

    /**
     * Returns to the plain preview: photo view shown, crop view and both sub-menu panels hidden.
     */
    private void showPreviewOnly() {
        photoView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);

        setViewVisible(R.id.rl_menu_crop, false);
        setViewVisible(R.id.rl_menu_doodle, false);

    }

    /**
     * The order matters: the canvas size must come from the decoded bitmap before refreshPreview
     * and the cover crop rect read it. The menu fragment instance must also exist before
     * refreshPreview, because renderResult asks it for the current menu.
     */
    private void init() {
        dataModel = new EditDataModel();

        // Decodes with requested bounds of 960 by 960; if decoding fails the canvas size is never
        // set.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(this, picturePath, 960,960);
        if (sourceBitmap!=null && !sourceBitmap.isRecycled()){
            dataModel.setCanvasSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }

        initMenuFragment();
        refreshPreview();
        showPreviewOnly();

        cropView.setDataModel(dataModel);

        // Save and cancel from the overlay editor both end in onSubtitleUpdated, which returns to
        // the preview and redraws it from the model.
        subtitleHandler = new SubtitleHandler(this, rootLayout, dataModel);
        subtitleHandler.setListener(new SubtitleHandler.OnSubtitleListener() {
            @Override
            public void onSave() {
                onSubtitleUpdated(EditPictureActivity.this);
            }

            @Override
            public void onCancel2() {
                onSubtitleUpdated(EditPictureActivity.this);
            }
        });

        // For a cover, the crop rect is set to the forced ratio as fractions of the canvas
        // anchored at the top-left. Example: a 1200 by 800 canvas has ratio 1.5; with aspectRatio
        // 1, 1.5 > 1 gives (0,0,0.667,1), full height and two-thirds width. With aspectRatio 2 the
        // else branch gives (0,0,1,0.75).
        if (fromCover && aspectRatio > 0f) {
            cropState = 0;

            menuFragment.setCurrentMenu(1);
            float width = dataModel.getCanvasWidth() * 1.0f;
            float height = dataModel.getCanvasHeight();
            float original = width / height;
            RectF rectF;
            if (original > aspectRatio) {
                rectF = new RectF(0, 0, aspectRatio / original, 1);
            } else {
                rectF = new RectF(0, 0, 1, original / aspectRatio);
            }
            dataModel.setCropRect(rectF);
            cropView.refresh(3);
        }

        // open the menu requested by the caller once the layout is ready
        findViewCast(R.id.menu_fragment).post(() -> {
            // Text and sticker first open the doodle menu, which resets the zoom and gives the
            // overlay handler the photo's display area before their panel is shown.
            if (function == 1) {
                onCrop();
                menuFragment.refreshMenu(1);
            } else if (2 == function) {
                onDoodleMenu();
                onText();
                menuFragment.refreshMenu(2);
            } else if (3 == function) {
                onDoodleMenu();
                onSticker();
                menuFragment.refreshMenu(2);
            } else {
                menuFragment.refreshMenu(0);
            }
        });
    }

    /**
     * Reuses an existing fragment instance and points its listener back here.
     * commitAllowingStateLoss lets the replace go through even after state has been saved.
     */
    public final void initMenuFragment() {
        if (menuFragment == null) {
            menuFragment = EditMenuFragment.newInstance();
        }
        menuFragment.listener = this;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.menu_fragment, menuFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Menu ids 0 and 1 ask whether to leave, 2 leaves overlay editing and drops its changes, and
     * any other id asks whether to discard changes.
     */
    @Override
    public void onBackPressed() {
        int menuId = menuFragment.getCurrentMenu();
        if (menuId == 0) {
            showExitDialog();
        } else if (menuId == 2) {
            subtitleHandler.exitEdit(false);
        } else if (menuId == 1) {
            showExitDialog();
        } else {
            showDiscardChangesDialog();
        }
    }

    /**
     * Only the confirm button acts: it finishes without rendering or saving, so no result is set
     * for the caller.
     */
    public void showExitDialog() {
        SysAlertDialog.showAlertDialog(this,
                getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(com.dalrivio.common.R.string.cancel),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                },
                getString(R.string.sure),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    finish();
                    dialog.dismiss();
                },
                false,
                null)
                .show();
    }

    /**
     * Toggles the model's flipY flag, so a second call undoes the first; the background panel is
     * hidden first, like the other tools.
     */
    @Override
    public void onMirrorHorizontal() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipY(!dataModel.isFlipY());
        cropView.refresh(1);
    }

    /**
     * Toggles the model's flipX flag.
     */
    @Override
    public void onMirrorVertical() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipX(!dataModel.isFlipX());
        cropView.refresh(1);
    }

    /**
     * Turns 90 degrees the other way on each call; the stored angle is not wrapped, so four calls
     * leave -360.
     */
    @Override
    public void onRotate() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setRotation(dataModel.getRotation() - 90);
        cropView.refresh(2);
    }

    /**
     * Restores the defaults: black background, no rotation, scale 1, centred pivot, no flips and
     * no crop rect. For a cover it then rebuilds the forced-ratio rect exactly as init does.
     */
    @Override
    public void onReset() {
        dataModel.setColor(Color.BLACK);
        dataModel.setRotation(0f);
        dataModel.setScale(1f);
        dataModel.setPivotX(0.5f);
        dataModel.setPivotY(0.5f);

        dataModel.setFlipY(false);
        dataModel.setFlipX(false);

        dataModel.setCropRect(null);
        if (fromCover && aspectRatio > 0f) {
            float width = dataModel.getCanvasWidth() * 1.0f;
            float height = dataModel.getCanvasHeight();
            float original = width / height;
            RectF rectF;
            if (original > aspectRatio) {
                rectF = new RectF(0, 0, aspectRatio / original, 1);
            } else {
                rectF = new RectF(0, 0, 1, original / aspectRatio);
            }
            dataModel.setCropRect(rectF);
        }
        cropView.refresh(0);
    }

    /**
     * Toggles the background panel: it is shown when it was gone and hidden otherwise.
     */
    @Override
    public void onBackground() {
        int menuId = R.id.menu_background;
        boolean isShow = findViewCast(menuId).getVisibility() == View.GONE;
        setViewVisible(menuId, isShow);
    }

    /**
     * Offers the ratio list from resources, and the chosen index becomes a top-left crop rect.
     * Example: on an 800 by 1200 canvas (ratio 0.667), picking 16:9 (1.778) takes the else branch
     * and gives (0,0,1,0.375).
     */
    @Override
    public void onScale() {
        setViewVisible(R.id.menu_background, false);

        String[] scales = getResources().getStringArray(R.array.crop_scale);
        // From state 0 this moves to 2 and from 1 to -1, showing the prompt both times.
        if (fromCover) {
            if (cropState != -1 && cropState != 2) {
                if (cropState == 1) {
                    cropState = -1;
                } else {
                    cropState = 2;
                }
                showMessage(getString(R.string.cover_prompt_proportion));
            }
        }

        SysAlertDialog.showListDialog(EditPictureActivity.this,
                getString(R.string.compress_size_constrain),
                scales,
                (dialog, which) -> {
                    float width = dataModel.getCanvasWidth() * 1.0f;
                    float height = dataModel.getCanvasHeight();
                    float original = width / height;
                    RectF rectF;
                    // For an index that getAspectRatio does not map, the picture's own ratio comes
                    // back, so temp equals original and the rect covers the whole canvas.
                    float temp = getAspectRatio(which, original);
                    if (original > temp) {
                        rectF = new RectF(0, 0, temp / original, 1);
                    } else {
                        rectF = new RectF(0, 0, 1, original / temp);
                    }
                    dataModel.setCropRect(rectF);
                    cropView.refresh(3);
                });
    }


    @Override
    public void onCrop() {
        setViewVisible(R.id.rl_menu_crop, true);
        photoView.setVisibility(View.GONE);
        showCropView();
    }

    /**
     * The crop view gets a bitmap built from sourceBitmap only when it was hidden, so repeated
     * calls while it is visible keep its current bitmap.
     */
    public void showCropView() {
        setViewVisible(R.id.menu_background, false);
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap bitmap = cloneSourceBitmap();
            cropView.setBitmap(bitmap);
        }
    }

    @Override
    public void onDoodle() {
        subtitleHandler.showDoodle();
    }

    @Override
    public void onText() {
        subtitleHandler.showText();
    }

    @Override
    public void onSticker() {
        subtitleHandler.showSticker();
    }

    /**
     * Cancel from the menu runs the same path as the save button.
     */
    @Override
    public void onCancel() {
        onSure();
    }

    /**
     * Redraws the preview and resets the zoom before the overlay editor opens. It then recycles
     * both overlay caches, so the next render rebuilds them from the model.
     */
    @Override
    public void onDoodleMenu() {
        refreshPreview();
        photoView.setScale(1.0f, true);
        setViewVisible(R.id.rl_menu_doodle, true);

        if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
            subtitleBitmap.recycle();
            subtitleBitmap = null;
        }

        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }

        // The display rect is read after the scale reset, so the overlays line up with the
        // unzoomed image.
        subtitleHandler.setDisplayArea(photoView.getDisplayRect());
        onDoodle();
    }

    /**
     * The action depends on the current menu. Crop (1) and main (0) reload the picture, drop the
     * caches, then render and save on the worker. Overlay editing (2) leaves the editor and keeps
     * its changes.
     */
    private void onSure() {
        int menuId = menuFragment.getCurrentMenu();
        if (menuId == 1) {
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }

            // The loading dialog stays up until the worker posts its outcome back to the UI
            // thread.
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));

            // Reloads the picture with null options, and the caches are cleared so renderResult
            // rebuilds every layer from this bitmap.
            sourceBitmap = RUtils.decodeBitmap(this, picturePath, null);
            if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
                subtitleBitmap.recycle();
                subtitleBitmap = null;
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            }
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }

            getExecutor().execute(() -> {
                Bitmap bmp = renderResult(false);
                // Saving to the gallery comes first. If that gives no URI, the image is written as
                // a PNG under a timestamped temp name and the URI is just that parsed path.
                Uri uri = BitmapUtil.saveBitmapToGallery(EditPictureActivity.this, bmp);
                if (uri == null) {
                    String path = PathUtils.getTempPath("cover_" + System.currentTimeMillis() + ".png");
                    try {
                        BitmapUtils.saveBitmapToFile(bmp, true, 100, path);
                        uri = Uri.parse(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Uri finalUri = uri;
                // If both saves fail, the dialog is dismissed and a failure message shown, and the
                // screen stays open.
                if (finalUri == null) {
                    runOnUiThread(() -> {
                        SysAlertDialog.cancelLoadingDialog();
                        showMessage(getString(R.string.photo_save_fail));
                    });
                } else {
                    runOnUiThread(() -> {
                        SysAlertDialog.cancelLoadingDialog();
                        // Only cover callers receive a result, with the URI string under
                        // "picture_path"; either way the screen closes.
                        if (fromCover) {
                            Intent intent = new Intent();
                            intent.putExtra("picture_path", finalUri.toString());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    });
                }

            });

        } else if (menuId == 2) {
            // Leaves overlay editing and keeps the changes, so no file is written from this menu.
            subtitleHandler.exitEdit(true);
        } else if (menuId == 0) {
            // The same reload, cache reset and background save as the crop branch.
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));

            sourceBitmap = RUtils.decodeBitmap(this, picturePath, null);
            if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
                subtitleBitmap.recycle();
                subtitleBitmap = null;
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            }
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }

            getExecutor().execute(() -> {
                Bitmap bmp = renderResult(false);
                Uri uri = BitmapUtil.saveBitmapToGallery(EditPictureActivity.this, bmp);
                if (uri == null) {
                    String path = PathUtils.getTempPath("cover_" + System.currentTimeMillis() + ".png");
                    try {
                        BitmapUtils.saveBitmapToFile(bmp, true, 100, path);
                        uri = Uri.parse(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Uri finalUri = uri;

                if (finalUri == null) {
                    runOnUiThread(() -> {
                        SysAlertDialog.cancelLoadingDialog();
                        showMessage(getString(R.string.photo_save_fail));
                    });
                } else {
                    runOnUiThread(() -> {
                        SysAlertDialog.cancelLoadingDialog();
                        if (fromCover) {
                            Intent intent = new Intent();
                            intent.putExtra("picture_path", finalUri.toString());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    });
                }
            });
        }
    }

    /**
     * Each release is null-checked because onCreate can finish before init runs when the path is
     * empty. shutdown stops new jobs from being taken but lets a queued save finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subtitleHandler != null) {
            subtitleHandler.release();
        }

        if (dataModel != null) {
            dataModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Confirming restores the crop view when the current menu equals the crop button id, then
     * returns to the preview with the menu reset.
     */
    public void showDiscardChangesDialog() {
        SysAlertDialog.showAlertDialog(this,
                getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(com.dalrivio.common.R.string.cancel),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                },
                getString(R.string.sure),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    if (menuFragment.getCurrentMenu() == R.id.rb_menu_crop) {
                        cropView.restore();
                    }
                    resetEditor();
                    dialog.dismiss();
                },
                false,
                null)
                .show();
    }

    public static void onSubtitleUpdated(EditPictureActivity activity) {
        activity.resetEditor();
    }

    /**
     * refreshPreview runs after resetMenu, so renderResult checks the menu id as it stands after
     * the reset when deciding whether to draw overlays.
     */
    public final void resetEditor() {
        showPreviewOnly();
        menuFragment.resetMenu();
        refreshPreview();
        photoView.setZoomable(true);
    }

    public final Bitmap cloneSourceBitmap() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    /**
     * Returns null when there are neither doodles nor subtitles. Doodles are drawn at canvas size
     * and then scaled by width over canvas width. Subtitles are drawn straight at output size,
     * with font sizes times that scale. Example: on a 960-wide canvas, an output 1920 wide gives
     * scale 2.
     */
    public final Bitmap renderDoodleAndSubtitles(int width, int height) {
        if (dataModel.copyDoodles().size() <= 0 && dataModel.copySubtitles().size() <= 0)
            return null;

        float scale = width / (dataModel.getCanvasWidth() + 0.0f);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Doodle paths are in canvas coordinates, so they are drawn on a canvas-sized bitmap first
        // and scaled after.
        Bitmap doodles = Bitmap.createBitmap(dataModel.getCanvasWidth(), dataModel.getCanvasHeight(), Bitmap.Config.ARGB_8888);
        Canvas doodleCanvas = new Canvas(doodles);

        ArrayList<DoodleInfo> doodleInfos = dataModel.copyDoodles();
        for (int i = 0; i < doodleInfos.size(); i++) {
            DoodleInfo doodleInfo = doodleInfos.get(i);
            doodleCanvas.drawPath(doodleInfo.getPath(), doodleInfo.getPaint());
        }

        // The same factor is used for both axes, taken from the widths only.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap doodleBitmap = Bitmap.createBitmap(doodles, 0, 0, doodles.getWidth(), doodles.getHeight(), matrix, false);
        canvas.drawBitmap(doodleBitmap, 0, 0, null);

        Bitmap subtitles = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas subtitleCanvas = new Canvas(subtitles);

        ArrayList<String> newStringList = new ArrayList<>();
        ArrayList<SubtitleInfo> subtitleInfoList = dataModel.copySubtitles();
        for (int index = 0; index < subtitleInfoList.size(); index++) {
            String[] arr = subtitleInfoList.get(index).getText().split("\n");
            // The list is reused for each subtitle, so it is cleared to keep one subtitle's lines
            // out of the next.
            newStringList.clear();
            for (String str : arr) {
                // wrap every line after 12 characters
                int maxLine = 12;
                if (str.length() < maxLine) {
                    newStringList.add(str);
                } else {
                    // Example: a 30-character line makes two 12-character chunks and a 6-character
                    // remainder; a 24-character line makes exactly two chunks and no remainder.
                    int count = str.length() / maxLine;
                    for (int i = 0; i < count; i++) {
                        newStringList.add(str.substring(i * maxLine, (i + 1) * maxLine));
                    }
                    if (str.length() % maxLine != 0) {
                        newStringList.add(str.substring(count * maxLine));
                    }
                }
            }
            drawSubtitleLines(subtitleCanvas, subtitleInfoList.get(index), newStringList, width, height, scale);
        }
        canvas.drawBitmap(subtitles,0,0,null);

        return bitmap;
    }

    /**
     * Returns null when there are no stickers; otherwise each sticker is drawn with its own matrix
     * for the output-to-canvas scale.
     */
    public final Bitmap renderStickers(int width, int height) {
        if (dataModel.copyStickers().size() <= 0)
            return null;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);

        ArrayList<StickerInfo> stickerInfoList = dataModel.copyStickers();
        for (int index = 0; index < stickerInfoList.size(); index++) {
            StickerInfo stickerInfo = stickerInfoList.get(index);
            float scale = (width * 1.0F) / dataModel.getCanvasWidth();
            Matrix matrix = new Matrix(stickerInfo.getMatrix(scale));
            canvas.drawBitmap(stickerInfo.getBitmap(), matrix, paint);
        }

        return bitmap;
    }

    /**
     * Returns null if either bitmap is missing or recycled. The output is the same size as the
     * input, and areas the transform leaves uncovered stay transparent, so renderResult's
     * background colour shows through them.
     */
    public final Bitmap transformBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || sourceBitmap == null || sourceBitmap.isRecycled())
            return null;

        Bitmap transformedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transformedBitmap);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();

        // postScale and postRotate each apply after what came before: flips about the source
        // centre, then scale about the bitmap centre, then rotation, then pivot translation.
        boolean flipY = dataModel.isFlipY();
        if (dataModel.isFlipX()) {
            matrix.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (flipY) {
            matrix.postScale(1, -1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }

        matrix.postScale(dataModel.getScale(), dataModel.getScale(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        RectF cropRect = dataModel.getCropRect();
        // Rotates about the crop rect's centre in pixels. Example: a rect (0,0,0.5,1) on a 1000 by
        // 800 bitmap rotates about (250,400).
        matrix.postRotate(dataModel.getRotation(), bitmap.getWidth() * cropRect.centerX(), bitmap.getHeight() * cropRect.centerY());

        // The pivot is a fraction where 0.5 means no shift. Example: pivotX 0.6 on a 1000-wide
        // bitmap moves the image 100 px right.
        matrix.postTranslate((dataModel.getPivotX() - 0.5f) * bitmap.getWidth(), (dataModel.getPivotY() - 0.5f) * bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, null);

        return transformedBitmap;
    }

    /**
     * Measures the whole block of lines and centres it on the subtitle's fractional centre. It
     * then rotates the canvas about that centre and draws each line centred horizontally, one slot
     * per line.
     */
    public final void drawSubtitleLines(Canvas canvas, SubtitleInfo subtitleInfo, ArrayList<String> stringList, int canvasWidth, int canvasHeight, float scale) {
        if (stringList == null || stringList.size() <= 0)
            return;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(subtitleInfo.getTextSize() * scale);
        paint.setColor(subtitleInfo.getTextColor());
        Typeface typeface;
        if (subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (subtitleInfo.isBold() && !subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(typeface);
        int lineHeight = 0;
        Rect rectSize = new Rect();
        Rect totalBounds = new Rect();
        totalBounds.set(0, 0, 0, 0);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The font's full line height, top to bottom, used as the minimum height of every line.
        lineHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        for (int i = 0; i < stringList.size(); i++) {
            String line = stringList.get(i);
            paint.getTextBounds(line, 0, line.length(), rectSize);
            int maxHeight = Math.max(lineHeight, rectSize.height());
            // An empty line has zero-height bounds; giving it maxHeight keeps it taking up space
            // in the block.
            if (rectSize.height() <= 0) {
                rectSize.set(0, 0, 0, maxHeight);
            }
            expandRect(totalBounds, rectSize, 0, lineHeight);
        }
        // This is the top-left corner that centres the block. Example: centerX 0.5 on a 960-wide
        // canvas with a 150-wide block gives left 405.
        Point textCenter = new Point(
                (int) (subtitleInfo.getCenterX() * canvasWidth - totalBounds.width() / 2),
                (int) (subtitleInfo.getCenterY() * canvasHeight - totalBounds.height() / 2)
        );
        totalBounds.offset(textCenter.x, textCenter.y);
        canvas.save();
        canvas.rotate(subtitleInfo.getAngle(), totalBounds.centerX(), totalBounds.centerY());
        // The block height is split into equal slots. The first baseline is the top plus half a
        // slot, then shifted by half the line height less the font's bottom, so the text sits in
        // the middle of its slot; each later line moves down one slot.
        float baselineY = lineHeight / 2.0f - fontMetricsInt.bottom;
        float singleLineHeight = totalBounds.height() / (stringList.size() + 0.0f);
        baselineY += (singleLineHeight / 2.0f + totalBounds.top);
        for (int i = 0; i < stringList.size(); i++) {
            canvas.drawText(stringList.get(i), totalBounds.centerX(), baselineY, paint);
            baselineY += singleLineHeight;
        }
        canvas.restore();
    }

    /**
     * One worker with a queue of one; DiscardOldestPolicy means that while a save runs, a newer
     * submission drops the waiting one instead of throwing.
     */
    public final ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1,
                    10, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return this.executor;
    }

    /**
     * Indexes 0 to 4 map to 1:1, 16:9, 9:16, 4:3 and 3:4; any other index returns the passed ratio
     * unchanged.
     */
    public final float getAspectRatio(int position, float aspectRatio) {
        if (position == 0) {
            aspectRatio = 1f;
        } else if (position == 1) {
            aspectRatio = 16f / 9;
        } else if (position == 2) {
            aspectRatio = 9f / 16;
        } else if (position == 3) {
            aspectRatio = 4f / 3;
        } else if (position == 4) {
            aspectRatio = 3f / 4;
        }
        return aspectRatio;
    }



    /**
     * Builds a bitmap the size of the source filled with the background colour, then draws the
     * transformed source on it. Overlays are added only outside the crop and overlay-editing
     * menus, and the result is cut to the crop rect. On a failed decode it shows the failure
     * message and returns null.
     */
    public final Bitmap renderResult(boolean showOnScreen) {
        // The source is decoded again if it was never loaded.
        if (sourceBitmap == null) {
            sourceBitmap = BitmapUtil.decodeSampledBitmap(this, this.picturePath, 960,960);
        }
        Bitmap bitmap = null;
        if (sourceBitmap!=null && !sourceBitmap.isRecycled()){
             bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bitmap != null) {

            bitmap.eraseColor(dataModel.getColor());
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            if (transformedBitmap == null || transformedBitmap.isRecycled()) {
                transformedBitmap = transformBitmap(sourceBitmap);
            }

            canvas.drawBitmap(transformedBitmap, 0, 0, null);

            // doodles, subtitles and stickers are drawn only outside the doodle and crop menus
            if (menuFragment.getCurrentMenu() != 2 && menuFragment.getCurrentMenu() != 1) {
                // Each overlay cache is rebuilt only when missing or recycled; callers recycle
                // them to force a redraw.
                if (subtitleBitmap == null || subtitleBitmap.isRecycled()) {
                    subtitleBitmap = renderDoodleAndSubtitles(bitmap.getWidth(), bitmap.getHeight());
                }
                if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                    stickerBitmap = renderStickers(bitmap.getWidth(), bitmap.getHeight());
                }
                if (subtitleBitmap != null) {
                    canvas.drawBitmap(subtitleBitmap, 0, 0, null);
                }
                if (stickerBitmap != null) {
                    canvas.drawBitmap(stickerBitmap, 0, 0, null);
                }
            }

            RectF cropRect = dataModel.getCropRect();
            // Only the rect's width and height are used, cut from the top-left corner; every rect
            // this class builds starts at 0,0. Example: 960 by 640 with (0,0,0.667,1) gives about
            // 640 by 640.
            Bitmap outBmp = Bitmap.createBitmap(bitmap, 0, 0, (int) (bitmap.getWidth() * cropRect.width()), (int) (bitmap.getHeight() * cropRect.height()));
            // Only the preview path shows the result; the save path just uses the returned bitmap.
            if (showOnScreen) {
                photoView.setImageDrawable(new BitmapDrawable(getResources(), outBmp));
            }
            return outBmp;

        } else {
            showMessage(getString(R.string.photo_save_fail));
            return null;
        }
    }

    /**
     * Renders on the calling thread between showing and hiding the loading dialog.
     */
    public final void refreshPreview() {
        SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));
        renderResult(true);
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Grows reference downward in place: left and top stay the same, width becomes the larger of
     * the two widths, and bottom moves down by the spacing plus the larger of the item height and
     * the font line height.
     */
    public final void expandRect(Rect reference, Rect item, int lineSpacingExtra, int fontLineHeight) {
        if (reference == null || item == null)
            return;

        int left = reference.left;
        int top = reference.top;
        int right = reference.right;
        int bottom = reference.bottom;
        reference.set(left, top, reference.width() <= item.width() ? left + item.width() : right, bottom + (lineSpacingExtra + Math.max(item.height(), fontLineHeight)));
    }
}
