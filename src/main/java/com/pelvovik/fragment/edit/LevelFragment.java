/*
 * Lists the overlay items (IPip) that cover the player's current position and lets the user change
 * their stacking order. The host listeners come from onAttach or setListeners, and the shared
 * PipSortList comes from the param handler. getPipsAtPosition filters that list, and showList
 * passes the result to LevelAdapter. The top and bottom buttons and drag moves all reorder
 * PipSortList, push the new insert point to the editor video, refresh the editor, and record one
 * undo step on the first reorder of each showing. Player position callbacks rebuild the list only
 * when its contents appear to have changed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.LevelAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.utils.pop.LevelTypeHelper;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class LevelFragment extends BaseFragment implements
        PreviewPositionListener {

    /**
     * onViewCreated and setupRecyclerView call this without a null check, so it must be set before
     * the view is created.
     */
    public VideoHandlerListener videoHandlerListener;

    /**
     * Supplies the initially selected item through getPip and receives the user's selection
     * through setLevel2; onCreateView dereferences it without a check.
     */
    public ILevelListener levelListener;

    public RecyclerView recyclerView;
    public LevelAdapter adapter;
    public boolean isPad = false;
    public TextView topButton, bottomButton;
    /**
     * Shared ordered item list from the param handler, fetched again each time the fragment is
     * unhidden; the top, bottom and move calls reorder it in place.
     */
    public PipSortList pipSortList;
    public TextView listTypeView;
    public LevelTypeHelper levelTypeHelper;
    /**
     * Set by setListeners; when true, the type label and its arrow are hidden, either at once or
     * by the post in onCreateView once the views exist.
     */
    public boolean hideArrow = false;
    /**
     * When true, only items of the selected item's class, or classes grouped in
     * PipSortList.mStickerText, are listed and reordered. Reset to true in onCreateView and
     * changed from the type popup.
     */
    public boolean sameTypeOnly = true;
    /**
     * Recomputed in updateTypeLabel; when true, the list holds only effects with apply range 1 and
     * the type filter is ignored.
     */
    public boolean applyRangeOnly = false;
    /**
     * Makes beginLevelEdit record only once per showing; cleared in onViewCreated and whenever the
     * fragment is unhidden.
     */
    public boolean levelSent = false;
    public IPip selectedPip;
    /**
     * Copy of the rows showList last displayed; getPipsAtPosition checks new matches against it.
     */
    public ArrayList currentList = new ArrayList();
    /**
     * Set by getPipsAtPosition when a match is missing from currentList. onGetPosition clears it
     * before filtering.
     */
    public boolean listChanged = false;
    public int levelType = -1;

    public static LevelFragment newInstance() {
        return new LevelFragment();
    }

    /**
     * Records an undo step labelled with the level menu text before the first reorder of the
     * current showing; later reorders in the same showing record nothing.
     */
    private void beginLevelEdit() {
        if (!levelSent) {
            levelSent = true;
            videoHandlerListener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_level), 19);
        }
    }

    @Override
    public int onBackPressed() {
        // The sure button also routes here, so confirming and going back both end with
        // onSure(false).
        videoHandlerListener.onSure(false);
        return -1;
    }

    /**
     * Example with 3 rows: position 0 gives top off and bottom on, position 2 gives top on and
     * bottom off, and -1 (no selection) disables both.
     */
    public final void updateButtons(int position) {
        topButton.setEnabled(position > 0);
        bottomButton.setEnabled(position < adapter.getItemCount() - 1 && position >= 0);
    }

    /**
     * 获取指定位置的pip集合
     */
    public final List getPipsAtPosition(int position) {
        List list = new ArrayList();

        // With no selected item the result is empty, since both filters depend on its type.
        if (selectedPip != null) {
            int size = pipSortList.size();
            String className = selectedPip.getClass().getName();
            Objects.toString(selectedPip);
            // Walks the sorted list from its last index down, so the rows come out in reverse list
            // order.
            for (int i = size - 1; i >= 0; i--) {
                IPip pip = pipSortList.get(i);

                //不加绑定片段
                if (!(pip instanceof CollageInfo) || !((CollageInfo) pip).isBindScene()) {
                    long inPoint = pip.getStart();
                    long outPoint = pip.getEnd();
                    // Apply-range mode lists only effects with apply range 1 whose span covers the
                    // position.
                    if (applyRangeOnly) {
                        if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 1) {
                            if (pip.getStart() <= position && pip.getEnd() >= position) {
                                list.add(pip);
                                // Only new arrivals are detected here; items that dropped out are
                                // caught by the size check in onGetPosition.
                                if (!listChanged) {
                                    if (!currentList.contains(pip)) {
                                        listChanged = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // In normal mode, effects with apply range 1, and effects with apply range
                        // 0 that carry a PIP media object, are always skipped.
                        if (pip instanceof ExtEffectInfo && (((ExtEffectInfo) pip).getApplyRange() == 1 ||
                                (((ExtEffectInfo) pip).getApplyRange() == 0 && ((ExtEffectInfo) pip).getPIPMediaobject() != null)))
                            continue;
                        // Both ends are inclusive: an item spanning 1000 to 3000 is listed at
                        // position 1000 and at position 3000.
                        if (pip.getStart() <= position && pip.getEnd() >= position) {
                            if (!sameTypeOnly) {
                                list.add(pip);
                                if (!listChanged) {
                                    if (!currentList.contains(pip)) {
                                        listChanged = true;
                                    }
                                }
                            } else {
                                String pipClassName = pip.getClass().getName();
                                // An item matches when its class name equals the selected one, or
                                // when both class names appear in PipSortList.mStickerText.
                                if (TextUtils.equals(pipClassName, className)
                                        || (PipSortList.mStickerText.contains(className)
                                        && PipSortList.mStickerText.contains(pipClassName))) {
                                    list.add(pip);
                                    if (!listChanged) {
                                        if (!currentList.contains(pip)) {
                                            listChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 刷新列表数据
     */
    public final void reloadList() {
        // Rebuilds the list at the current player position and shows it without the change check
        // that onGetPosition applies; used after reorders and filter changes.
        listChanged = true;
        showList(getPipsAtPosition(videoHandlerListener.getCurrentPosition()));
    }

    public final void showList(List list) {
        // The adapter stays null if setupRecyclerView found no context, and then nothing is shown.
        if (adapter != null) {
            currentList.clear();
            currentList.addAll(list);
            // Stays -1 when there is no selection or the selected item is not in the new list,
            // which leaves both move buttons disabled.
            int selected = -1;
            if (null != selectedPip)
                selected = list.indexOf(selectedPip);

            final int size = list.size();
            {
                for (int i = 0; i < size; i++) {
                    Objects.toString(list.get(i));
                }
            }
            Objects.toString(selectedPip);
            // An empty result hides the tips and the list and shows the no-data view.
            if (list.size() == 0) {
                findView(R.id.tvTips).setVisibility(View.GONE);
                findView(R.id.no_data).setVisibility(View.VISIBLE);
                findView(R.id.dataLayout).setVisibility(View.GONE);
            } else {
                findView(R.id.tvTips).setVisibility(View.VISIBLE);
                findView(R.id.no_data).setVisibility(View.GONE);
                findView(R.id.dataLayout).setVisibility(View.VISIBLE);
            }
            adapter.setItems(list, selected);
            updateButtons(adapter.getSelectedPosition());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoHandlerListener) {
            videoHandlerListener = (VideoHandlerListener) context;
        }
        if (context instanceof ILevelListener) {
            levelListener = (ILevelListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout skips applyTopMenuHeight, which only the phone layout applies.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        levelTypeHelper = new LevelTypeHelper(getActivity());

        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_level, container, false);
        else {
            rootView = inflater.inflate(R.layout.fragment_edit_level, container, false);
            applyTopMenuHeight();
        }

        topButton = (TextView) findView(R.id.ivTop);
        bottomButton = (TextView) findView(R.id.ivBottom);
        // Moves the selected item up one level. The neighbour returned by top, or null, becomes
        // the insert reference for the editor.
        topButton.setOnClickListener(v -> {
            final int position = adapter.getSelectedPosition();
            if (position >= 0) {
                IPip pip = adapter.getItem(position);
                if (null != pip) {
                    beginLevelEdit();
                    /// / 向上调整-----
                    IPip next = pipSortList.top(pip, sameTypeOnly, applyRangeOnly);
                    videoHandlerListener.getEditorVideo().updatePIPInsertAt(pip.getPip(),
                            next != null ? next.getPip() : null, true);
                    videoHandlerListener.getEditor().refresh();

                    // The selection must be set before reloadList, so that showList finds its new
                    // row index and updates the buttons.
                    selectedPip = pip;
                    reloadList();
                    recyclerView.smoothScrollToPosition(0);

                }
            }

        });
        // Same flow as the top button, but it then scrolls to the selected item's new row if it is
        // still listed.
        bottomButton.setOnClickListener(v -> {
            final int position = adapter.getSelectedPosition();
            if (position >= 0 && position < adapter.getItemCount()) {

                IPip pip = adapter.getItem(position);
                if (null != pip) {
                    beginLevelEdit();
                    /// / 向下调整-----
                    IPip next = pipSortList.bottom(pip, sameTypeOnly, applyRangeOnly);
                    videoHandlerListener.getEditorVideo().updatePIPInsertAt(pip.getPip(),
                            next != null ? next.getPip() : null, true);
                    videoHandlerListener.getEditor().refresh();

                    selectedPip = pip;
                    reloadList();

                    if (adapter.getSelectedPosition() >= 0)
                        recyclerView.smoothScrollToPosition(adapter.getSelectedPosition());
                }
            }
        });

        listTypeView = (TextView) findView(R.id.tvListType);
        findView(R.id.viewListType).setOnClickListener(v -> showTypeMenu(v));

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_levels);

        // Only this block checks for a null handler. Everything after it assumes both listeners
        // are set.
        if (null != videoHandlerListener) {
            videoHandlerListener.registerPositionListener(this);
            pipSortList = videoHandlerListener.getParamHandler().getPipList();
        }
        selectedPip = levelListener.getPip();
        levelType = LevelTypeHelper.getLevelType(selectedPip);
        sameTypeOnly = true;
        setupRecyclerView();
        updateTypeLabel();
        // Posted so that it runs after the view is attached; it covers setListeners calls made
        // before the views existed.
        listTypeView.post(new Runnable() {
            @Override
            public void run() {
                if (hideArrow) {
                    listTypeView.setVisibility(View.INVISIBLE);
                    findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                }
            }
        });
        return rootView;
    }

    private void updateTypeLabel() {
        // Recomputed on every label update, so selecting a different item can switch between the
        // two filtering modes.
        applyRangeOnly = (selectedPip instanceof ExtEffectInfo && ((ExtEffectInfo) selectedPip).getApplyRange() == 1);
        if (sameTypeOnly) {
            listTypeView.setText(levelTypeHelper.getLevelText(levelType));
        } else {
            listTypeView.setText(R.string.vemultitrack_level_all_track);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != videoHandlerListener) {
            videoHandlerListener.unregisterPositionListener(this);
        }
    }

    @Override
    public void onGetPosition(int position) {
        // Ignored while hidden or with no selection. Example: [A,B] becoming [A] is shown because
        // the size changed, and [A,B] becoming [A,C] is shown because C is new, but [A,B] becoming
        // [B,A] is not shown.
        if (visible) {
            if (selectedPip != null) {
                listChanged = false;
                List list = getPipsAtPosition(position);
                if (listChanged || currentList.size() != list.size()) {
                    showList(list);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On reshow, the state is reloaded from the host. Clearing currentList means any non-empty
        // result differs in size and gets shown.
        if (!hidden) {
            levelSent = false;
            currentList.clear();
            pipSortList = videoHandlerListener.getParamHandler().getPipList();
            selectedPip = levelListener.getPip();
            levelType = LevelTypeHelper.getLevelType(selectedPip);
            updateTypeLabel();
            onGetPosition(videoHandlerListener.getCurrentPosition());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        levelSent = false;
        // Lets the first reorder after the view is created record an undo step, then fills the
        // list.
        onGetPosition(videoHandlerListener.getCurrentPosition());
    }

    public final void showTypeMenu(View view) {
        // The popup reads the current mode through getType. onSelected stores the new mode, then
        // refreshes the label and the list.
        levelTypeHelper.showPopup(view, levelType, selectedPip, new LevelTypeHelper.LevelTypCallback() {
            @Override
            public void onSelected(boolean sameOnly) {
                sameTypeOnly = sameOnly;
                updateTypeLabel();
                reloadList();
            }

            @Override
            public boolean getType() {
                return sameTypeOnly;
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.rv_level);

        Context context = getContext();
        // Without a context the adapter is never created, so showList and the move buttons are
        // left inert.
        if (context == null) {
            return;
        }

        adapter = new LevelAdapter(context, Glide.with(this));
        // A drag reorders the shared list and the editor in the same way as the buttons; the list
        // is not rebuilt, and only the button states are refreshed.
        adapter.setCallback((from, to) -> {

            beginLevelEdit();

            pipSortList.move(from, to);
            videoHandlerListener.getEditorVideo().updatePIPInsertAt(from.getPip(),
                    to != null ? to.getPip() : null, true);
            videoHandlerListener.getEditor().refresh();
            updateButtons(adapter.getSelectedPosition());
        });

        // A click passes the item's id to the host, then updates the selection, type and label;
        // the rows are not refiltered until the next reload or position change.
        adapter.setOnItemClickListener((OnItemClickListener<IPip>) (position, pipInfo) -> {
            // 设置Lvel排序
            levelListener.setLevel2(pipInfo.getId());
            selectedPip = pipInfo;
            levelType = LevelTypeHelper.getLevelType(selectedPip);
            updateTypeLabel();
            updateButtons(position);
        });

        ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(adapter, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);
        // Fills the list for the current position once the adapter is attached.
        onGetPosition(videoHandlerListener.getCurrentPosition());
    }

    /**
     * An alternative to onAttach for hosts that are not the activity context. It also hides the
     * type selector, at once if the views already exist.
     */
    public void setListeners(VideoHandlerListener handler, ILevelListener listener) {
        this.videoHandlerListener = handler;
        this.levelListener = listener;
        this.hideArrow = true;
        if (listTypeView != null) {
            listTypeView.setVisibility(View.INVISIBLE);
            findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }
    }
}
