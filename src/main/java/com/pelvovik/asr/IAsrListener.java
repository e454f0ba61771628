/*
 * Callback that receives either the recognized timed text nodes or a failure message.
 */
package com.pelvovik.asr;

import com.pelvovik.model.TextNode;

import java.util.List;

public interface IAsrListener {
    void onResult(List<TextNode> textNodes);
    void onFailed(String message);
}
