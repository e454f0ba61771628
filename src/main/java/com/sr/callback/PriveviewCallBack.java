package com.sr.callback;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * The raw contract type leaves the preview's input and output types unchecked.
 */
public interface PriveviewCallBack {
    /**
     * Returns the contract used to launch the preview.
     */
    ActivityResultContract getPreviewContract();
}
