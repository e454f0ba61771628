/*
 * A dispatcher whose handle step calls onFailure on each RequestState it is delivered.
 */
package com.zhuge.analysis.deepshare;

import com.zhuge.analysis.deepshare.f.RequestState;

class FailureHandler extends ResultDispatcher {

    public FailureHandler() {
        super();
    }

    @Override
    public void handle(RequestState state) {
        state.onFailure();
    }
}
