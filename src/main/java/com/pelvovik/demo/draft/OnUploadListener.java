/*
 * Callback contract for upload progress, errors, completion with the upload list, and per-draft
 * status changes.
 */
package com.pelvovik.demo.draft;

import java.util.ArrayList;

public interface OnUploadListener {
    void onProgress(float progress);

    void onError(int code, String message);

    void onComplete(ArrayList<DraftUpload> uploads);

    void onStatusChange(int position, int draftSize, String prompt);
}
