/*
 * Hosts the picture-in-picture text editor. loadCollageInfo turns the collage from the arguments
 * into an image scene, plus a background scene when the first text is black, and a word list.
 * initEditors then wires a data handler, a drag handler and the bottom menu, and
 * rebuildVirtualVideo renders the scenes and captions into the preview. Taps and frame moves go
 * through hitTestWord, which sets selectedWord and the menu mode; menu callbacks open a
 * SubtitleNewFragment or LevelFragment panel in ll_fragment, and onSure(boolean) closes it and
 * rebuilds. onSure() exports a cover on a worker thread and hands its path and the words to
 * OnCallback.
 */
package com.pelvovik.fragment.pipText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextBaseFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画的文字编辑
 */
public abstract class PipTextRootBaseFragment extends BaseFragment implements VideoHandlerListener, ILevelListener, PipTextMenuFragment.Callback {

    /**
     * Read from the arguments in onAttach; loadCollageInfo dereferences it in onCreateView, so the
     * fragment must be created with those arguments.
     */
    public CollageInfo collageInfo;

    public PreviewFrameLayout previewLayout;
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;

    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;

    public BaseFragment currentFragment;
    public SubtitleNewFragment subtitleFragment;
    public LevelFragment levelFragment;

    /**
     * Holds the scene built from the original image in loadCollageInfo; cover export always
     * renders from this list.
     */
    public final List sceneList = new ArrayList();
    /**
     * Gets a scene only when the first added text is black; while it is non-empty, the preview
     * renders it instead of sceneList.
     */
    public final List bgSceneList = new ArrayList();

    public PipTextMenuFragment menuFragment;
    /**
     * Set by hitTestWord or selectDataById and cleared by clearSelection; openMenu, onCopy and
     * getPip read it.
     */
    public WordInfoExt selectedWord;

    /**
     * Width divided by height for the preview, set by updateAspectRatio; stays 1 if no image was
     * loaded.
     */
    public float aspectRatio = 1;
    /**
     * Replaced by the collage's own list in loadCollageInfo, then handed to dataHandler in
     * initEditors.
     */
    public ArrayList addTextList = new ArrayList();

    /**
     * 设置回调
     *
     * @param callback 流程参数
     */
    public void setOnCallback(OnCallback callback) {
        this.callback = callback;
    }

    public OnCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle argument = getArguments();
        if (null != argument) {
            collageInfo = argument.getParcelable("intent_extra_collections");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Order matters: loadCollageInfo must fill addTextList, the scene lists and aspectRatio
        // before initEditors passes the words to dataHandler and builds the preview from them.
        loadCollageInfo(collageInfo);
        initEditors();

        // Removing a pending message first keeps the auto-selection from being queued twice. The
        // 200 ms delay gives the preview time to get a size, since the handler multiplies by its
        // width and height.
        delayHandler.removeMessages(msgWhat);
        delayHandler.sendEmptyMessageDelayed(msgWhat, 200);
        return rootView;
    }

    public abstract int getLayoutId();

    /**
     * 初始化资源
     */
    private void initEditors() {
        dataHandler = new EditDataHandler(getContext(), null, null);
        dragHandler = new EditDragHandler(getActivity(), this, null, false);
        // The drag handler works on the drag_word and dbl_view views; its frame events come back
        // through the listener below into the selection and menu methods.
        dragHandler.initView(findView(R.id.drag_word), findView(R.id.dbl_view), null);
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            /**
             * 文字框编辑请求
             * @param request 是否到底部菜单
             */
            @Override
            public void onEditRequested(boolean request) {
                // With a panel open, an edit request only resets the subtitle input; otherwise,
                // request true opens the bubble menu for the selected word.
                if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment != null) {
                    if (currentFragment instanceof SubtitleNewFragment) {
                        subtitleFragment.resetInput();
                    }
                } else if (request) {
                    //弹出气泡
                    openMenu(SubtitleNewFragment.bubbleMenuIndex);
                }
            }

