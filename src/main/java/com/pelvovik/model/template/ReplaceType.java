/*
 * Five kinds of replaceable template slot; each scene's slot uses TypeScene.
 */
package com.pelvovik.model.template;

public enum ReplaceType {
    TypeScene, TypePip, TypeWater, TypeCover, TypeEnding
}
