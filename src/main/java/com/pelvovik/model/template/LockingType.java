/*
 * Five locking kinds a template media stores; TemplateScenes acts only on Locking.
 */
package com.pelvovik.model.template;

public enum LockingType {
    LockingNone, LockingNone_video, Locking, LockingImage, LockingVideo
}
