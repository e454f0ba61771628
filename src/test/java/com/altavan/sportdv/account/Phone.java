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
