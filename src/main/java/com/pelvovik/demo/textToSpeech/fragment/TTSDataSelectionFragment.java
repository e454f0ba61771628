/*
 * Shows one category of text-to-speech data, either voices or text entries, in a RecyclerView grid
 * and relays clicks to an OnSelectionListener. The CategoryConfig travels in the argument bundle,
 * is read in onAttach, and its type picks which adapter is built and which SortModel request runs
 * in loadData. SortModel's callback fills the shared items list and posts a message; the Handler
 * then casts the items to the adapter's element type, binds them and reports them to the listener.
 * Lifecycle hooks stop playback, cancel downloads, recycle the model and drop pending handler
 * messages.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.databinding.FragmentEditDataSelectionBinding;
import com.pelvovik.demo.textToSpeech.adapter.AnchorListAdapter;
import com.pelvovik.demo.textToSpeech.adapter.CopywritingMaterialsAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemText;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要播放url,进点击回调
 * 音色列表
 **/
public class TTSDataSelectionFragment extends BaseFragment {
   FragmentEditDataSelectionBinding binding;
    private CategoryConfig config;
    private AnchorListAdapter voiceAdapter;
    private CopywritingMaterialsAdapter textAdapter;
    /**
     * Shared between the load callback and the handler; cleared and refilled on each load, and the
     * listener receives this same list object, not a copy.
     */
    private final ArrayList items = new ArrayList();
    private SortModel sortModel;
    private OnSelectionListener listener;
    public TTSDataSelectionFragment() {}

