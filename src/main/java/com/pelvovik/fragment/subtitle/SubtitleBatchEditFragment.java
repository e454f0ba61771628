/*
 * A batch editor for every subtitle word taken from the param handler, shown as a list in a
 * RecyclerView. Tapping a row pauses playback, seeks to that word and opens an inline EditText
 * whose changes are written straight into the WordInfoExt. Scrolling the list seeks the video to
 * the first fully visible word, and select mode allows many words to be deleted at once. The
 * editing flag makes sure an undo point is recorded only once per session; it is reset when the
 * fragment is left or shown again. The ready flag keeps scroll handling off until the posted first
 * highlight has run.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BatchEditAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;

public class SubtitleBatchEditFragment extends BaseFragment {
    public VideoHandlerListener listener;
    public TextView deleteView;
    public RecyclerView recyclerView;
    public TextView countView;
    public TextView selectView;
    public BatchEditAdapter adapter;
    public EditText editText;
    public WordInfoExt currentWord;
    public RelativeLayout subtitleLayout;
    public ImageView backgroundView;
    public EditDragHandler dragHandler;
    public OnItemClickListener itemClickListener;
    public boolean ready = false;

    public boolean selectMode = false;
    public boolean isPad = false;

    private void hideKeyboard() {
        InputUtls.hideKeyboard(editText);
    }


    public static SubtitleBatchEditFragment newInstance() {
        return new SubtitleBatchEditFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        listener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition stores the pad flag and also picks the layout.
        if ((isPad = SdkEntry.getSdkService().getUIConfig().isPad()))
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_bacth_edit, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_bacth_edit, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        wordList = listener.getParamHandler().getWordInfoList();
        editText = (EditText) findView(R.id.subtitle_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //设置事件，为了撤销或恢复
                if (!editing && start > 0) {
                    editing = true;
                    listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_batch_edit), 3002);
                }
                // An empty field stores the hint text in the word, so the subtitle never becomes
                // empty.
                boolean isHint = charSequence.length() > 0 ? false : true;
                if (currentWord != null) {
                    if (isHint) {
                        currentWord.setText(editText.getHint().toString());
                    } else {
                        // 字数限制
                        String inputText = charSequence.toString();
                        // The max-lines value is used here as a character cap. For example, with
                        // maxLines 20 a 25-character input stores only its first 20 characters,
                        // while the field itself still shows all 25.
                        int maxLine = editText.getMaxLines();
                        if (maxLine > 0
                                && inputText.length() > maxLine)
                            currentWord.setText(inputText.substring(0, maxLine));
                        else
                            currentWord.setText(inputText);
                    }
                    // The word is re-measured after its text changes and before the adapter
                    // redraws it.
                    currentWord.refreshMeasuring();
                    adapter.updateWord(currentWord);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        subtitleLayout = (RelativeLayout) findView(R.id.rl_subtitle);
        backgroundView = (ImageView) findView(R.id.ivBackground);
        deleteView = (TextView) findView(R.id.tvDelete);
        countView = (TextView) findView(R.id.tvNum);
        countView.setText(getString(R.string.vemultitrack_sub_num, wordList.size()));
        selectView = (TextView) findView(R.id.tvSelect);
        recyclerView = (RecyclerView) findView(R.id.rvData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BatchEditAdapter(getContext());
        adapter.setOnBacthEditListener(new BatchEditAdapter.OnBacthEditListener() {

            @Override
            public void onItemSelected(int index) {
                listener.onVideoPause();
                //更新当前的文本参数
                currentWord = (WordInfoExt) wordList.get(index);
                //文本选中状态，交给dragHandler管理
                dragHandler.editWordInfo(currentWord);
                // Start times are in milliseconds, the same unit as updateHighlight's currentTime.
                // Seeking 50 ms past the start lands just inside the word.
                listener.onSeekTo(currentWord.getStart() + 50, true);
                recyclerView.scrollToPosition(index);
                // The second call pins the selected row to the top of the list, with no offset.
                layoutManager.scrollToPositionWithOffset(index, 0);
                subtitleLayout.setVisibility(View.VISIBLE);
                String text = currentWord.getText();
                editText.setText(text);
                // Puts the cursor at the end of the loaded text before the keyboard is shown.
                editText.setSelection(text.length());
                InputUtls.showInput(editText);
            }

            @Override
            public void onDelete(int position) {
                listener.onVideoPause();
                if (!editing) {
                    editing = true;
                    listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_batch_edit), 3002);
                }
                // The entry is removed from the handler and its caption object is dropped before
                // the item leaves wordList, because both steps read the item by position.
                listener.getParamHandler().removeWordExt((WordBaseExt) wordList.get(position));
                ((WordInfoExt) wordList.get(position)).getCaption().removeListLiteObject(false);
                wordList.remove(position);
                dragHandler.exitEdit();
                listener.getEditor().refresh();
                adapter.setWords(wordList);
                countView.setText(getString(R.string.vemultitrack_sub_num, wordList.size()));
            }

            @Override
            public void onSelectionChanged(boolean hasSelected) {
                // Delete is enabled only while at least one row is selected.
                if (hasSelected)
                    deleteView.setEnabled(true);
                else
                    deleteView.setEnabled(false);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setWords(wordList);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 预览中不处理滚动
                if (listener.getEditor().isPlaying()) {
                    return;
                }
                //初始定位完成前不处理
                if (!ready) {
                    return;
                }
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // and then nothing is sought. Otherwise the row selection is cleared and both
                // video and list move to that word's start.
                listener.getEditor().pause();
                //得到当前界面第一个完全可见子项的Position
                int i = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (i > -1) {
                    adapter.setSelectedIndex(-1);
                    listener.onSeekTo(((WordInfoExt) wordList.get(i)).getStart(), true);
                    adapter.setCurrentTime(((WordInfoExt) wordList.get(i)).getStart());
                }
            }
        });
        // Tapping the background always hides the keyboard. It closes the inline editor and
        // reloads the list if the editor is open; otherwise it leaves through onBackPressed.
        backgroundView.setOnClickListener(v -> {
            hideKeyboard();

            if (subtitleLayout.getVisibility() == View.VISIBLE) {
                subtitleLayout.setVisibility(View.GONE);
                wordList = listener.getParamHandler().getWordInfoList();
                adapter.setWords(wordList);

            } else {
                onBackPressed();
            }
        });

        // Switches select mode on and off. Entering it unselects every row and shows Delete
        // disabled until onSelectionChanged enables it, and hides the background. Leaving it
        // clears the selection, hides Delete and shows the background again.
        selectView.setOnClickListener(v -> {
            if (selectMode) {
                selectMode = false;
                selectView.setText(R.string.vemultitrack_select);
                adapter.clearSelection();
                deleteView.setVisibility(View.GONE);
                deleteView.setEnabled(true);
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                selectMode = true;
                adapter.setSelectAll(false);
                selectView.setText(R.string.vemultitrack_deselect_all);
                deleteView.setEnabled(false);
                deleteView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.GONE);
            }

        });

        deleteView.setOnClickListener(v -> {
            if (!editing) {
                editing = true;
                listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_batch_edit), 3002);
            }
            // Raw list of selected ids, unboxed to int below.
            ArrayList ids = adapter.getSelectedIds();
            // For each word, every selected id is checked. On a match the word is removed and j is
            // stepped back so the word that moved into slot j is checked next. For example, with
            // ids [5,7] and words [5,6,7]: 5 is removed, giving [6,7]; j returns to 0, 6 is kept,
            // then 7 is removed.
            for (int j = 0; j < wordList.size(); j++) {
                for (int i = 0; i < ids.size(); i++) {
                    int id = (int) ids.get(i);
                    if (((WordInfoExt) wordList.get(j)).getId() == id) {
                        listener.getParamHandler().removeWordExt((WordBaseExt) wordList.get(j));
                        ((WordInfoExt) wordList.get(j)).getCaption().removeListLiteObject(false);
                        wordList.remove(j);
                        j--;
                        break;
                    }
                }
            }
            listener.getEditor().refresh();
            adapter.setWords(wordList);
            countView.setText(getString(R.string.vemultitrack_sub_num, wordList.size()));
        });
        //延迟更新
        recyclerView.post(() -> {
            updateHighlight(listener.getCurrentPosition() / 1000f);
            ready = true;
        });
    }

    @Override
    public int onBackPressed() {
        // Clearing editing lets the next session record its own undo point. The host is told
        // through onSure(false), and the method returns -1.
        editing = false;
        listener.onSure(false);
        return - 1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the list, count and highlight are reloaded from the param handler,
        // because words may have changed while the fragment was hidden.
        if (!hidden) {
            editing = false;
            wordList = listener.getParamHandler().getWordInfoList();
            adapter.setWords(wordList);
            countView.setText(getString(R.string.vemultitrack_sub_num, wordList.size()));
            updateHighlight(listener.getCurrentPosition() / 1000f);
        }
    }

    /**
     * Raw list of WordInfoExt items, cast where used.
     */
    public ArrayList wordList = new ArrayList<>();

    /**
     * Set to true once an undo point has been recorded in the current session.
     */
    public boolean editing = false;
    /**
     * Index of the highlighted word, or -1 before any word is highlighted. A time with no matching
     * word leaves it unchanged.
     */
    public int highlightIndex = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Takes the time in seconds and converts it to milliseconds, so 2.5f becomes 2500. It
     * highlights and scrolls to the first word whose start-to-end range contains that time,
     * skipping the word already highlighted. If the time still falls in the highlighted word,
     * nothing changes unless a later word also covers it. Nothing happens before the adapter
     * exists.
     */
    public void updateHighlight(float current) {
        if (adapter != null) {
            int currentTime = (int) (current * 1000f);
            for (int i = 0; i < wordList.size(); i++) {
                WordInfoExt wordInfo = (WordInfoExt) wordList.get(i);
                if ((wordInfo.getStart() <= currentTime) && (wordInfo.getEnd() >= currentTime) && (highlightIndex != i)) {
                    adapter.setCurrentTime(currentTime);
                    highlightIndex = i;
                    recyclerView.scrollToPosition(i);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }

    /**
     * Must be set before any row is tapped or deleted, because onItemSelected and onDelete use
     * dragHandler directly.
     */
    public void setDragHandler(EditDragHandler dragHandler) {
        this.dragHandler = dragHandler;
    }


}
