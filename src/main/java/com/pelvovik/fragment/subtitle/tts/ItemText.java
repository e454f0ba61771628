/*
 * Adapts a text entry to IApiInfo: nameCn and nameTw go to the base constructor, name is passed to
 * setNetworkId after an empty string, and content is held separately.
 */
package com.pelvovik.fragment.subtitle.tts;

import com.dalrivio.camera.model.IApiInfo;

/**
 * Edge TTS模块兼容 IApiInfo 列表项
 */
public class ItemText extends IApiInfo {
    public String content;
    public ItemText(String name, String nameCn, String nameTw) {
        super(nameCn, nameTw, "", 0L);
        setNetworkId("", name);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
