/*
 * Shows the library's inscriptions in a RecyclerView built in code and passes an item's lines to
 * the listener. InscriptionFragmentViewModel loads the entries of TYPE, and the observer is
 * registered before loading starts so its result reaches the adapter.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.demo.text.adapter.InscriptionAdapter;
import com.pelvovik.demo.text.bean.Inscription;
import com.pelvovik.demo.text.vm.InscriptionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;

/**
 * The recording screen's text library (AudioActivity), written from its callers: the inscriptions
 * of InscriptionFragmentViewModel (the ve_inscription.json asset) in a list; an item's "use" hands
 * its lines to the listener.
 */
public class InscriptionLibraryFragment extends BaseFragment {

    public interface InscriptionListener {
        /**
         * The list is raw; its elements are whatever Inscription.getParts returns.
         */
        void onSelected(ArrayList texts);
    }

    /** The asset's type of the library's entries (a guess: nothing names it). */
    public static final String TYPE = "inscription";

    public InscriptionListener listener;

    public void setInscriptionListener(InscriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file: the list itself is the fragment's whole view, kept in rootView.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        InscriptionAdapter adapter = new InscriptionAdapter(getContext());
        adapter.setOnItemClickListener((position, item) -> {
            // Only clicks the adapter reports with position -1 reach the listener; other positions
            // do nothing here.
            if (position == -1 && listener != null) {
                listener.onSelected(((Inscription) item).getParts());
            }
        });
        list.setAdapter(adapter);
        rootView = list;
        // Scoped to this fragment, not the activity.
        InscriptionFragmentViewModel viewModel = new ViewModelProvider(this).get(InscriptionFragmentViewModel.class);
        // Tied to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.getInscriptionsLiveData().observe(getViewLifecycleOwner(), items -> adapter.setItems((ArrayList) items));
        viewModel.loadInscriptions(getContext(), TYPE);
        return rootView;
    }
}
