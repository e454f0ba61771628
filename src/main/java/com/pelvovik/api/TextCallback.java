package com.pelvovik.api;

import com.pelvovik.model.TextNode;

import java.util.List;

/**
 * Result of a speech-to-text pass (see com.pelvovik.demo.text.helper.Audio2TextHelper): the timed
 * text nodes, or the message of the failure.
 */
public interface TextCallback {
    void onSuccess(List<TextNode> textNodes);

    void onFailed(String msg);
}
