package com.altavan.sportdv.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import start.Host;

/** Test helpers over the host: typing into fields that sit inside compound input views. */
final class Phone {
    private Phone() {
    }

    /** Types into the first EditText at or inside the view with that id name. */
    static void type(Host host, String key, String text) {
        View view = host.find(key);
        EditText field = view == null ? null : firstEdit(view);
        if (field == null) {
            throw new IllegalArgumentException("no field shown in: " + key);
        }
        field.requestFocus();
        field.setText(text);
        host.settle(200);
    }

    /** Taps the link (ClickableSpan) of a shown text, the first one or the one whose text holds the given words. */
    static void tapLink(Host host, String key, String words) {
        View view = host.find(key);
        if (!(view instanceof android.widget.TextView)) {
            throw new IllegalArgumentException("no text shown: " + key);
        }
        CharSequence text = ((android.widget.TextView) view).getText();
        if (text instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) text;
            for (android.text.style.ClickableSpan span
                    : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
                String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                if (words == null || linked.contains(words)) {
                    span.onClick(view);
                    host.settle(800);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no link in " + key + ": " + words);
    }

    /** Taps the row at that position of a shown list. */
    static void tapRow(Host host, String listKey, int position) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find(listKey);
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            throw new IllegalArgumentException("row " + position + " of " + listKey + " is not shown");
        }
        row.itemView.performClick();
        host.settle(800);
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
