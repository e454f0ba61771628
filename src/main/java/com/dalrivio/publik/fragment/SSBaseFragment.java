/*
 * Base for timeline editing fragments. onViewCreated calls initViews, which binds the toolbar and
 * timeline views, gets the list adapter from createAdapter and attaches a ScrollHandler whose
 * scroll position seeks the editor and updates the time display, then calls initTimeline last. An
 * item tap pauses playback before onItemSelected. Back handling closes a visible special menu
 * first, and model is released when the view and the fragment are destroyed.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtButton;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseScrollAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.pelvovik.listener.ITimeLine;
import com.dalrivio.publik.mvp.model.BaseModel;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.ScrollHandler;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载时间轴
 *
 */

public abstract class SSBaseFragment<E extends ITimeLine, T extends BaseScrollAdapter, M extends BaseModel>
        extends BaseFragment {

    public ExtButton addButton;
    public ExtButton deleteButton, textToMusicButton, editButton, aiButton;
    public ImageView fastStartButton, fastEndButton;
    public LinearLayout timeLayout;
    public TextView addProgressView, totalDurationView;
    /**
     * Set only when the host implements IVideoEditorHandler, so every use checks for null.
     */
    public IVideoEditorHandler editorHandler;
    /**
     * Cast in the same branch as editorHandler, so a host implementing IVideoEditorHandler must
     * also implement VideoHandleListener.
     */
    public VideoHandleListener handleListener;
    public ImageView playerStateView;
    public View subtitleAddLayout;
    public ThumbNailLines thumbNailLines;
    public TimelineHorizontalScrollView subtitleScrollView;
    public RecyclerView recyclerView;
    public ScrollHandler scrollHandler;
    public T adapter;
    public List<E> items = new ArrayList<E>();

    public List<E> backupItems = new ArrayList<E>();
    public E timeLine;
    public E selectedItem;//选中某个点
    public M model;
    public LinearLayout subtitleMediaLayout;
    public View specialMenuLayout;
    public View wordHintView;

    /**
     * A visible special menu is only hidden, and -1 is returned without onCloseClicked or the base
     * handling.
     */
    @Override
    public int onCancel4() {
        if (specialMenuLayout != null && (specialMenuLayout.getVisibility() == View.VISIBLE)) {
            hideSpecialMenu();
            return -1;
        }

        onCloseClicked();
        return super.onCancel4();
    }

    public final void initViews() {
        addButton = (ExtButton) getChildView(R.id.btn_add_item);
        deleteButton = (ExtButton) getChildView(R.id.btn_del_item);
        textToMusicButton = (ExtButton) getChildView(R.id.btn_text_to_music_item);
        editButton = (ExtButton) getChildView(R.id.btn_edit_item);
        aiButton = (ExtButton) getChildView(R.id.btn_ai_distinguish);
        // Runs right after aiButton is bound, so isAiEnabled is queried before initTimeline.
        updateAiButtonState();
        timeLayout = (LinearLayout) getChildView(R.id.llTime);
        addProgressView = (TextView) getChildView(R.id.tvAddProgress);
        totalDurationView = (TextView) getChildView(R.id.tv_total_duration);
        fastStartButton = (ImageView) getChildView(R.id.btn_fast_start);
        fastEndButton = (ImageView) getChildView(R.id.btn_fast_end);
        specialMenuLayout = getChildView(R.id.special_menu_layout);

        addButton.setOnClickListener(view -> onAddClicked());
        playerStateView = (ImageView) getChildView(R.id.ivPlayerState);
        subtitleAddLayout = getChildView(R.id.subtitle_add_layout);

        subtitleScrollView = (TimelineHorizontalScrollView) getChildView(
                R.id.priview_subtitle_line);

        subtitleMediaLayout = (LinearLayout) getChildView(
                R.id.subtitleline_media);

        thumbNailLines = (ThumbNailLines) getChildView(R.id.subline_view);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setScrollView(subtitleScrollView);
        thumbNailLines.setNeedOverall(true);

        wordHintView = getChildView(R.id.word_hint_view);

        deleteButton.setOnClickListener(view -> onDeleteClicked());
        editButton.setOnClickListener(view -> onEditClicked());
        getChildView(R.id.btnRight).setOnClickListener(view -> onConfirmClicked());

        recyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter must exist before the click listener, the RecyclerView and the ScrollHandler
        // use it.
        adapter = createAdapter();

        // Playback is paused before the subclass handles the selection.
        adapter.setOnItemClickListener((pos, v) -> {
            if (editorHandler != null && editorHandler.isPlaying()) {
                editorHandler.pause();
            }
            onItemSelected(pos, (ITimeLine) v);
        });
        recyclerView.setAdapter(adapter);

        // Each position reported while scrolling seeks the editor, if attached, and updates the
        // time display with change set to true.
        scrollHandler = new ScrollHandler(recyclerView, layoutManager, adapter, position -> {
            if (editorHandler != null) {
                editorHandler.seekTo(position);
            }
            updateTimePosition(position, true);
        });
        scrollHandler.attach();

        // Called last, so the subclass sees every view, the adapter and the scroll handler already
        // set up.
        initTimeline();
    }


    //更多,具体的操作
    public abstract T createAdapter();

    public abstract void initTimeline();

    public abstract void updateTimePosition(int progress, boolean change);

    public abstract void onItemSelected(int pos, ITimeLine v);


    public abstract void onAddClicked();


    public abstract void onCloseClicked();

    public abstract void onConfirmClicked();

    public abstract void onDeleteClicked();

    public abstract void onEditClicked();

    public abstract void hideSpecialMenu();

    /**
     * Mirrors isAiEnabled; subclasses can call it again when that answer changes.
     */
    public void updateAiButtonState() {
        if (isAiEnabled()) {
            aiButton.setEnabled(true);
        } else {
            aiButton.setEnabled(false);
        }
    }

    public abstract boolean isAiEnabled();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The context field comes from the base class.
        this.context = getContext();
        if (getActivity() instanceof IVideoEditorHandler) {
            editorHandler = (IVideoEditorHandler) getActivity();
            handleListener = (VideoHandleListener) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release can run here and in onDestroyView, so it may be called twice for one model.
        if (model != null)
            model.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needs initViews to have run, since scrollHandler is created there.
        scrollHandler.detach();
        if (model != null)
            model.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Only hides the left button; its close listener is still set below.
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
        }
        getChildView(R.id.btnLeft).setOnClickListener(v -> onCloseClicked());
    }
}
