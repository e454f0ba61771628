/*
 * Callback fired when a settings popup closes or an option is picked.
 */
package com.sr.uisdk.utils.pop;

public interface PopListener {
    void onSelected();
}
