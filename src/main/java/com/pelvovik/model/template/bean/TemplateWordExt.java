/*
 * Builds a TemplateBaseWordExt whose third constructor argument is false.
 */
package com.pelvovik.model.template.bean;

/**
 * 文字包扩展信息
 */
public class TemplateWordExt extends TemplateBaseWordExt {

    public TemplateWordExt(int id, int collageSize) {
        super(id, collageSize, false);
    }
}
