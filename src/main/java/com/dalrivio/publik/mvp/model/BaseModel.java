package com.dalrivio.publik.mvp.model;

/**
 * A panel's data model; SSBaseFragment releases it when the panel goes away (possibly twice).
 */
public interface BaseModel {
    void release();
}
