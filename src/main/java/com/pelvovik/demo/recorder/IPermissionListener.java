/*
 * Empty public interface that declares no methods or constants.
 */
package com.pelvovik.demo.recorder;

public interface IPermissionListener {
}
