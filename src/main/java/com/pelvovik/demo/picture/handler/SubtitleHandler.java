/*
 * Runs the text, doodle and sticker overlay editing for the picture editor. Captions and doodle
 * strokes are drawn by a SubtitleView and stickers by a StickerView, both sized and loaded from
 * the EditDataModel. Button and view callbacks switch between three tool panels by toggling their
 * visibility and the SubtitleView type. editIndex and currentSubtitle record whether the text
 * editor is creating a caption (index -1) or re-editing one. While the editor is open, a global
 * layout listener on the activity's content view watches the soft keyboard and saves the caption
 * when the keyboard closes. exitEdit either writes everything back to the model and calls onSave,
 * or discards it through onCancel2; release drops the pending handler message and the layout
 * listener.
 */
package com.pelvovik.demo.picture.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.picture.EditDataModel;
import com.pelvovik.demo.picture.model.StickerInfo;
import com.pelvovik.demo.picture.model.SubtitleInfo;
import com.pelvovik.demo.picture.view.StickerView;
import com.pelvovik.demo.picture.view.SubtitleView;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragScrollView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片剪辑-字幕处理逻辑
 */
public class SubtitleHandler {
    private final Context context;
    private final EditDataModel dataModel;
    /**
     * rootView is the container that findView searches for every child view; contentView is the
     * activity's content root, used only to measure the window while the keyboard is open.
     */
    private final View rootView, contentView;
    private SubtitleView subtitleView;
    private StickerView stickerView;

    private TextView subtitlePreview;
    private EditText editText;
    private LinearLayout editFrame;
    /**
     * Set together by the SubtitleView edit callback; both cancelEdit and saveSubtitle put
     * currentSubtitle back with insertSubtitle at editIndex, and resetEditState clears the pair
     * again.
     */
    private SubtitleInfo currentSubtitle;
    private int editIndex = -1;

    private SeekBar alphaSeekBar, widthSeekBar;
    private TextView alphaText;
    private ImageView eraserButton;
    private ColorDragScrollView colorScrollView;
    /**
     * True while showDoodle has the doodle panel open; the touch callbacks hide that panel for the
     * length of a touch and show it again on up.
     */
    private boolean doodleMode = false;

    /**
     * Holds the last non-empty sticker page from onDataLoaded; the adapter is handed this same
     * list, so it is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<StyleInfo> stickerList = new ArrayList<>();
    private StickerDataAdapter stickerAdapter;
    private CustomLoadingView loadingView;

    private OnSubtitleListener listener;
    /**
     * Edge flag for onKeyboardLayout: it turns false when the keyboard is first seen open and back
     * to true when it closes. Only that closing transition triggers a save, so the frame is placed
     * once per opening and saved once per closing.
     */
    private boolean keyboardHidden = true;
    /**
     * Global visible rect of the content view, refreshed when the keyboard opens; its bottom is
     * the base for placing editFrame above the keyboard.
     */
    private final Rect visibleRect = new Rect();
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private final int updateMessageId = 10;
    /**
     * The Handler binds to the looper of the thread that builds this object. The callback returns
     * false, so after updateMaxEmoji runs the message still reaches the Handler's own
     * handleMessage.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == updateMessageId) {
            updateMaxEmoji();
        }
        return false;
    });

    /**
     * Copy of the display rect from setDisplayArea; it is null until that method has been called.
     */
    private RectF area;
    /**
     * Stays null when loadStickers aborts for missing URLs, and in that case the loading view's
     * reload callback returns false.
     */
    private SortModel sortModel;

    public SubtitleHandler(Context context, View view, EditDataModel dataModel) {
        this.rootView = view;
        this.context = context;
        this.dataModel = dataModel;
        // The context must be an Activity, because it is cast here to look up the content view.
        contentView = ((Activity) context).findViewById(android.R.id.content);
        contentView.getGlobalVisibleRect(visibleRect);
        initViews();
        // Any queued message is dropped first, so only one delayed emoji-size measurement is
        // pending; it runs after 2000 ms.
        handler.removeMessages(updateMessageId);
        handler.sendEmptyMessageDelayed(updateMessageId, 2000);
    }

