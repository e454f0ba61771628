/*
 * Fragment base that inflates the subclass's getLayoutId() layout, keeps it in rootView and passes
 * it to initView before returning it. Subclasses look up views through findViewById on that root.
 */
package com.pelvovik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    /**
     * Always holds BaseFragment's own class name, even in subclasses.
     */
    public String TAG = BaseFragment.class.getName();

    public View rootView;

    /**
     * findViewById
     */
    public View findViewById(int id) {
        // rootView is null until onCreateView has run.
        return rootView.findViewById(id);
    }

    public int getDefaultLayoutId() {
        // Returns -1 unless overridden; onCreateView does not use this value.
        return -1;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public BaseFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container because the fragment manager adds the returned
        // view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }
}
