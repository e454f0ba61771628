/*
 * A callback contract for receiving a batch of results as an untyped list.
 */
package com.zhuge.analysis.deepshare;

import java.util.ArrayList;

public interface ResultListener {
    void deliver(ArrayList results);
}
