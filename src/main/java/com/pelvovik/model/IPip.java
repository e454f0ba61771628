package com.pelvovik.model;

import com.alvaza.models.Pip;

/**
 * An item on the picture-in-picture layers of the timeline (caption, sticker, effect, filter,
 * doodle...): the engine object it shows as, and its time range in milliseconds.
 */
public interface IPip {

    Pip getPip();

    int getId();

    int getStart();

    int getEnd();

    IPip copy();
}
