/*
 * Receives a transcription's segments on success, or a CustomException on failure.
 */
package com.pelvovik.whisper;

import com.pelvovik.model.CustomException;

import java.util.ArrayList;

public interface OnWhisperListener {

    void onSuccess(ArrayList<ResultText> data);

    void onError(CustomException e);
}
