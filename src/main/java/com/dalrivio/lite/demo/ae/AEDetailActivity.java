package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.R;
import com.dalrivio.publik.BaseActivity;

import java.util.ArrayList;

/**
 * The template picked in the AE template list: its cover and name. It gets the list page's
 * templates, the picked one's position, the AE type, where paging stands (current and total
 * page), the search text or the sort id and the template URL, as launch puts them.
 */
public class AEDetailActivity extends BaseActivity {
    public static final String EXTRA_LIST = "ae_list";
    public static final String EXTRA_POSITION = "ae_position";
    public static final String EXTRA_TYPE = "ae_type";
    public static final String EXTRA_PAGE = "ae_page";
    public static final String EXTRA_TOTAL_PAGES = "ae_total_pages";
    public static final String EXTRA_SEARCH = "ae_search";
    public static final String EXTRA_SORT_ID = "ae_sort_id";
    public static final String EXTRA_URL = "ae_url";

    public ArrayList<AETemplateInfo> templates;
    public int position;

    /** Started for the result requestCode from the list's activity (context). */
    public static void launch(Context context, ArrayList<AETemplateInfo> list, int position, int aeType,
                              int page, int totalPages, String searchText, String sortId, String aeUrl,
                              int requestCode) {
        Intent intent = new Intent(context, AEDetailActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_LIST, list);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TYPE, aeType);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_TOTAL_PAGES, totalPages);
        intent.putExtra(EXTRA_SEARCH, searchText);
        intent.putExtra(EXTRA_SORT_ID, sortId);
        intent.putExtra(EXTRA_URL, aeUrl);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "AEDetailActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_aedetail_layout);
        templates = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (templates == null || position < 0 || position >= templates.size()) {
            finish();
            return;
        }
        AETemplateInfo info = templates.get(position);
        ((TextView) findViewById(R.id.tvTitle)).setText(info.getName());
        Glide.with(this).load(info.getIconPath()).into((ImageView) findViewById(R.id.ivItemImage));
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
    }
}
