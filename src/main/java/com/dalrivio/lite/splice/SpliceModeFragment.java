/*
 * Panel with two alternative views: a horizontal RecyclerView of mode items shown through
 * SpliceModeAdapter, or a RadioGroup of aspect ratios. listMode picks which one is visible. The
 * item list must be given through setItems before onCreateView, because the adapter is built from
 * it there. Each ratio button passes its ratio to handler.seekTo, and on view creation the button
 * whose ratio equals handler.getStartTime is checked.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SpliceModeAdapter;
import com.dalrivio.lite.utils.ISpliceHandler;
import com.dalrivio.publik.fragment.BaseFragment;

import java.util.List;

/**样式模式*/
public class SpliceModeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ISpliceHandler handler;
    /**
     * Raw list handed to the adapter. It stays null if setItems is never called before
     * onCreateView.
     */
    private List items;
    private SpliceModeAdapter adapter;
    /**
     * Defaults to showing the list. setListMode may change it before or after the view exists.
     */
    private boolean listMode = true;
    /**
     * These exact float values are used both as seekTo arguments and in the == comparisons in
     * onViewCreated, so the handler must return the same float for a match.
     */
    private final float ratio34 = 3f/4.0f;
    private final float ratio43 = 4.0f/3.0f;
    private final float ratio169 = 16.0f/9.0f;
    private final float ratio916 = 9.0f/16.0f;

    public static SpliceModeFragment newInstance() {
        Bundle args = new Bundle();
        SpliceModeFragment fragment = new SpliceModeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Empties the list passed to setItems, which is the same object handed to the adapter in
     * onCreateView, and then drops this fragment's reference to it.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        if (items!=null){
            items.clear();
            items=null;
        }
    }

    /**
     * The flag is always stored, but the views are toggled only once recyclerView exists. Before
     * that, onCreateView applies the stored flag.
     */
    public void setListMode(boolean isListMode) {
        listMode = isListMode;
        if (recyclerView != null) {
            if (listMode) {
                findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                findViewById(R.id.rgProportion).setVisibility(View.GONE);
            } else {
                findViewById(R.id.recyclerView).setVisibility(View.GONE);
                findViewById(R.id.rgProportion).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handler = (ISpliceHandler) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_style_layout, container, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Built with the current items, the handler's current index, a Glide request manager tied
        // to this fragment's lifecycle, and the BaseFragment context.
        adapter = new SpliceModeAdapter(items, handler.getCurrentIndex(), Glide.with(this), context);
        // A click forwards both the position and the mode item to the handler.
        adapter.setOnItemClickListener((index, modeInfo) -> handler.setSpliceMode(index,modeInfo));
        recyclerView.setAdapter(adapter);
        if (listMode) {
            findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            findViewById(R.id.rgProportion).setVisibility(View.GONE);
        } else {
            findViewById(R.id.recyclerView).setVisibility(View.GONE);
            findViewById(R.id.rgProportion).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup group = (RadioGroup) findViewById(R.id.rgProportion);
        // Each ratio button sends its fixed ratio, and the square button sends 1.
        findViewById(R.id.rbProportion34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.seekTo(ratio34);
            }
        });
        findViewById(R.id.rbProportion1x1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.seekTo(1);
            }
        });
        findViewById(R.id.rbProportion43).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.seekTo(ratio43);
            }
        });
        findViewById(R.id.rbProportion169).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.seekTo(ratio169);
            }
        });
        findViewById(R.id.rbProportion916).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.seekTo(ratio916);
            }
        });

        // Uses exact float equality. If getStartTime returns a value matching none of the five
        // ratios, no check call is made.
        if (handler.getStartTime()==ratio34){
            group.check(R.id.rbProportion34);
        }else if (handler.getStartTime()==1){
            group.check(R.id.rbProportion1x1);
        }else if (handler.getStartTime()==ratio43){
            group.check(R.id.rbProportion43);
        }else  if (handler.getStartTime()==ratio169){
            group.check(R.id.rbProportion169);
        }else if (handler.getStartTime()==ratio916){
            group.check(R.id.rbProportion916);
        }

    }
}