            /**
             * 文字框位置移动
             */
            @Override
            public void onPositionMove(final float x, final float y) {
                // Moving the frame re-runs the hit test at the new point; selectWordAt ignores it
                // while a panel is open.
                selectWordAt(x, y);
            }

            @Override
            public void onFrameChanged() {

            }

            @Override
            public void setViewVisible(boolean visible) {

            }

            @Override
            public void onDelete() {
                // Edit mode is left before the word is removed, and the preview is then rebuilt
                // without it.
                dragHandler.exitEdit();
                if (selectedWord != null) {
                    dataHandler.removeWordExt(selectedWord);
                    menuFragment.setMenuMode(1);
                }
                refresh(true);
                // If a panel is open and its back handling returns 0, the panel is closed the same
                // way as a confirmation.
                if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment.onBackPressed() == 0) {
                    onSure(false);
                }
            }
        });
        dataHandler.addWordList(addTextList);

        // initViews must run before initMenu, because rebuildVirtualVideo, reached from initMenu,
        // needs videoView and previewLayout.
        initViews();
        initMenu();
    }

    private void initViews() {
        previewLayout = findView(R.id.pfl_video);
        videoView = findView(R.id.vvp_video);
        videoView.enableViewBGHolder(true);
        findView(R.id.pfl_video).setOnTouchListener((v, event) -> {
            // Only single-finger touches with nothing selected trigger a hit test. Returning false
            // leaves the touch unconsumed, so the layout's normal handling still runs.
            if (selectedWord == null && event.getPointerCount() == 1) {
                hitTestWord(event.getX(), event.getY());
            }
            return false;
        });

    }

    private void addScenesToVideo(final VirtualVideo virtualVideo, final boolean isCancelBg) {
        // isCancelBg true, used by cover export, always takes the original image scene; otherwise
        // the background scene replaces it when one exists. Each scene gets Integer.MIN_VALUE as
        // its background before being added.
        if (isCancelBg) {
            for (Object scene : sceneList) {
                ((Scene) scene).setBackground(Integer.MIN_VALUE);
                virtualVideo.addScene((Scene) scene);
            }
        } else {
            if (bgSceneList.size() == 0) {
                for (Object scene : sceneList) {
                    ((Scene) scene).setBackground(Integer.MIN_VALUE);
                    virtualVideo.addScene((Scene) scene);
                }
            } else {
                for (Object scene : bgSceneList) {
                    ((Scene) scene).setBackground(Integer.MIN_VALUE);
                    virtualVideo.addScene((Scene) scene);
                }
            }
        }
        // Every word's caption is added on top as a sub template, so the output carries all
        // current texts.
        ArrayList<WordInfoExt> caption = dataHandler.getWordInfos();
        if (caption.size() > 0) {
            for (WordInfoExt wordInfo : caption) {
                virtualVideo.addSubTemplate(wordInfo.getCaption());
            }
        }
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
    }

    /**
     * Rebuilds the preview from scratch. The VirtualVideo is created once and reset on later
     * calls, and both the view and its layout take aspectRatio before the scenes and captions are
     * added and built. Does nothing once onDestroy has nulled videoView; a build
     * InvalidStateException is only printed.
     */
    private void rebuildVirtualVideo() {
        if (videoView != null) {
            if (virtualVideo == null) {
                virtualVideo = new VirtualVideo();
            } else {
                virtualVideo.reset();
            }
            virtualVideo.enablePIPMode(true);
            videoView.reset();
            videoView.setPreviewAspectRatio(aspectRatio);
            previewLayout.setAspectRatio(aspectRatio);
            addScenesToVideo(virtualVideo, false);
            try {
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成封面
     */
    public void exportCover() {
        // While a text panel exists, confirming only runs its back handling and returns; the cover
        // is exported on a later confirmation.
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
            return;
        }
        SysAlertDialog.showLoadingDialog(getContext(),getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String coverPath = null;

            @Override
            public void onBackground() {

                // Template words get their bubble recovered again on the worker thread, as
                // loadCollageInfo does, before the cover is rendered.
                if (addTextList.size() > 0) {
                    for (Object wordInfoExt : addTextList) {
                        if (((WordInfoExt) wordInfoExt).isTemplate()) {
                            ((WordInfoExt) wordInfoExt).recoverBubble();
                        }
                    }
                }
                // createCover gets a callback that fills its own VirtualVideo with the original
                // image and the captions, leaving out the background scene.
                coverPath = CoverUtils.createCover(getContext(), aspectRatio, 0f, video -> addScenesToVideo(video, true));
            }

            @Override
            public void onEnd() {
                // onEnd runs after onBackground, so coverPath holds whatever createCover returned;
                // the caller receives it together with the current word list.
                super.onEnd();
                SysAlertDialog.cancelLoadingDialog();
                if (callback != null) {
                    callback.onResult(coverPath, dataHandler.getWordInfos());
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling both after release makes rebuildVirtualVideo and refreshPreview skip any later
        // call.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        // showFragmentIn hides the previous panel and records the new one; the container is then
        // made visible and slid in from the bottom.
        showFragmentIn(R.id.ll_fragment, fragment);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        findView(R.id.ll_fragment).startAnimation(slideIn);
        currentFragment = fragment;
    }

    private void hideSubFragment() {
        // The panels live in the parent fragment manager, so they are hidden there. Dropping
        // subtitleFragment makes the next openMenu build a fresh one, while levelFragment is kept
        // and reused.
        FragmentManager fm = getParentFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        subtitleFragment = null;
        currentFragment = null;
        findView(R.id.ll_fragment).setVisibility(View.GONE);
    }

    @Override
    public FrameLayout getContainer() {
        return findView(R.id.linear_container);
    }

    /**
     * Cuts a cropWidth by cropHeight region from the top-left corner; both must fit inside the
     * source, or createBitmap throws. With isRecycled set, the source is recycled only when
     * createBitmap returned a different bitmap, since it can return the source itself when the
     * crop covers it unchanged.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropWidth, int cropHeight, boolean isRecycled) {
        if (bitmap == null) {
            return null;
        }

        Bitmap result = null;
        /*左上角的x，y坐标，裁切的宽高，*/
        result = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight, null, false);

        if (isRecycled && !bitmap.equals(result) && !bitmap.isRecycled()) {
            //释放原图
            bitmap.recycle();
        }
        return result;
    }

    private void initMenu() {
        // 创建增效字幕菜单fragment
        menuFragment = PipTextMenuFragment.newInstance();
        // The menu reports taps back through this fragment's PipTextMenuFragment.Callback methods.
        // It is placed with the child fragment manager, unlike the panels.
        menuFragment.setCallback(this);
        // 增效字幕菜单加入容器
        replaceChildFragment(R.id.menufragment, menuFragment);

        previewLayout.setAspectRatio(aspectRatio);
        rebuildVirtualVideo();
    }

    public final int msgWhat = 100;
    /**
     * Runs on the main looper. For msgWhat it selects the first word by hit-testing the centre of
     * its show rectangle, scaled from fractions to preview pixels; for example, centre (0.5, 0.25)
     * on a 1080 by 720 preview becomes (540, 180).
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgWhat) {
                ArrayList<WordInfoExt> words = dataHandler.getWords();
                if (words != null && words.size() > 0) {
                    WordInfoExt wordInfoExt = words.get(0);
                    RectF showRectF = wordInfoExt.getShowRectF();
                    selectWordAt(previewLayout.getWidth() * showRectF.centerX(), previewLayout.getHeight() * showRectF.centerY());

                }

            }
        }
    };

    @Override
    public void selectScene(int iFlyCode) {

    }

    @Override
    public void updateIcon(int videoWidth, String videoPath) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public int getCurrentPosition() {
        // Converts the view's float position with Utils.floatToMillis and returns 0 when no view
        // exists; hitTestWord compares word ranges against this value.
        return videoView != null ? Utils.floatToMillis(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void onSeekTo(int position, boolean autoPlay) {

    }

    @Override
    public ImageView getTipView() {
        return null;
    }

    @Override
    public void refreshPlayer(boolean isFrom, int[] val) {

    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public List getSceneList() {
        return sceneList;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void onImageSelected(String result) {

    }

    @Override
    public void setLoopPlay(boolean playing) {

    }

    @Override
    public boolean onClickOutside(float x, float y) {
        return true;
    }

    @Override
    public void setPreviewAspectRatio(float progress) {

    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return dataHandler;
    }

    @Override
    public List getCollageList() {
        return null;
    }

    @Override
    public boolean canAddAt(int type) {
        return true;
    }

    @Override
    public boolean isBindScene() {
        return false;
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public void onTrackChanged() {

    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void setEditEnabled(boolean isPlaying) {

    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * The reload flag is not used; every refresh rebuilds the whole preview.
     */
    public void refresh(boolean reload) {
        rebuildVirtualVideo();
    }

    @Override
    public void onSure() {
        exportCover();
    }

    @Override
    public void onSure(boolean success) {
        // Closes the panel, drops the selection, returns the menu to mode 1 and rebuilds, so edits
        // made in the panel appear in the preview.
        hideSubFragment();
        clearSelection();
        menuFragment.setMenuMode(1);
        rebuildVirtualVideo();
    }

    @Override
    public void onFlower() {
        openMenu(TextBaseFragment.flowerMenuIndex);
    }

    @Override
    public void onColor() {
        openMenu(TextBaseFragment.styleMenuIndex);
    }

    @Override
    public void onAlign() {
        openMenu(SubtitleNewFragment.positionMenuIndex);
    }

    @Override
    public void onAddText() {
        clearSelection();
        openMenu(SubtitleNewFragment.bubbleMenuIndex);
    }

    @Override
    public void onCopy() {
        // Requires a selected word. The copy gets a fresh id, level -1 and a timeline from 0 to
        // 3000, and is added through the undo path; the original stays selected.
        WordInfoExt newWord = selectedWord.copy();
        newWord.setId(Utils.getNanoSuffix());
        newWord.setLevel(-1);
        newWord.setTimeline(0, 3000);
        newWord.refresh(true);
        dataHandler.addWordInfoWithUndo(newWord, false);
    }

    @Override
    public void onDelete2() {
        // Follows the same steps as the drag handler's onDelete: exit edit, remove the selected
        // word, rebuild, and close an open panel whose back handling returns 0.
        dragHandler.exitEdit();
        if (selectedWord != null) {
            dataHandler.removeWordExt(selectedWord);
            menuFragment.setMenuMode(1);
        }
        refresh(true);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment.onBackPressed() == 0) {
            onSure(false);
        }
    }

    @Override
    public int[] getCurrentSceneRange() {
        return new int[0];
    }

    @Override
    public void selectDataById(int materialId) {
        // Searches from the end of the word list, like hitTestWord, so with duplicate ids the last
        // entry wins; an unknown id resets the menu and clears the selection.
        ArrayList<WordInfoExt> words = dataHandler.getWords();
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfoExt info = words.get(i);
            if (info.getId() == materialId) {
                selectedWord = info;
                dragHandler.editByType(i, 3002);
                menuFragment.setMenuMode(8);
                return;
            }
        }
        menuFragment.setMenuMode(1);
        clearSelection();
    }

    @Override
    public void onBubble() {
        openMenu(SubtitleNewFragment.bubbleMenuIndex);
    }

    public void onClipTypeChanged(int clipType) {

    }

    @Override
    public void playRange(int length, int measuredWidth, int colorType) {

    }

    /**
     * Width over height of the clip rectangle, or of the media itself when the clip width is 0;
     * checkIsLandRotate swaps the two. A 1920 by 1080 clip gives about 1.78, or 0.5625 when
     * rotated.
     */
    public final void updateAspectRatio(MediaObject mo) {

        if (mo.getClipRectF().width() != 0) {
            if (mo.checkIsLandRotate()) {
                aspectRatio = mo.getClipRectF().height() / mo.getClipRectF().width();
            } else {
                aspectRatio = mo.getClipRectF().width() / mo.getClipRectF().height();
            }
        } else {
            if (mo.checkIsLandRotate()) {
                aspectRatio = (float) mo.getHeight() / mo.getWidth();
            } else {
                aspectRatio = (float) mo.getWidth() / mo.getHeight();
            }
        }
    }

    @Override
    public void saveEffect() {

    }

    @Override
    public void onEdit() {
        openMenu(SubtitleNewFragment.bubbleMenuIndex);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {

    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {

    }

    @Override
    public void setTransitionList(ArrayList level) {

    }

    @Override
    public IPip getPip() {
        return selectedWord;
    }

    /**
     * 加载画中画的文字和原图
     */
    public void loadCollageInfo(CollageInfo info) {
        // Needs a non-null info. Its text list becomes addTextList, and template entries get their
        // bubble recovered before use.
        addTextList = info.getAddTextList();
        if (addTextList.size() > 0) {
            for (Object wordInfoExt : addTextList) {
                if (((WordInfoExt) wordInfoExt).isTemplate()) {
                    ((WordInfoExt) wordInfoExt).recoverBubble();
                }
            }
        }
        MediaObject obj = null;
        try {
            // If this constructor throws, obj stays null, so no scene is added and aspectRatio
            // keeps its value. A failure while building the background skips only the background,
            // since obj is already set.
            obj = new MediaObject(info.getAddTextOriginalImageUrl());

            // 文字为黑色时加入背景图
            if (addTextList.size() > 0 &&
                    ((WordInfoExt) addTextList.get(0)).getCaptionItem().getTextColor() == Color.parseColor("#000000")) {

                // The background is scaled up, without keeping its proportions, until each side is
                // at least the image's. For example, 1000 by 400 against an 800 by 600 image
                // becomes 1000 by 600, and cropBitmap then keeps the top-left 800 by 600.
                Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_text_bg_w);
                if (bgBitmap != null && (bgBitmap.getWidth() < obj.getWidth() || bgBitmap.getHeight() < obj.getHeight())) {
                    bgBitmap = Bitmap.createScaledBitmap(bgBitmap, Math.max(bgBitmap.getWidth(), obj.getWidth()),
                            Math.max(bgBitmap.getHeight(), obj.getHeight()), true);
                }
                MediaObject bmObj = new MediaObject(cropBitmap(bgBitmap, obj.getWidth(), obj.getHeight(), true));
                // The clip covers the whole cropped bitmap, so the background scene matches the
                // image's pixel size.
                bmObj.setClipRectF(new RectF(0, 0, obj.getWidth(), obj.getHeight()));
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(bmObj);
                bgSceneList.add(scene);
            }
        } catch (com.alvaza.exception.InvalidArgumentException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            // The collage crop is applied before updateAspectRatio, so the preview ratio follows
            // the cropped region.
            obj.setClipRectF(info.getAddTextCrop());
            updateAspectRatio(obj);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(obj);
            sceneList.add(scene);
        }
    }

    /**
     * 选中文字
     */
    public final void selectWordAt(float x, float y) {
        // While a panel is open, taps and frame moves leave the selection unchanged.
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment != null) {
            return;
        }
        hitTestWord(x, y);
    }

    public final void hitTestWord(float x, float y) {
        ArrayList<WordInfoExt> words = dataHandler.getWords();
        float curPos = getCurrentPosition();
        // Walks from the end of the list, so the last matching word wins. Only words whose
        // start-to-end range covers the current position are tested.
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfoExt info = words.get(i);
            if (info.getStart() <= curPos && info.getEnd() >= curPos) {
                RectF baseRect = info.getShowRectF();
                Matrix matrix = new Matrix();
                // The touch point is scaled to fractions of the preview, the same space as the
                // show rectangle, then rotated by the negative text angle about the rectangle's
                // centre, so a plain contains test works for rotated text. On a 1000 by 500
                // preview, a touch at (500, 250) maps to (0.5, 0.5) before rotation.
                matrix.setRotate(-info.getAngle(), baseRect.centerX(), baseRect.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, new float[]{x / previewLayout.getWidth(), y / previewLayout.getHeight()});
                if (baseRect.contains(dst[0], dst[1])) {
                    selectedWord = info;
                    dragHandler.editByType(i, 3002);
                    menuFragment.setMenuMode(8);
                    return;
                }
            }
        }
        // With no hit, the menu returns to mode 1 and the selection is cleared.
        menuFragment.setMenuMode(1);
        clearSelection();
    }


    public final void openMenu(int select) {
        // The text panel is created lazily and wired to this fragment, the drag handler, the
        // ll_fragment layout and the colour picker. hideSubFragment discards it, so this setup
        // runs again after each close.
        if (subtitleFragment == null) {
            subtitleFragment = SubtitleNewFragment.newInstance(true);
            subtitleFragment.fixedDuration = true;
            subtitleFragment.setVideoHandler(this);
            subtitleFragment.setFragmentLayout(findView(R.id.ll_fragment), null);
            subtitleFragment.setDragHandler(dragHandler);
            subtitleFragment.setColorPicker(findView(R.id.text_color_picker));
        }
        // With no selection, the panel opens without a word; onAddText clears the selection first
        // for exactly this case.
        if (selectedWord != null) {
            subtitleFragment.setWord(selectedWord, MenuType.valueOf(select), false);
        }
        showFragment(subtitleFragment);
    }

    public final void clearSelection() {
        dragHandler.exitEdit();
        selectedWord = null;
    }

    public final void replaceChildFragment(int containerId, Fragment fragment) {
        // Uses the child fragment manager and tolerates state loss; only the bottom menu is placed
        // this way.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onLevel() {
        //设置图层
        if (null == levelFragment) {
            // Created once and kept across panel closes; this fragment serves as both of its
            // listeners.
            levelFragment = LevelFragment.newInstance();
            levelFragment.setListeners(this, this);
        }
        showFragment(levelFragment);
    }

    public final void showFragmentIn(int container, BaseFragment f) {
        if (f == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The previous panel is hidden, not removed, in the same transaction that shows the new
        // one.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment not yet added is removed and then added to the container before being shown;
        // one already added is only shown. currentFragment changes immediately, even though the
        // commit runs asynchronously.
        if (!f.isAdded()) {
            transaction.remove(f);
            transaction.add(container, f).show(f).commitAllowingStateLoss();
        } else {
            transaction.show(f).commitAllowingStateLoss();
        }
        currentFragment = f;
    }

    /**
     * Receives the exported cover's path and the current word list once exportCover finishes.
     */
    public interface OnCallback {
        void onResult(String coverFile, ArrayList infos);
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void setColorPicking(boolean picking) {

    }

    @Override
    public void reload(boolean rebuild) {
        // The rebuild flag is passed on, but refresh ignores it.
        refresh(rebuild);
    }

    @Override
    public void refreshSound() {

    }

    @Override
    public void refreshSound(boolean seek) {

    }

    @Override
    public void refreshTimeline(boolean isInit) {

    }

    @Override
    public void refreshScene() {

    }

    @Override
    public void onFilterRenamed(int id, String name) {

    }

    @Override
    public void applyAdjust(boolean cancel) {

    }

    @Override
    public void refreshPreview() {
        // Redraws the existing view without rebuilding scenes; does nothing after onDestroy.
        if (videoView != null) {
            videoView.refresh();
        }
    }

    @Override
    public void setPreviewEnabled(boolean b) {

    }

    /**
     * The texts are placed over the whole picture.
     */
    @Override
    public int[] getTimeRange() {
        return new int[]{0, getDuration()};
    }

    @Override
    public void onEffectApplied(int filterId, String name) {

    }

    /**
     * The level list picks a text by its id, as a tap on the preview does.
     */
    @Override
    public void setLevel2(int id) {
        selectDataById(id);
    }
}
