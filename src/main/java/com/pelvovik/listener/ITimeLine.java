/*
 * Exposes a start and an end as two int getters.
 */
package com.pelvovik.listener;

public interface ITimeLine {
    int getStart();
    int getEnd();
}
