/*
 * Entry of the editor SDK's template maker, a module whose source is not in this tree. Without it
 * the editor offers no template export: enableTemplate is false, so the screens hide their
 * template buttons, and the calls that would open the maker open nothing.
 */
package com.pelvovik.api;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.model.ExportInfo;

public class TemplateEntry {

    /** Extra the maker sets on its result when the user chose to go on editing. */
    public static final String EXTRA_EDIT = "template_entry_edit";

    /** Whether the template maker is available. */
    public static boolean enableTemplate = false;

    /**
     * Would open the maker for the project being exported, answering requestCode.
     */
    public static void newInstance(Activity activity, ExportInfo exportInfo, int requestCode) {
    }

    /**
     * Would open the maker on a template draft, answering requestCode.
     */
    public static void editTemplateDraft(Activity activity, IShortVideoInfo draft, int requestCode) {
    }

    /**
     * Whether the maker's result asks to go on editing.
     */
    public static boolean isEdit(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_EDIT, false);
    }

    /**
     * Would hand the finished template to the maker; nothing to do without it.
     */
    public static void onTemplateResult(Activity activity) {
    }
}