    private View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Wraps the measurement in a RunnablePriority with value 10 and hands it to the DraftManager
     * singleton; the size found is then pushed into subtitleView with setMaxEmoji.
     */
    private void updateMaxEmoji() {
        DraftManager manager = DraftManager.getInstance();
        RunnablePriority priority = new RunnablePriority(10, () -> {
            float maxSize;
            maxSize = computeMaxEmojiSize();
            subtitleView.setMaxEmoji(maxSize);
        });
        manager.execute(priority);
    }

    /**
     * Searches from 50 to 2000 with a step of 1, using a fresh default Paint, so no text style set
     * elsewhere affects the result.
     */
    private float computeMaxEmojiSize() {
        float min = 50f;
        float max = 2000f;
        return findMaxTextSize(new Paint(), min, max, 1);
    }

    // 二分查找最大字号
    private float findMaxTextSize(Paint paint, float min, float max, float step) {
        // A single 1x1 bitmap and canvas are reused for every probe; canRenderEmoji clears the
        // pixel before each draw.
        Bitmap bmpTemp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmpTemp);
        // Example with every size drawable: the doubling loop probes 50, 100, 200, 400, 800 and
        // 1600, then low becomes 3200 and the loop ends with best 1600 and high still 2000. If 800
        // failed instead, high becomes 800 and best stays 400.
        float low = min, high = max, best = min;

