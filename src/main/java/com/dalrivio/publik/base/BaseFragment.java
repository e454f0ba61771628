/*
 * Base fragment that inflates the subclass's getLayoutId layout in onCreateView, keeps it in
 * rootView and passes it to initView before returning it. findView and the toast helpers rely on
 * that state.
 */
package com.dalrivio.publik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public String tag = BaseFragment.class.getName();

    /**
     * Does nothing while the fragment has no context, for example before attach or after detach;
     * otherwise the string resource is resolved through that context.
     */
    public void showToastRes(int res) {
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_SHORT);
            toast.setText(getContext().getString(res));
            toast.show();
        }
    }

    public void showToast(String text) {
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), null, Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);


    /**
     * Searches rootView, so onCreateView must have run first.
     */
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

}
