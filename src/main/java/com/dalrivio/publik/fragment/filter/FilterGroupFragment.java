/*
 * Hosts two tabs in the R.id.fragmentChild container, a lookup-filter list and a filter-parameter
 * panel, and switches between them with two radio buttons. The host Context must implement
 * Callback. The parameter panel reads the current media parameters through Callback and asks the
 * host to re-apply them when the panel resets or changes intensity. The "filter" argument chooses
 * which tab opens first. The sure button is forwarded to an optional OnFilterGroupListener.
 */
package com.dalrivio.publik.fragment.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.FilterConfigFragment;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.utils.IMediaFilter;
import com.pelvovik.utils.IMediaParamImp;

/**
 * 滤镜设置
 */
public class FilterGroupFragment extends BaseFragment {
    public RadioButton lookupButton;
    public RadioButton configButton;
    public TextView resetButton;

    public FilterFragmentLookup lookupFragment;
    public FilterConfigFragment configFragment;

    public Callback callback;
    /**
     * Read from the "filter" argument in onCreate, so it must be supplied through newInstance.
     */
    public boolean lookupFirst = false;
    /**
     * Read only in onCreateView, so it must be set before the view is built to have any effect.
     */
    public boolean hideBottomMenu = false;
    public OnFilterGroupListener listener;

    /**
     * Reads the field at call time, so the anonymous filter below always reaches the Callback of
     * the current attachment.
     */
    public static Callback getCallback(FilterGroupFragment fragment) {
        return fragment.callback;
    }

    public static FilterGroupFragment newInstance(boolean lookupFirst) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter", lookupFirst);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLookupFragment() {
        // The reset button belongs only to the parameter tab, so it is hidden here and shown in
        // showConfigFragment.
        resetButton.setVisibility(View.GONE);
        if (lookupFragment == null) {
            lookupFragment = FilterFragmentLookup.newInstance(true);
        }
        switchChildFragment(R.id.fragmentChild, lookupFragment);
    }

    public void showConfigFragment() {
        resetButton.setVisibility(View.VISIBLE);
        if (configFragment == null) {
            configFragment = FilterConfigFragment.newInstance(true);
            configFragment.setHideBottomMenu(false);
        }

        // Passes a fresh copy of the current parameters as the original on every switch to this
        // tab, so the panel's baseline is whatever the host holds at that moment.
        IMediaParamImp param = callback.getMediaParam().copy();
        configFragment.setOriginalParam(param);

        // Both reset and setIntensity only ask the host to re-apply its parameters. getParams
        // returns the live object, not the copy above, so edits the panel makes to it reach the
        // host.
        configFragment.setFilter(new IMediaFilter() {
            @Override
            public void reset() {
                getCallback(FilterGroupFragment.this).apply();
            }

            @Override
            public IMediaParamImp getParams() {
                return getCallback(FilterGroupFragment.this).getMediaParam();
            }

            @Override
            public void setParamValue(int type, float value) {

            }

            @Override
            public void setIntensity(float intensity) {

                getCallback(FilterGroupFragment.this).apply();

            }
        });
        configFragment.setListener(new FilterConfigFragment.OnBackOrSureListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSure() {

            }
        });
        switchChildFragment(R.id.fragmentChild, configFragment);
    }

    public void setHideBottomMenu(boolean hide) {
        this.hideBottomMenu = hide;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host Context does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.filter);
        lookupFirst = getArguments().getBoolean("filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_filter_group, container, false);
        lookupButton = (RadioButton) getChildView(R.id.rbFilterLookup);
        resetButton = (TextView) getChildView(R.id.btnReset);
        lookupButton.setOnClickListener(v -> showLookupFragment());

        configButton = (RadioButton) getChildView(R.id.rbFilterConfig);
        configButton.setOnClickListener(v -> showConfigFragment());

        // Sets the radio states by hand to match the opening tab, because calling the show methods
        // directly does not check the buttons.
        if (lookupFirst) {
            lookupButton.setChecked(true);
            configButton.setChecked(false);
            showLookupFragment();
        } else {
            lookupButton.setChecked(false);
            configButton.setChecked(true);
            showConfigFragment();
        }
        getChildView(R.id.rlBottomMenu).setVisibility(hideBottomMenu ? View.GONE : View.VISIBLE);
        resetButton.setOnClickListener(v -> {
            // configFragment is created only by showConfigFragment, so reset depends on that tab
            // having been opened since the view was last built.
            configFragment.resetAll();
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the next onCreateView creates new child fragments instead of
        // reusing detached ones.
        configFragment = null;
        lookupFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildView(R.id.ivSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSure();
            }
        });
    }

    public interface Callback {

        void apply();

        IMediaParamImp getMediaParam();
    }

    public interface OnFilterGroupListener {
        void onSure();
    }

    public void setOnFilterGroupListener(OnFilterGroupListener listener) {
        this.listener = listener;
    }
}
