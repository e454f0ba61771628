/*
 * Shows the swipeable card list until media come back for a cut, then swaps it for the player, the
 * slot list, the menu and the export button. Slot and volume changes go through onActivityResult
 * or the factor callbacks and end in build, which resets virtualVideo and refills it through
 * addScenes. Export reuses addScenes, so the exported video holds the same scenes and music as the
 * preview. cutSame sets template, and it must be set before slots are built. menuHandler supplies
 * the music factor and reports edits, replacements and volume changes back through the Callback
 * methods.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEMediaAdapter;
import com.dalrivio.lite.adapter.AEPreviewAdapter;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.BaseExportActivity;
import com.dalrivio.publik.SelectMediaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The template picked in the AE template list, among the list page's templates as cards (cover,
 * name, slots). A card's "cut same" picks media for the template's slots from the album; they are
 * then previewed one after another, listed in the slots' menu (AEPreviewHandler: replace a slot,
 * its original sound) and exported. It gets the list page's templates, the picked one's position,
 * the AE type, where paging stands (current and total page), the search text or the sort id and
 * the template URL, as launch puts them.
 */
public class AEDetailActivity extends BaseExportActivity implements AEPreviewHandler.Callback {
    public static final String EXTRA_LIST = "ae_list";
    public static final String EXTRA_POSITION = "ae_position";
    public static final String EXTRA_TYPE = "ae_type";
    public static final String EXTRA_PAGE = "ae_page";
    public static final String EXTRA_TOTAL_PAGES = "ae_total_pages";
    public static final String EXTRA_SEARCH = "ae_search";
    public static final String EXTRA_SORT_ID = "ae_sort_id";
    public static final String EXTRA_URL = "ae_url";
    private static final int REQUEST_MEDIA = 301;
    private static final int REQUEST_REPLACE = 302;

