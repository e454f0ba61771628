/*
 * Lists the subtitle flower styles and reports the user's pick to an OnFlowerListener.
 * onCreateView inflates the layout and builds the adapter. It reads the current flower from the
 * listener and then fills the list. selectFlower marks and scrolls to the matching row. Called
 * before the views exist, it only stores the flower, and loadFlowers applies it later.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.adapter.FlowerAdapter;
import com.pelvovik.model.flower.Flower;

import java.util.ArrayList;

public class FlowerFragment extends BaseFragment {
    public OnFlowerListener listener;
    public RecyclerView recyclerView;
    public FlowerAdapter adapter;
    public Flower selectedFlower;

    private void loadFlowers() {
        ArrayList<Flower> flowers = new ArrayList<>();
        // Row 0 is the "none" entry, with null in every slot except its image URI. The click
        // handler and selectFlower both rely on it being first.
        flowers.add(new Flower(null, "android.resource://" + getContext().getPackageName() + "/" + R.drawable.vepub_none_transparent, null, null));

        // The loop runs from i = 1 to 16, so the list holds 17 rows. For example, i = 3 gives
        // flower3.zip with preview flower_3.png and the strings "0" and "3".
        for (int i = 1; i < 17; i++) {
            flowers.add(new Flower("asset://sub_flower/flower" + i + ".zip", "file:///android_asset/sub_flower/flower_" + i + ".png", "0", String.valueOf(i)));
        }

        adapter.setData(flowers, 0);
        // Applies the stored selection again now that the adapter has data. A null flower selects
        // row 0.
        selectFlower(selectedFlower);
    }

    private void initViews() {
        recyclerView = (RecyclerView) getChildView(R.id.rvData);
        adapter = new FlowerAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((position, data) -> {
            if (listener != null) {
                // the first item means "no flower"
                if (position == 0) {
                    listener.onFlowerSelected(null);
                } else {
                    listener.onFlowerSelected((Flower) data);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // setListener must be called before the view is built for the current flower to be read
        // here. Without a listener, any flower passed earlier through selectFlower is kept.
        if (listener != null) {
            selectedFlower = listener.getFlower();
        }
        loadFlowers();
    }

    public static FlowerFragment newInstance() {
        return new FlowerFragment();
    }

    public void setListener(OnFlowerListener l) {
        this.listener = l;
    }

    public void selectFlower(Flower flower) {
        this.selectedFlower = flower;
        if (adapter == null || recyclerView == null) {
            return;
        }
        if (flower == null) {
            adapter.setSelectedPosition(0);
        } else {
            // The row is found by matching the flower's resource id, not by comparing the objects.
            adapter.setSelectedPosition(adapter.findPositionByResourceId(flower.getResourceId()));
        }
        recyclerView.scrollToPosition(adapter.getSelectedPosition());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_flower, container, false);
        initViews();
        return rootView;
    }

    public interface OnFlowerListener {
        void onFlowerSelected(Flower flower);

        Flower getFlower();
    }
}
