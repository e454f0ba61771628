/*
 * Reports a task's outcome, either a CustomException error or completion.
 */
package com.pelvovik.handler.task;

import com.pelvovik.model.CustomException;

public interface TaskListener {

    void onError(CustomException error);

    void complete();
}