    public ArrayList<AETemplateInfo> templates;
    public int position;
    public AEPreviewAdapter previewAdapter;
    /** The template being cut and its slots, filled with the picked media. */
    public AETemplateInfo template;
    public final List<AEMediaInfo> slots = new ArrayList<>();
    public AEMediaAdapter mediaAdapter;
    public AEPreviewHandler menuHandler;
    public VirtualVideoView playerView;
    public VirtualVideo virtualVideo;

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
        // This is set before super.onCreate, so it is in place when the base class's onCreate
        // runs.
        pageTag = "AEDetailActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_aedetail_layout);
        templates = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // A missing list or an out-of-range position closes the screen before any view is set up,
        // which leaves playerView and virtualVideo null for onDestroy.
        if (templates == null || position < 0 || position >= templates.size()) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(templates.get(position).getName());
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnRight).setOnClickListener(v -> startExport());

        RecyclerView cards = findViewById(R.id.rv_ae);
        cards.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The snap helper stops each swipe on one whole card, and scrollToPosition opens on the
        // picked template without animation.
        new PagerSnapHelper().attachToRecyclerView(cards);
        previewAdapter = new AEPreviewAdapter(this, Glide.with(this));
        previewAdapter.replaceItems(templates, BasePageAdapter.FootLoading.LOADING_NO);
        // A card's cut uses that card's template, which after swiping may differ from the one the
        // screen was launched with.
        previewAdapter.setOnItemClickListener((pos, item) -> cutSame((AETemplateInfo) item));
        cards.setAdapter(previewAdapter);
        cards.scrollToPosition(position);

        playerView = findViewById(R.id.epvPreview);
        virtualVideo = new VirtualVideo();
        menuHandler = new AEPreviewHandler(this, this, false);
        RecyclerView slotList = findViewById(R.id.rvData);
        slotList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mediaAdapter = new AEMediaAdapter(Glide.with(this));
        // A slot tap sets the menu's original-sound control to that slot and seeks the preview to
        // the slot's start time, which onActivityResult sets.
        mediaAdapter.setOnItemClickListener((pos, view) -> {
            menuHandler.updateOriginalFactor(mediaAdapter.getItem(pos));
            playerView.seekTo(mediaAdapter.getItem(pos).getStartTime());
        });
        slotList.setAdapter(mediaAdapter);
    }

    /** Cut same: as many media as the template has slots, picked from the album. */
    public void cutSame(AETemplateInfo info) {
        template = info;
        // The slot count is videos plus pictures, at least 1, so a template reporting zero slots
        // still asks for one medium.
        SelectMediaActivity.appendMedia(this, true, false, 0,
                Math.max(1, info.getVideoNum() + info.getPicNum()), REQUEST_MEDIA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<MediaObject> picked = null;
        // A scene from AECropRotateMirrorActivity takes precedence over a plain media list. A
        // cancelled, empty or missing result changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            Scene edited = data.getParcelableExtra(AECropRotateMirrorActivity.INTENT_EXTRA_SCENE);
            picked = edited != null ? edited.getAllMedia() : data.getParcelableArrayListExtra("extra_media_list");
        }
        if (picked == null || picked.isEmpty()) {
            return;
        }
        List<MediaObject> media = new ArrayList<>();
        if (requestCode == REQUEST_MEDIA) {
            // With repeat on, the picked media are used again until every slot is filled.
            int count = template.isEnableRepeat()
                    ? Math.max(picked.size(), template.getVideoNum() + template.getPicNum()) : picked.size();
            // For example, with 5 slots, 2 picked and repeat on, count is 5 and the picks used are
            // 0,1,0,1,0 by i % 2. With repeat off, just the 2 are kept.
            for (int i = 0; i < count; i++) {
                media.add(picked.get(i % picked.size()).copy());
            }
            // The first filled template switches the screen from the cards to the preview and its
            // controls.
            findViewById(R.id.rv_ae).setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            findViewById(R.id.menuLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        } else if (mediaAdapter.getSelectedPosition() >= 0) {
            // The selected slot replaced or edited.
            for (AEMediaInfo slot : slots) {
                media.add(slot.getMediaObject());
            }
            // Any other request code lands in this branch: the current slots' media are copied and
            // only the selected one takes the first returned medium.
            media.set(mediaAdapter.getSelectedPosition(), picked.get(0));
        } else {
            return;
        }
        // Slots are rebuilt from scratch, so each start time is the sum of the durations before
        // it: 3, 5 and 2 give 0, 3 and 8. A replacement of another length shifts every later
        // start.
        slots.clear();
        float start = 0;
        for (MediaObject item : media) {
            // Any media type other than video becomes an IMAGE slot.
            AEMediaInfo slot = new AEMediaInfo(item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                    ? AEMediaInfo.MediaType.VIDEO : AEMediaInfo.MediaType.IMAGE, start, item.getDuration());
            slot.setMediaObject(item);
            slots.add(slot);
            start += item.getDuration();
        }
        mediaAdapter.setItems(slots);
        build();
    }

    /** The slots' media one after another and the template's music, if it has one, into a video. */
    public void addScenes(VirtualVideo video) {
        // There is one scene per slot, in slot order. build uses this for the preview and
        // ExportHandler uses it for the export, so both hold the same media and music.
        for (AEMediaInfo slot : slots) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(slot.getMediaObject());
            video.addScene(scene);
        }
        // The music's mix factor is read from menuHandler on each call, so a rebuild alone picks
        // up a change.
        if (template.getMusic() != null) {
            video.addMusic(template.getMusic().setMixFactor(menuHandler.getMusicFactor()));
        }
    }

    private void build() {
        // The shared virtualVideo is reset and refilled on each change. A build that throws
        // InvalidStateException is printed, and start is skipped.
        virtualVideo.reset();
        addScenes(virtualVideo);
        try {
            virtualVideo.build(playerView);
            playerView.start();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExportReady() {
        // The preview stops before export. The aspect is width over height, so 1080 by 1920 gives
        // 0.5625; the height is held at least 1, so a zero height divides by 1.
        playerView.stop();
        new ExportHandler(this, this::addScenes).exportVideoDefault(
                playerView.getVideoWidth() / (float) Math.max(1, playerView.getVideoHeight()), false);
    }

    @Override
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onEdit() {
        // A slot's crop, turn and mirror: its media in a scene of its own.
        int selected = mediaAdapter.getSelectedPosition();
        // With no slot selected there is no edit. The edited scene returns under REQUEST_REPLACE
        // and replaces the slot with its first medium.
        if (selected >= 0) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(slots.get(selected).getMediaObject());
            AECropRotateMirrorActivity.startEdit(this, scene, 0, false, REQUEST_REPLACE);
        }
    }

    @Override
    public void onReplace() {
        if (mediaAdapter.getSelectedPosition() >= 0) {
            // One medium is picked from the album, and onActivityResult handles it like an edit
            // result.
            SelectMediaActivity.appendMedia(this, false, false, 0, 1, REQUEST_REPLACE);
        }
    }

    @Override
    public void onItemClick(int pos, AEMediaInfo item) {
        // Text slots: the served templates have none (AETemplateInfo.getTextNum), so none is listed.
    }

    @Override
    public void onMusicFactorChanged(int musicFactor) {
        // addScenes reads the current factor from menuHandler, so this rebuild applies it.
        build();
    }

    @Override
    public void onOriginalFactorChanged(int progress) {
        int selected = mediaAdapter.getSelectedPosition();
        if (selected >= 0) {
            // progress becomes the selected slot's mix factor; with no slot selected it is
            // ignored.
            slots.get(selected).getMediaObject().setMixFactor(progress);
            build();
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover the early finish in onCreate, where these were never created.
        if (playerView != null) {
            playerView.stop();
            playerView.cleanUp();
        }
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        super.onDestroy();
    }
}
