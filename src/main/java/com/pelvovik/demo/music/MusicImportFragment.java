/*
 * Shows a music URL field and a download button. An empty field gets a toast asking for a music
 * address; any other input gets a toast saying download is not implemented, and nothing is
 * fetched.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvovik.R;

public class MusicImportFragment extends MusicBaseFragment {
    public EditText urlInput;

    public static MusicImportFragment newInstance() {
        return new  MusicImportFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_import;
    }

    @Override
    public void initView(View rootView) {
        urlInput = (EditText) findViewById(R.id.editUri);
        findViewById(R.id.btnDownload).setOnClickListener(v -> {
            if (TextUtils.isEmpty(urlInput.getText().toString())) {
                Toast.makeText(getContext(), "请输入音乐地址", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getContext(), "未实现下载", Toast.LENGTH_LONG).show();
        });
    }
}