        // 指数增长找上限
        while (low < high) {
            if (canRenderEmoji(bmpTemp, canvasTemp, paint, low)) {
                best = low;
                low *= 2;
            } else {
                high = low;
                break;
            }
        }
        // 二分查找
        while (high - best > step) {
            float mid = (best + high) / 2f;
            if (canRenderEmoji(bmpTemp, canvasTemp, paint, mid)) {
                best = mid;
            } else {
                high = mid;
            }
        }
        return best;
    }

    // 检查 emoji 是否能在给定字号下正常绘制
    private boolean canRenderEmoji(Bitmap bmp, Canvas canvas, Paint paint, float textSize) {
        // The pixel is wiped first so a glyph drawn by an earlier probe cannot make this size look
        // drawable.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setTextSize(textSize);
        // Example: with ascent -80 and descent 20, top is 80 and bottom 20, so yValue is 0.5 + 50
        // - 20 = 30.5. The glyph box then spans -49.5 to 50.5, centring it vertically on the pixel
        // row.
        float top = Math.abs(paint.ascent());
        float bottom = Math.abs(paint.descent());
        float yValue = 0.5f + (top + bottom) / 2f - bottom;
        // With CENTER alignment and x = 0.5, the glyph is also centred horizontally over the
        // single pixel.
        paint.setTextAlign(Paint.Align.CENTER);
        // Emoji 必须完整, 这里通过 alpha!=0 来判断
        canvas.drawText("🌍", 0.5f, yValue, paint);
        // Color.TRANSPARENT is 0, so the test is true when the drawn glyph left any nonzero ARGB
        // value on the pixel.
        return bmp.getPixel(0, 0) != Color.TRANSPARENT;
    }

    private void initViews() {
        // subtitleView and stickerView are looked up before the init methods below run, because
        // their listeners and loaders refer to both views.
        subtitleView = (SubtitleView) findView(R.id.sv_subtitle);
        if (area != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            params.width = (int) area.width();
            params.height = (int) area.height();
            subtitleView.setLayoutParams(params);
        }
        subtitleView.setListener(new SubtitleView.OnSubtitleListener() {
            @Override
            public void onDown() {
                // Hides the doodle panel only while doodle mode is on; onUp shows it again.
                if (doodleMode) {
                    findView(R.id.menu_doodle).setVisibility(View.GONE);
                }
            }

            @Override
            public void onMove() {

            }

            @Override
            public void onUp() {
                if (doodleMode) {
                    findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSubtitleEdit(SubtitleInfo editInfo, int index) {
                // Both values are stored before showTextEditor, which returns without doing
                // anything if either one is missing.
                currentSubtitle = editInfo;
                editIndex = index;
                showTextEditor();
            }

            @Override
            public void onDoubleTap() {
                // A double tap goes through showText, which opens a blank editor only when the
                // view type is 2; otherwise it just closes the text panel.
                showText();
            }
        });

        stickerView = (StickerView) findView(R.id.sv_sticker);

        initStickerViews();
        initTextViews();
        initDoodleViews();
    }

    //region 贴纸相关
    private void initStickerViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // The cancel control is hidden; the reload callback retries the category request when a
        // SortModel exists.
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });
        RecyclerView rv = (RecyclerView) findView(R.id.rv_sticker);
        // Stickers are shown in a vertical grid of four columns.
        rv.setLayoutManager(new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false));
        stickerAdapter = new StickerDataAdapter(context, Glide.with(context));
        stickerAdapter.setAllowReselect(true);
        stickerAdapter.setOnItemClickListener((OnItemClickListener<StyleInfo>) (position, item) -> {
            // At most 50 stickers can be placed; a null item also falls through to the limit
            // toast.
            if (item != null && stickerView.getStickerList().size() < 50) {
                if (item.isdownloaded) {
                    // mlocalpath is treated as a directory. Its files are tried in listing order,
                    // and the first one that decodes to a bitmap becomes the sticker.
                    String clickpath = item.mlocalpath;
                    File file = new File(clickpath);
                    File[] listFiles = file.listFiles();
                    // An empty or unreadable directory, or one with no decodable file, adds
                    // nothing and shows no message.
                    if (listFiles != null && listFiles.length != 0) {
                        Bitmap bmp = null;
                        for (File listFile : listFiles) {
                            String targetPath = PathUtils.getCanonicalPath(listFile);
                            bmp = BitmapFactory.decodeFile(targetPath);
                            if (bmp != null) {
                                break;
                            }
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            // The sticker is built against the canvas size. A centre on or outside
                            // the crop rect edges is moved to the rect centre: with left 100 and
                            // right 900, a centre x of 50 or 900 becomes 500.
                            StickerInfo info = new StickerInfo(bmp, dataModel.getCanvasWidth(), dataModel.getCanvasHeight());
                            RectF rect = dataModel.getCropRect();
                            if (info.getCenterX() <= rect.left || info.getCenterX() >= rect.right) {
                                info.setCenterX(rect.centerX());
                            }
                            if (info.getCenterY() <= rect.top || info.getCenterY() >= rect.bottom) {
                                info.setCenterY(rect.centerY());
                            }
                            stickerView.addSticker(info);
                        }

                    }
                } else {
                    // A sticker that is not yet downloaded only starts its download; a later tap
                    // is needed to place it.
                    stickerAdapter.startDownload(position);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.sticker_max, 50), Toast.LENGTH_SHORT).show();
            }
        });
        rv.setAdapter(stickerAdapter);

        loadStickers();
    }

    /**
     * Loading is a two-step chain: first the category list is fetched, then onSortLoaded requests
     * the stickers of the first category.
     */
    private void loadStickers() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Both URLs are required; when either is missing, the error is shown and sortModel is left
        // null, so reload has nothing to retry.
        if (uiConfig == null || TextUtils.isEmpty(uiConfig.soundTypeUrl) || TextUtils.isEmpty(uiConfig.stickerUrl)) {
            loadingView.loadError(context.getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(context, uiConfig.soundTypeUrl, uiConfig.stickerUrl, "stickers", new SortModel.SortAndDataCallBack<StyleInfo>() {

            @Override
            public void onSortLoaded(ArrayList result) {
                if (result != null && !result.isEmpty()) {
                    // Only the first category's stickers are ever requested.
                    sortModel.getStickerData("stickers", ((ISortApi) result.get(0)).getId());
                }
            }

            @Override
            public void onDataLoaded(List result, String id) {
                // An empty or null page leaves the loading view visible and keeps the previous
                // list.
                if (result != null && !result.isEmpty()) {
                    stickerList.clear();
                    stickerList.addAll(result);
                    stickerAdapter.setStyles(stickerList, -1);
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String msg) {
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort(146);
    }
    //endregion

    //region 文字相关
    private void initTextViews() {
        // subtitlePreview mirrors the typed text and holds the chosen colour and style;
        // saveSubtitle reads those back from it rather than from editText.
        subtitlePreview = (TextView) findView(R.id.edit_subtitle);
        editText = (EditText) findView(R.id.subtitle_et);
        editFrame = (LinearLayout) findView(R.id.rl_edit_frame);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                subtitlePreview.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Cancel discards the edit, while the confirm button and the save button both go through
        // saveSubtitle.
        findView(R.id.btn_cancel).setOnClickListener(v -> cancelEdit());

        findView(R.id.btn_sure).setOnClickListener(v -> saveSubtitle());

        findView(R.id.subtitle_save).setOnClickListener(v -> saveSubtitle());

        // Clearing the field also clears the preview through the text watcher.
        findView(R.id.ivClear).setOnClickListener(v -> editText.setText(""));

        findView(R.id.btn_bold).setOnClickListener(v -> {
            // Toggles bold and keeps the italic state; a null typeface counts as plain. Example:
            // italic becomes bold italic, and bold italic becomes italic.
            Typeface typeface = subtitlePreview.getTypeface();
            if (typeface == null) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (typeface.isBold()) {
                if (typeface.isItalic()) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                } else {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
            } else {
                if (typeface.isItalic()) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                } else {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
            subtitlePreview.setTypeface(typeface);
        });

        findView(R.id.btn_italic).setOnClickListener(v -> {
            // Mirror of the bold toggle for italic: bold becomes bold italic, and bold italic
            // becomes bold.
            Typeface typeface = subtitlePreview.getTypeface();
            if (typeface == null) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else if (typeface.isBold()) {
                if (typeface.isItalic()) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                }
            } else {
                if (typeface.isItalic()) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                }
            }
            subtitlePreview.setTypeface(typeface);
        });

        ColorDragView color = (ColorDragView) findView(R.id.color);
        // The picked colour only changes the preview; it reaches a caption when saveSubtitle reads
        // getCurrentTextColor.
        color.setColorChangedListener((val, oldColor) -> subtitlePreview.setTextColor(val));
    }

    private void showTextEditor() {
        // Runs only after onSubtitleEdit has supplied both a caption and a non-negative index.
        if (currentSubtitle == null || editIndex < 0) {
            return;
        }
        findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.menu_text).setVisibility(View.VISIBLE);
        findView(R.id.menu_sticker).setVisibility(View.GONE);

        subtitlePreview.setText(currentSubtitle.getText());
        subtitlePreview.setTextColor(currentSubtitle.getTextColor());

        Typeface typeface;
        // Maps the caption's two flags onto one of the four Typeface styles, so the bold and
        // italic toggles start from the caption's current state.
        if (currentSubtitle.isBold() && currentSubtitle.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (currentSubtitle.isBold()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (currentSubtitle.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        subtitlePreview.setTypeface(typeface);

        editText.setText(currentSubtitle.getText());
        // Places the cursor after the existing text.
        editText.setSelection(currentSubtitle.getText().length());

        // Starts watching the keyboard, so closing it later saves the edit through
        // onKeyboardLayout.
        addLayoutListener();

        InputUtls.showInput(editText);
    }

    /**
     * Type 2 is the only value that opens a new-caption editor here; showDoodle sets type 1 and
     * showSticker sets type 0.
     */
    public void showText() {
        if (subtitleView.getType() != 2) {
            findView(R.id.menu_text).setVisibility(View.GONE);
            subtitleView.setEditing(false);
        } else {
            findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
            findView(R.id.menu_text).setVisibility(View.VISIBLE);

            subtitlePreview.setText("字幕");

            // Clearing editIndex to -1 makes the later save create a new caption. The old listener
            // is removed before addLayoutListener registers a fresh one.
            resetEditState();
            addLayoutListener();

            editText.setText(null);
            editText.setHint("字幕");
            InputUtls.showInput(editText);
            // This must come after addLayoutListener, because that call switches editing off
            // again.
            subtitleView.setEditing(true);
        }
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        stickerView.unselectAll();
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        // When re-editing, the caption is put back at its original index exactly as it was, since
        // nothing on this path changes it.
        if (editIndex != -1) {
            subtitleView.insertSubtitle(currentSubtitle, editIndex);
        }
        resetEditState();
        InputUtls.hideKeyboard(editText);
    }

    public void showCancelDialog() {
        // The negative button does nothing. The positive one hides both panels, clears and hides
        // both views, resets edit state, calls onCancel2 and dismisses the dialog.
        SysAlertDialog.showAlertDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(com.dalrivio.common.R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> {

                }, context.getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    findView(R.id.menu_doodle).setVisibility(View.GONE);
                    findView(R.id.menu_text).setVisibility(View.GONE);
                    subtitleView.setVisibility(View.GONE);
                    subtitleView.clearAll();
                    stickerView.setVisibility(View.GONE);
                    stickerView.clearStickers();
                    resetEditState();
                    if (listener != null) {
                        listener.onCancel2();
                    }
                    dialog.dismiss();
                }, false, null).show();
    }

    /**
     * 保存编辑文字
     */
    private void saveSubtitle() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        // The text is trimmed, and blank text saves nothing; a re-edited caption that was emptied
        // is therefore not put back.
        String text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (editIndex == -1) {
                // A new caption takes the preview's colour and style and is centred on the crop
                // rect.
                SubtitleInfo info = new SubtitleInfo(text);
                info.setTextColor(subtitlePreview.getCurrentTextColor());
                Typeface typeface = subtitlePreview.getTypeface();
                // With a null typeface, the bold and italic flags keep whatever SubtitleInfo
                // already holds.
                if (typeface != null) {
                    info.setBold(typeface.isBold());
                    info.setItalic(typeface.isItalic());
                }
                RectF rectF = dataModel.getCropRect();
                info.setCenterX(rectF.centerX());
                info.setCenterY(rectF.centerY());
                subtitleView.addSubtitle(info);
            } else {
                currentSubtitle.setText(text);
                currentSubtitle.setTextColor(subtitlePreview.getCurrentTextColor());
                Typeface typeface = subtitlePreview.getTypeface();
                if (typeface != null) {
                    currentSubtitle.setBold(typeface.isBold());
                    currentSubtitle.setItalic(typeface.isItalic());
                }
                subtitleView.insertSubtitle(currentSubtitle, editIndex);
            }
        }
        // The reset also unregisters the layout listener, so a save started by the keyboard
        // closing cannot trigger a second save.
        resetEditState();
        InputUtls.hideKeyboard(editText);
    }

    /**
     * Any earlier layout listener is removed first, so at most one is ever registered on
     * contentView.
     */
    private void addLayoutListener() {
        // Also clears keyboardHidden back to true, so the next keyboard opening positions
        // editFrame again.
        subtitleView.setEditing(false);
        keyboardHidden = true;
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (contentView != null && editFrame != null) {
            layoutListener = this::onKeyboardLayout;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Keyboard height is estimated as root view height minus visible frame height, with 200 raw
     * pixels as the open threshold. Example: root 2400 and visible 1500 give 900. With
     * visibleRect.bottom 2400 and 100 dp equal to 300 px, editFrame moves to y 1200.
     */
    private void onKeyboardLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        int hideHeight = contentView.getRootView().getHeight() - visibleHeight;
        if (hideHeight > 200) {
            if (keyboardHidden) {
                keyboardHidden = false;
                contentView.getGlobalVisibleRect(visibleRect);
                float yv = visibleRect.bottom - hideHeight;
                float jv = CoreUtils.dip2px(context, 100f);
                int finalY = (int) (yv - jv);
                editFrame.setY(finalY);
            }
        } else if (!keyboardHidden) {
            keyboardHidden = true;
            // The keyboard closing acts as confirm: the text is saved and the listener is removed
            // by the reset inside saveSubtitle.
            saveSubtitle();
        }
        contentView.requestLayout();
    }
    //endregion

    //region 涂鸦相关
    private void initDoodleViews() {
        alphaSeekBar = (SeekBar) findView(R.id.sb_alpha);
        alphaText = (TextView) findView(R.id.tv_alpha);
        widthSeekBar = (SeekBar) findView(R.id.sb_width);
        colorScrollView = (ColorDragScrollView) findView(R.id.color_doodle);

        eraserButton = (ImageView) findView(R.id.btn_eraser);

        eraserButton.setOnClickListener(v -> {
            // Flips the button's selected state and passes the new state to the view as the eraser
            // mode.
            v.setSelected(!v.isSelected());
            subtitleView.setEraser(eraserButton.isSelected());
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 40 of max 100 gives 0.4 and the label "40%". The label follows
                // every change, but the view alpha follows only user drags.
                float pro = progress / (alphaSeekBar.getMax() + 0.0f);
                int v = (int) (pro * 100);
                String res = v + "%";
                alphaText.setText(res);
                if (fromUser) {
                    subtitleView.setDoodleAlpha(pro);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the stroke width; showDoodle pushes the initial value
                // itself.
                if (fromUser) {
                    float pro = progress / (alphaSeekBar.getMax() + 0.0f);
                    subtitleView.setDoodleWidth(pro);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Picking a colour also deselects the eraser button.
        colorScrollView.setColorChangedListener((val, oldColor) -> {
            subtitleView.setDoodleColor(val);
            eraserButton.setSelected(false);
        });

        // Undo and redo are delegated entirely to SubtitleView.
        findView(R.id.btn_revoke).setOnClickListener(v -> subtitleView.undo());

        findView(R.id.btn_reduction).setOnClickListener(v -> subtitleView.redo());
    }

    /**
     * 显示涂鸦
     */
    public void showDoodle() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        // Each call toggles the doodle panel and doodleMode together, and the text and sticker
        // panels are closed.
        if (findView(R.id.menu_doodle).getVisibility() == View.GONE) {
            findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
            doodleMode = true;
        } else {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            doodleMode = false;
        }
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        stickerView.unselectAll();

        // On every call, the view gets type 1 plus the colour, alpha and width currently shown by
        // the controls, so it matches the panel even after a toggle closes it.
        subtitleView.setType(1);
        subtitleView.setDoodleColor(colorScrollView.getCheckedColor());
        subtitleView.setDoodleAlpha(alphaSeekBar.getProgress() / (alphaSeekBar.getMax() + 0.0f));
        subtitleView.setDoodleWidth(widthSeekBar.getProgress() / (widthSeekBar.getMax() + 0.0f));
        eraserButton.setSelected(false);
    }

    /**
     * 显示贴纸
     */
    public void showSticker() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        // Toggles the sticker panel; the text and doodle panels are always closed first.
        if (findView(R.id.menu_sticker).getVisibility() == View.GONE) {
            findView(R.id.menu_sticker).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_sticker).setVisibility(View.GONE);
        }
        subtitleView.setType(0);
        stickerView.unselectAll();
    }
    //endregion

    public void exitEdit(boolean isPreview) {
        // A true argument commits: captions, doodles and stickers are read into the model before
        // clearAll and clearStickers empty the views, and onSave is called last.
        if (isPreview) {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.GONE);
            dataModel.setSubtitles(subtitleView.getSubtitleInfos());
            dataModel.setDoodles(subtitleView.getDoodleInfos());
            dataModel.setStickers(stickerView.getStickerList());
            subtitleView.setVisibility(View.GONE);
            subtitleView.clearAll();
            stickerView.setVisibility(View.GONE);
            stickerView.clearStickers();
            resetEditState();
            if (listener != null) {
                listener.onSave();
            }
        } else {
            // On discard, unsaved captions, doodles or stickers go through the confirmation
            // dialog; otherwise everything is cleared at once and onCancel2 is called.
            if (subtitleView.isChanged() || stickerView.hasStickers()) {
                showCancelDialog();
            } else {
                findView(R.id.menu_doodle).setVisibility(View.GONE);
                findView(R.id.menu_text).setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                subtitleView.clearAll();
                stickerView.setVisibility(View.GONE);
                stickerView.clearStickers();
                resetEditState();
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        }
    }

    public void release() {
        // Cancels any pending emoji measurement and removes the keyboard listener, so neither
        // fires after the screen is torn down.
        subtitleView.release();
        stickerView.clearStickers();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * Shared end state for saving, cancelling and exiting: editing off, keyboard flag reset, no
     * caption selected, and no layout listener.
     */
    private void resetEditState() {
        subtitleView.setEditing(false);
        keyboardHidden = true;
        editIndex = -1;
        currentSubtitle = null;
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * Must run before editing: it shows both overlay views and sizes them to the area, then loads
     * captions, doodles and stickers from the model.
     */
    public void setDisplayArea(RectF area) {
        subtitleView.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.VISIBLE);
        // The rect is copied, so later changes to the caller's object do not resize the views.
        this.area = new RectF(area);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        params.width = (int) this.area.width();
        params.height = (int) this.area.height();
        subtitleView.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        params.width = (int) this.area.width();
        params.height = (int) this.area.height();
        stickerView.setLayoutParams(params);

        subtitleView.setInfos(dataModel);
        // The sticker view gets the model plus the list returned by copyStickers.
        stickerView.setEditData(dataModel, dataModel.copyStickers());
    }

    //region interface
    public interface OnSubtitleListener {
        /**
         * onCancel2 is called after a discard, and onSave after exitEdit has written the edits to
         * the model.
         */
        void onCancel2();

        void onSave();
    }

    /**
     * Only one listener is kept; a later call replaces it, and a null listener is skipped by the
     * callers.
     */
    public void setListener(OnSubtitleListener listener) {
        this.listener = listener;
    }
    //endregion
}
