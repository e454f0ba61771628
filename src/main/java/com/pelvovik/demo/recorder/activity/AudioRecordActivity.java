/*
 * Activity subclass with no members, annotated as deprecated.
 */
package com.pelvovik.demo.recorder.activity;

import com.pelvovik.activity.BaseActivity;

@Deprecated
public class AudioRecordActivity extends BaseActivity {


}
