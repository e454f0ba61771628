/*
 * Builds intents that open EditActivity, carrying a scene list and optional music, text, filter
 * and effect lists under fixed extra keys. Two of the methods also start it for a result.
 * startEdit delegates to startExampleEdit with use_first true and a null list, and that in turn
 * uses createExampleEditIntent and applies a fade transition. startEditWithSound hands its
 * SoundInfo over through the static soundInfo field instead of through the intent.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.model.SoundInfo;
import com.dalrivio.camera.R;

import java.util.ArrayList;

public class MainEditIntentHelper {

    public static void startEdit(Activity activity, int requestCode) {
        startExampleEdit(activity, true, false, null, requestCode);
    }

    public static void startExampleEdit(Activity cxt,
                                        boolean use_first, boolean open_music, ArrayList list, int requestCode) {
        Intent intent = createExampleEditIntent(cxt, use_first,
                open_music, list);
        cxt.startActivityForResult(intent, requestCode);
        cxt.overridePendingTransition(
                R.anim.alpha_in, R.anim.alpha_out);

    }

    public static Intent createExampleEditIntent(Context cxt,
                                                 boolean use_first, boolean open_music, ArrayList list) {
        final Intent intent = new Intent(cxt, EditActivity.class);

        // The list may be null, as it is when called from startEdit. The two flags are stored
        // under "example_import" and "example_export".
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", use_first);
        intent.putExtra("example_export", open_music);
        return intent;
    }

    public static Intent createEditIntent(Context cxt,
                                          ArrayList list, ArrayList musicInfos, ArrayList textNodeList, ArrayList filterList,
                                          ArrayList effectList, ArrayList topEffectList) {
        final Intent intent = new Intent(cxt, EditActivity.class);

        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putParcelableArrayListExtra("_music_list", musicInfos);
        intent.putParcelableArrayListExtra("_textNodeList", textNodeList);
        intent.putParcelableArrayListExtra("_filterList", filterList);
        intent.putParcelableArrayListExtra("_effectList", effectList);
        intent.putParcelableArrayListExtra("_collage_list", topEffectList);
        return intent;
    }

    /**
     * The key is stored as the "_textTitle" string extra, next to the scene, sound and text lists.
     */
    public static Intent createTextEditIntent(Context cxt, String key, ArrayList list, ArrayList textlist,
                                              ArrayList soundlist) {
        final Intent intent = new Intent(cxt, EditActivity.class);

        intent.putExtra("_textTitle", key);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putParcelableArrayListExtra("_text_sound", soundlist);
        intent.putParcelableArrayListExtra("_textList", textlist);


        return intent;
    }


    /**
     * This field is static and is assigned before the activity starts. It keeps the last assigned
     * value until it is replaced.
     */
    public static SoundInfo soundInfo;

    public static void startEditWithSound(Activity cxt, ArrayList list, SoundInfo info, int requestCode) {

        // Unlike startExampleEdit, this path applies no transition override.
        Intent intent = createExampleEditIntent(cxt, false, false, list);
        soundInfo = info;
        cxt.startActivityForResult(intent, requestCode);


    }


}
