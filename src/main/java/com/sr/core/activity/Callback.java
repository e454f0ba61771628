/*
 * Receives a Bundle once an asynchronous request finishes; it may be null.
 */
package com.sr.core.activity;

import android.os.Bundle;

public interface Callback {
    void onResult(Bundle bundle);
}
