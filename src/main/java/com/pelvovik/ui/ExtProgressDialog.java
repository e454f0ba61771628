/*
 * Builds its whole content in the constructor: a vertical LinearLayout padded 16 dp that holds a
 * text line, a horizontal progress bar and a button. The progress bar starts with a max of 100.
 * The button reads Cancel and starts hidden. The setters write straight to those views, so they
 * can be called before or after the dialog is shown. The button becomes visible only once a
 * non-null listener is given.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog with a text line above a horizontal bar and, when a listener is given, one
 * button below it (e.g. to stop the work the dialog shows).
 */
public class ExtProgressDialog extends Dialog {

    private final TextView progressText;
    private final ProgressBar progressBar;
    private final Button button;

    public ExtProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels: at density 2 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        progressText = new TextView(context);
        layout.addView(progressText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setText(android.R.string.cancel);
        button.setVisibility(View.GONE);
        layout.addView(button);
        // Setting the content here rather than in onCreate lets the fields be final and usable
        // before the dialog is shown.
        setContentView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The max starts at 100, so setProgress takes a percent unless this changes the scale.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    /**
     * Shows the button; the listener runs when it is tapped.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        // A null listener hides the button again and clears its click handler.
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
