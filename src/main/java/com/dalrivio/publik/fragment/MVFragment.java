package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.adapter.MVAEAdapter;
import com.dalrivio.publik.model.MVWebInfo;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;

import java.util.Arrays;

/**
 * The MV panel of an editing screen (its host is an IVideoEditorHandler and IParamHandler): "no MV"
 * and the screen's default MV, which the host has registered and set in its parameters before
 * the panel opens. A tapped row sets the MV in the host's parameters, rebuilds its preview and runs
 * MVAEAdapter's apply listener. The server's MV list (url) is not read: the resource server serves
 * no MV data.
 */
public class MVFragment extends Fragment {
    public final boolean isNewMv;
    public final String url;
    public boolean embedded;
    public MVWebInfo defaultMV;
    private IVideoEditorHandler editor;
    private IParamData paramData;
    private int defaultId;
    private float defaultRatio;

    public MVFragment(boolean isNewMv, String url, boolean unused) {
        this.isNewMv = isNewMv;
        this.url = url;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setDefaultMV(MVWebInfo info) {
        defaultMV = info;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editor = (IVideoEditorHandler) context;
        paramData = ((IParamHandler) context).getParamData();
        if (defaultId == 0) {
            defaultId = paramData.getMVId();
            defaultRatio = paramData.getMVRatio();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        MVAEAdapter adapter = new MVAEAdapter(getString(com.dalrivio.publik.R.string.none), (position, info) -> {
            if (info == null) {
                paramData.setMV(0, 0);
            } else {
                paramData.setMV(defaultId, defaultRatio);
            }
            editor.reload(false);
            MVAEAdapter.notifyApplied();
        });
        if (defaultMV != null && defaultId != 0) {
            adapter.setItems(Arrays.asList(null, defaultMV), paramData.getMVId() == 0 ? 0 : 1);
        } else {
            adapter.setItems(Arrays.asList((MVWebInfo) null), 0);
        }
        list.setAdapter(adapter);
        return list;
    }
}
