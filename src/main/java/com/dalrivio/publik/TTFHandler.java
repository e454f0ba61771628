/*
 * Fills a font-picker RecyclerView from a TTFViewModel and keeps a built-in default font as the
 * first row. The constructor obtains the view model, observes its data, attaches a TTFAdapter and
 * loads once. Without network it shows a toast and the locally stored list; otherwise it asks the
 * view model to fetch by search key, and each observed result is saved to TTFData before display.
 * Taps reach the listener only while the lifecycle is STARTED or RESUMED.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.adapter.TTFAdapter;
import com.dalrivio.publik.database.TTFData;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.vm.TTFViewModel;

import java.util.ArrayList;
import java.util.List;

public class TTFHandler {
    private RecyclerView recyclerView;
    private TTFAdapter ttfAdapter;
    private TTFViewModel viewModel;
    private Context context;
    private String searchKey;
    private boolean hasSearchKey;

    public interface ITTFHandlerListener {
        void onTtfSelected(String ttfFile, int position);
    }

    public TTFHandler(RecyclerView recyclerView, Lifecycle lifecycle, ViewModelStore viewModelStore, ViewModelProvider.Factory factory
            , LifecycleOwner lifecycleOwner, ITTFHandlerListener listener, String searchKey, RequestManager requestManager, boolean fromEditor) {
        this.viewModel = new ViewModelProvider(viewModelStore, factory).get(TTFViewModel.class);
        // The observer is bound to lifecycleOwner, so updates from the view model arrive only
        // while that owner is active.
        this.viewModel.getData().observe(lifecycleOwner, this::onTtfListLoaded);
        this.context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.searchKey = searchKey;
        // This flag selects the adapter mode and the local list variant used when offline.
        this.hasSearchKey = !TextUtils.isEmpty(searchKey);
        ttfAdapter = new TTFAdapter(context, hasSearchKey, requestManager, fromEditor);
        this.recyclerView.setAdapter(ttfAdapter);
        ttfAdapter.setOnItemClickListener((position, item) -> {
            // Taps outside STARTED or RESUMED are ignored entirely, so the selection does not
            // change either. The listener receives the font's localPath.
            if (lifecycle.getCurrentState() == Lifecycle.State.STARTED || lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
                listener.onTtfSelected(item.localPath, position);
                ttfAdapter.selectItem(position);
            }
        });
        loadTtfs();
    }

    private void onTtfListLoaded(ArrayList<TtfInfo> ttfInfos) {
        if (ttfInfos != null) {
            TTFData.getInstance().saveAll(ttfInfos);
        }
        showTtfList(ttfInfos);
    }

    /**
     * Only resets the adapter and does not fetch again.
     */
    public void reload() {
        resetItems();
    }

    public void resetItems() {
        ttfAdapter.reset();
    }

    private void loadTtfs() {
        // A count of one or less counts as empty, because the default entry alone is one item.
        if (ttfAdapter.getItemCount() <= 1) {
            // TTFData is initialised here, before its local list is read on the offline path.
            TTFData.getInstance().init(context);
            //检查网络状态
            int netWorkFlag = CoreUtils.checkNetworkInfo(context);
            // A flag of 0 is treated as no network.
            if (netWorkFlag == 0) {
                Utils.showToast(recyclerView.getContext(), R.string.please_check_network);
                showTtfList(TTFData.getInstance().getLocalList(hasSearchKey));
            } else {
                viewModel.loadData(searchKey);
            }
        }
    }

    public void selectItem(int position) {
        ttfAdapter.selectItem(position);
    }

    private void showTtfList(List<TtfInfo> ttfInfos) {
        ArrayList<TtfInfo> ttfArrayList = new ArrayList<>();
        // The default row stores its display text in localPath and uses the code "defaultttf". It
        // is added even when ttfInfos is null or empty.
        TtfInfo itemDef = new TtfInfo();
        itemDef.localPath = context.getString(R.string.default_ttf);
        itemDef.code = "defaultttf";
        ttfArrayList.add(itemDef);
        if (ttfInfos != null && ttfInfos.size() > 0) {
            ttfArrayList.addAll(ttfInfos);
        }
        ttfAdapter.setItems(ttfArrayList);
    }
}
