/*
 * Builds a TemplateBaseWordExt whose third constructor argument is true.
 */
package com.pelvovik.model.template.bean;

/**
 * 文字包扩展信息
 */
public class TemplateWordCaptionExt extends TemplateBaseWordExt {

    public TemplateWordCaptionExt(int id, int collageSize) {
        super(id, collageSize, true);
    }
}
