package com.pelvovik.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Way into the template maker: an editor hands its saved project over to be made into a template
 * and, on return, learns whether the user went back to edit it. The template maker is not part of
 * this app, so template making is off ({@link #enableTemplate} hides the editors' template buttons)
 * and no maker screen opens.
 */
public class TemplateEntry {

    /** Boolean extra of the maker's result: the user went back to edit the project. */
    public static final String EXTRA_EDIT = "TemplateEntry.EXTRA_EDIT";

    /** The editors show their template buttons only when true. */
    public static boolean enableTemplate = false;

    /**
     * Opens the template maker on the project exported with exportInfo (the editor's ExportInfo);
     * its result comes back to activity under requestCode.
     */
    public static void newInstance(Activity activity, Parcelable exportInfo, int requestCode) {
        // The maker is not part of this app: nothing to open.
    }

    /**
     * Opens the template maker on a template draft; its result comes back to activity under
     * requestCode.
     */
    public static void editTemplateDraft(Activity activity, IShortVideoInfo draft, int requestCode) {
        // The maker is not part of this app: nothing to open.
    }

    /**
     * Whether the maker's result asks to go on editing the project; false without a result.
     */
    public static boolean isEdit(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_EDIT, false);
    }

    /**
     * The maker finished without going back to edit: the editor that opened it closes.
     */
    public static void onTemplateResult(Activity activity) {
        activity.finish();
    }
}
