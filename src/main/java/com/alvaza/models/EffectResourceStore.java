package com.alvaza.models;

/** Keeps data an effect generator made for an effect (e.g. its random values), to reuse on rebuild. */
public interface EffectResourceStore {

    Object getData();

    void setData(Object data);
}