    /**
     * Stored as a Parcelable under "config" so it survives fragment recreation; onAttach reads it
     * back.
     */
    public static TTSDataSelectionFragment newInstance(CategoryConfig config) {
        TTSDataSelectionFragment fragment = new TTSDataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }
    public static TTSDataSelectionFragment newInstance(String type, String url, ISortApi sortApi, int currentIndex) {
        // Defaults to isHorizontal true and a span count of 1.
        return newInstance(type, url, sortApi, currentIndex, true, 1);
    }
    public static TTSDataSelectionFragment newInstance(String type, String url, ISortApi sortApi, int currentIndex, boolean isHorizontal, int spanCount) {
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = url;
        config.sortApi = sortApi;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        return newInstance(config);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without arguments config stays null, and setupRecyclerView then skips layout and
        // loading.
        Bundle args = getArguments();
        if (args != null) {
            config = args.getParcelable("config");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentEditDataSelectionBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        if (config == null) return;
        // Always a vertical grid with config.spanCount columns.
        binding.rvData.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, GridLayoutManager.VERTICAL, false));
        loadData();
    }

    private void loadData() {
        String type = config.type;
        ISortApi sortApi = config.sortApi;
        // Releases the previous load first: old adapter playback and downloads, then the old
        // SortModel, before a new model replaces it.
        if (voiceAdapter != null) voiceAdapter.pauseAndRefresh();
        if (textAdapter != null) textAdapter.cancelDownloads();
        if (sortModel != null) sortModel.recycle();
        sortModel = new SortModel(getContext(), config.typeUrl, config.dataUrl, type, new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List list, String category) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                // Null or empty results leave items empty, yet the message is still posted so the
                // listener is told the load finished.
                if (list != null && !list.isEmpty()) items.addAll(list);
                // Binding is handed to the handler's thread; the category travels in msg.obj but
                // the handler does not read it.
                handler.obtainMessage(messageWhat, category).sendToTarget();
            }

            // Hides the data container and reports whatever items holds, which may be empty or
            // left from an earlier load.
            public final void onNoNetwork() {
                findView(R.id.nestData).setVisibility(View.GONE);
                if(null != listener) {
                    listener.onItemsLoaded(config.currentIndex, items);
                }
            }

            @Override
            public void onFailed(String message) {
                // Only the "search" category treats a failure as offline; other failures change
                // nothing and report nothing.
                if ("search".equals(sortApi.getId())) {
                    onNoNetwork();
                }
            }
        });
        // Any other type creates no adapter and sends no request, so the list stays empty.
        if ("edge_tts_language".equals(type)) {
            voiceAdapter = new AnchorListAdapter(getContext(), Glide.with(this));
            voiceAdapter.setTextCallback(new AnchorListAdapter.TextCallback() {
                @Override
                public String getText() {
                    return null != listener ? listener.getText() : null;
                }
            });
            voiceAdapter.setOnItemClickListener(new OnItemClickListener<ItemVoice>() {
                @Override
                public void onItemClick(int position, ItemVoice item) {
                    if(null != listener) {
                        // Position -2 goes to onExtraItemClick; any other position counts as a
                        // normal selection.
                        if(position == -2){
                            listener.onExtraItemClick(position, item, sortApi);
                        }else{
                            listener.onItemSelected(position, item, sortApi);
                        }
                    }
                }
            });
            binding.rvData.setAdapter(voiceAdapter);
            // 加载音色数据
            sortModel.getAnchorList(sortApi.getId(), sortApi.getType());
        } else if ("speech_text".equals(type)) {
            textAdapter = new CopywritingMaterialsAdapter(getContext(), Glide.with(this));
            textAdapter.setOnItemClickListener(new OnItemClickListener<Object>() {
                @Override
                public void onItemClick(int position, Object item) {
                    if(position == -2){
                        if(null != listener){
                            listener.onExtraItemClick(position, item, sortApi);
                        }
                    }else{
                        if(null != listener){
                            listener.onItemSelected(position,item,sortApi);
                        }
                    }
                }
            });
            binding.rvData.setAdapter(textAdapter);
            sortModel.getCopywritingMaterList(sortApi.getId(), sortApi.getType());
        }
    }

    /**
     * Tag checked by the handler so it reacts only to messages posted by onDataLoaded.
     */
    private final int messageWhat = 20;
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where binding runs.
     */
    private final Handler handler = new Handler(msg -> {
        if (messageWhat == msg.what) {
            // voiceAdapter is tested first; each cast requires items to match that adapter's type,
            // otherwise it throws ClassCastException.
            if (null != voiceAdapter) {// 音色列表
                ArrayList list = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    list.add((ItemVoice) items.get(i));
                }
                // The selected voice comes from the listener, or null when none is set.
                voiceAdapter.bindVoices(list,config.sortApi,listener != null ? listener.getSelectedVoice() : null);
            } else if (null != textAdapter) {//文案列表
                ArrayList list = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    list.add((ItemText) items.get(i));
                }
                textAdapter.setItems(list);
            }
            if (listener != null) {
                listener.onItemsLoaded(config.currentIndex, items);
            }
        }
        // Returning false lets the handler's own handleMessage run as well, which does nothing in
        // the base Handler.
        return false;
    });

    public void scrollToPosition(int position) {
        if (binding == null) return;
        // Smooth scrolling only for a CenterLayoutManager and a positive position; otherwise it
        // jumps directly.
        if (binding.rvData.getLayoutManager() instanceof CenterLayoutManager && position > 0) {
            binding.rvData.smoothScrollToPosition(position);
        } else {
            binding.rvData.scrollToPosition(position);
        }
    }

    public void scrollToLast() {
        // With no items this passes -1.
        scrollToPosition(items.size() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending load message so the handler does not bind after destruction, then
        // repeats the release steps from the start of loadData.
        handler.removeCallbacksAndMessages(null);
        if (voiceAdapter != null) voiceAdapter.pauseAndRefresh();
        if (textAdapter != null) textAdapter.cancelDownloads();
        if (sortModel != null) sortModel.recycle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes scrollToPosition a no-op until a new view is created.
        binding = null;
    }
    @Override
    public void onPause() {
        // Stops voice preview playback whenever the fragment is paused.
        if (voiceAdapter != null) voiceAdapter.stopPlayback();
        super.onPause();
    }
    /**
     * getText feeds the voice adapter's TextCallback, and getSelectedVoice marks the selection
     * when voices bind.
     */
    public interface OnSelectionListener {
        void onItemSelected(int position, Object item, ISortApi sortApi);
        void onExtraItemClick(int position, Object item, ISortApi sortApi);
        void onItemsLoaded(int currentIndex, ArrayList items);
        String getText();
        ItemVoice getSelectedVoice();
    }

    public void playVoice(ItemVoice voice) {
        // No-op unless the voice list was built.
        if (voiceAdapter != null) voiceAdapter.selectVoice(voice);
    }

    public void setListener(OnSelectionListener listener) {
        // Every use of the listener in this fragment checks for null, so clicks and load results
        // are dropped until one is set.
        this.listener = listener;
    }
}
