/*
 * A lighter base fragment holding rootView, the activity as context from onCreate, and an identity
 * string; getChildView needs rootView set, while getChildViewOrNull returns null without it.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseV4Fragment extends Fragment {

    public View rootView;
    public Context context;
    public String tag = "BaseV4Fragment";
    public String identityString = toString();

    public View getChildView(int id) {
        return rootView.findViewById(id);
    }

    public View getChildViewOrNull(int id) {
        if (rootView != null) return rootView.findViewById(id);
        else return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }
}
