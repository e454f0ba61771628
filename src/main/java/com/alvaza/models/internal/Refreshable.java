/*
 * Contract for anything that can be told to refresh its state.
 */
package com.alvaza.models.internal;

public interface Refreshable {
    void refresh();
}
