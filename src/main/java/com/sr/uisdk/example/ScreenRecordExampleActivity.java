package com.sr.uisdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sr.uisdk.ScreenRecordActivity;
import com.sr.uisdk.api.SdkEntry;

/**
 * The screen recorder library's example: what an embedding app does before it opens the recorder's
 * screen. It initialises the SDK with the embedding app's id and key pair (placeholders here, which
 * the library's licence check refuses) and its default save folder, then opens ScreenRecordActivity.
 */
public class ScreenRecordExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkEntry.init(this, "YOUR_APP_ID", "YOUR_PRIVATE_KEY", "YOUR_PUBLIC_KEY", null, null, false);
        startActivity(new Intent(this, ScreenRecordActivity.class));
        finish();
    }
}
