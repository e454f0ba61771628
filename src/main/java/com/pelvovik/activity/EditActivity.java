/*
 * Supplies the pro edit layout. The first layout request in single mode also clears that flag and
 * turns off deluxe UI.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;

public class EditActivity extends AbstractEditActivity {

    @Override
    public int getLayoutId() {
        if (isSingleMode) {
            isSingleMode = false;
            SdkEntry.getSdkService().getUIConfig().setDeluxe(false);
        }
        return R.layout.activity_pro_edit;
    }
}
