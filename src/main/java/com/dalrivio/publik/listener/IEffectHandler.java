/*
 * Gives effect editors a media object, a player, and an effect list they can set, read, update,
 * insert into at an index, or reset.
 */
package com.dalrivio.publik.listener;

import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public interface IEffectHandler {
    MediaObject getMediaObject();

    void setEffects(ArrayList filters);

    ArrayList getEffects();

    void reset();

    void updateEffects(ArrayList filters);

    void insertEffects(ArrayList filters, int toIndex);

    VirtualVideoView getPlayer();
}
