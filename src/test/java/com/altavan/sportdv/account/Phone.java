package com.altavan.sportdv.account;

import android.view.View;

import start.Host;

/** Test helpers over the host: links in texts and rows of lists. */
final class Phone {
    private Phone() {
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
}
