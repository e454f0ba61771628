package com.alvaza.models;

/** A registered MV (music-video template): id, name, icon, aspect ratio and its head/tail lengths (seconds). */
public interface MVInfo {

    int getId();

    String getName();

    String getIcon();

    float getAspectRatio();

    float getHeadDuration();

    float getLastDuration();
}
