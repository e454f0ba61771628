/*
 * Supplies a BaseVirtual.Size through its single getSize method.
 */
package com.pelvovik.listener;

import com.alvaza.BaseVirtual;

public interface IRestoreCallback {
    BaseVirtual.Size getSize();
}
