/*
 * Shows a list of text-to-speech voices, each row with a cover icon, title, detail text, a "use"
 * button and a play button for a spoken preview. Tapping "use" marks the row as selected and
 * cancels any preview. Tapping play sends the preview text, the voice's short name and its locale
 * to EdgeHelper.synthesize. On success, playAudio loads the file into the one shared VirtualAudio
 * player, whose prepared callback starts playback. The flags playing and loading and the indices
 * playingPosition and loadingPosition are shared by the click handlers and callbacks, and every
 * rebind reads them to choose each row's icon. requestVoice and resultEnabled decide whether a
 * late synthesis result is still acted on.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * 发音人选择
 */
public class AnchorListAdapter extends BaseRVAdapter<AnchorListAdapter.AnchorListHolder> {
    /**
     * Corner radius for the rounded icons: 4 dp converted to pixels once and passed to every
     * rounded image load.
     */
    public final int iconSize;
    /**
     * Raw list whose entries are cast to ItemVoice on every read; bindVoices replaces it.
     */
    public ArrayList voices = new ArrayList<>();
    public Context context;
    public OnItemClickListener itemClickListener3;
    public TextCallback textCallback;
    public VirtualAudio audioPlayer;
    /**
     * True from the player's prepared callback until completion, pause or stop; while true, the
     * row at playingPosition shows the stop icon.
     */
    public boolean playing = false;
    /**
     * True from a play tap until the synthesis result arrives; the row at loadingPosition then
     * shows the loading animation.
     */
    public boolean loading = false;
    public int loadingPosition = -1; // 正在加载时的索引,刷新展示
    public int playingPosition = -1; // 正在播放时的索引，刷新展示
    public RequestManager glideManager;
    /**
     * Cleared by a "use" tap so that a synthesis still running neither plays its result nor shows
     * the failure toast; every result and every play tap set it back to true.
     */
    public boolean resultEnabled = true; // 是否响应生成结果
    public ISortApi sortApi;
    /**
     * Compared by reference in onSuccess, so only the result of the most recent request is played.
     */
    private ItemVoice requestVoice; // 最近一次请求生成的发音人

    public AnchorListAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        // selectedPosition comes from BaseRVAdapter; -1 leaves every row showing the plain "use"
        // label.
        selectedPosition = -1;
        this.glideManager = glideManager;
        iconSize = CoreUtils.dip2px(context, 4);
        if (audioPlayer == null) {
            audioPlayer = new VirtualAudio(this.context);
            // Playback starts only from onPlayerPrepared, after playAudio calls build. On
            // completion playingPosition stays set, so the next tap on the same row takes the
            // pause/resume branch and does not synthesize again.
            audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onPlayerPrepared() {
                    audioPlayer.start();
                    playing = true;
                    notifyDataSetChanged();
                }

                @Override
                public void onPlayerCompletion() {
                    playing = false;
                    notifyDataSetChanged();
                }

                @Override
                public void onGetCurrentPosition(float position) {

                }
            });
        }
    }

    /**
     * Takes the caller's list as the adapter's own. The scan does not break, so if several entries
     * share the short name, the last one is selected (matches at 2 and 5 give 5). TextUtils.equals
     * lets null names compare without throwing. The playing and loading state is left as it is.
     */
    public void bindVoices(ArrayList itemVoices, ISortApi sortApi, ItemVoice itemVoice) {
        this.sortApi = sortApi;
        // A different previous list object is emptied in place before the reference is replaced,
        // so a caller still holding it sees it empty.
        if (voices != itemVoices) {
            voices.clear();
        }
        voices = itemVoices;
        selectedPosition = -1;
        if (itemVoice != null) {
            int size = itemVoices.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(((ItemVoice) itemVoices.get(i)).getShortName(), itemVoice.getShortName())) {
                    selectedPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return voices.size();
    }

    // 设置显示数据
    @Override
    public void onBindViewHolder(@NonNull AnchorListHolder holder, final int position) {
        ItemVoice itemVoice = (ItemVoice) voices.get(position);
        String cover = itemVoice.getCover();
        if (!TextUtils.isEmpty(cover)) {
            GlideUtils.loadRoundedImage(glideManager, holder.iconView, cover, iconSize);
        } else {
            // 本地默认图标
            GlideUtils.loadRoundedResource(glideManager, holder.iconView, R.drawable.vemultitrack_ic_tts_gender_nan, iconSize);
        }

        holder.nameView.setText(itemVoice.getTitle());
        String name = itemVoice.getShortName();
        // Shows the short name from index 6 on, so a 10-character name shows its last four
        // characters; a name shorter than six characters throws.
        holder.detailsView.setText(name.substring(6));

        // The listener is told first. The row then becomes selected, any loading or playing state
        // is dropped and playback paused. resultEnabled is cleared so a pending synthesis finishes
        // silently.
        holder.useView.setOnClickListener(v -> {
            if (itemClickListener3 != null) {
                itemClickListener3.onItemClick(position, itemVoice);
            }
            selectedPosition = position;
            loadingPosition = -1;
            playingPosition = -1;
            loading = false;
            pausePlayback();
            resultEnabled = false;
            notifyDataSetChanged();
        });

        // If this row is already the play target, the tap toggles pause and resume without
        // synthesizing. Otherwise the old clip is paused, the loading animation is shown at once,
        // and a new clip is requested. playingPosition is set before the result arrives, so a
        // second tap during loading takes the toggle branch.
        holder.playView.setOnClickListener(v -> {
            resultEnabled = true;
            if (playingPosition == position && audioPlayer != null) {
                if (audioPlayer.isPlaying())
                    pausePlayback();
                else
                    resumePlayback();
            } else {
                pausePlayback();
                loading = true;
                loadingPosition = position;
                GlideUtils.loadRoundedResourceFromLocal(glideManager, holder.playView, R.drawable.gif_loading, 0);
                generateAudio((ItemVoice) voices.get(position));
            }
            playingPosition = position;
            notifyDataSetChanged();
        });

        if (selectedPosition == position) {
            holder.useView.setText(context.getResources().getString(R.string.vemultitrack_tts_in_use));
            holder.useView.setTextColor(context.getResources().getColor(R.color.vemultitrack_camera_exposure_bg));
        } else {
            holder.useView.setText(context.getResources().getString(R.string.vemultitrack_tts_use));
            holder.useView.setTextColor(context.getResources().getColor(R.color.fu_menu_text_color));
        }
        // 播放中显示停止图标，生成中显示加载图标，其余显示播放图标
        if (playing) {
            // playing is checked before loading. A play tap clears playing through pausePlayback
            // before it sets loading, so the loading animation is not hidden by a stale playing
            // flag.
            if (playingPosition == position) {
                holder.playView.setImageResource(R.drawable.ic_tts_anchor_stop);
            } else {
                holder.playView.setImageResource(R.drawable.ic_tts_anchor_play);
            }
        } else if (loading) {
            if (loadingPosition == position) {
                GlideUtils.loadRoundedResourceFromLocal(glideManager, holder.playView, R.drawable.gif_loading, 0);
            } else {
                holder.playView.setImageResource(R.drawable.ic_tts_anchor_play);
            }
        } else {
            holder.playView.setImageResource(R.drawable.ic_tts_anchor_play);
        }
    }

    @NonNull
    @Override
    public AnchorListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_anchor_layout, parent, false);
        return new AnchorListHolder(itemView);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener3 = listener;
    }

    /**
     * Caches the row's icon, name, detail, "use" and play views, looked up once by id.
     */
    public class AnchorListHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView iconView;
        public TextView nameView;
        public TextView detailsView;
        public TextView useView;
        public ImageView playView;

        public AnchorListHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            useView = itemView.findViewById(R.id.tv_use);
            playView = itemView.findViewById(R.id.iv_play);
        }
    }

    public void setTextCallback(TextCallback textCallback) {
        this.textCallback = textCallback;
    }

    /**
     * Unlike bindVoices, this stops at the first matching short name. It calls equals on each
     * entry's name, so an entry with a null short name throws.
     */
    public void selectVoice(ItemVoice itemVoice) {
        selectedPosition = -1;
        if (itemVoice != null) {
            for (int i = 0; i < voices.size(); i++) {
                if (((ItemVoice) voices.get(i)).getShortName().equals(itemVoice.getShortName())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike pausePlayback, this dereferences the player without a null check and refreshes the
     * rows. playingPosition is kept, so the row's next tap resumes.
     */
    public void pauseAndRefresh() {
        audioPlayer.pause();
        playing = false;
        notifyDataSetChanged();
    }

    /**
     * No refresh here; callers such as the play handler call notifyDataSetChanged afterwards.
     */
    public final void resumePlayback() {
        if (audioPlayer != null) {
            audioPlayer.start();
            playing = true;
        }
    }

    /**
     * Clearing both indices makes the next play tap on any row synthesize again; loading and the
     * selection are left unchanged.
     */
    public void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            playing = false;
            playingPosition = -1;
            loadingPosition = -1;
            notifyDataSetChanged();
        }
    }

    private void pausePlayback() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            playing = false;
        }
    }

    /**
     * Stop and reset drop the previous clip. An empty path adds nothing, and an invalid file only
     * prints the exception, but build runs in both cases.
     */
    public final void playAudio(String path) {
        audioPlayer.stop();
        audioPlayer.reset();
        try {
            if (!TextUtils.isEmpty(path)) {
                Music item = BaseVirtual.createMusic(path);
                audioPlayer.addMusic(item, true);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audioPlayer.build();
    }

    /**
     * Text longer than 51 characters is cut to its first 50 (51 characters are kept whole, 52
     * become 50). Null or empty text is replaced by one of two sample texts, picked by comparing
     * sortApi's name with a string resource, so sortApi must be set by then.
     */
    public final void generateAudio(ItemVoice itemVoice) {
        String txt = null;
        if (textCallback != null)
            txt = textCallback.getText();

        if (!TextUtils.isEmpty(txt) && txt.length() > 51)
            txt = txt.substring(0, 50);
        if (txt == null || txt.length() < 1) {
            if (sortApi.getName().equals(context.getResources().getString(R.string.vemultitrack_tts_voice))) {
                txt = "点击输入文字，可以导入文档、输入粘贴文字，或从文本模板中选择或修改文案。支持切换主播、背景音乐，调整播放效果。调整完成后，支持试听和保存音频。";
            } else {
                txt = "Click Enter Text to import documents, enter and paste text, or select or modify text from text templates. Support switching anchors, background music, and adjusting playback effects. After the adjustment is completed, the audio can be auditioned and saved.";
            }
        }
        // The temp file name depends on both the voice and the text.
        String md5 = MD5.getMD5(itemVoice.getShortName() + txt);
        // Set before synthesize starts, so a result from an earlier request for another voice is
        // ignored. Two requests for the same voice pass the same reference, and both results are
        // accepted.
        requestVoice = itemVoice;
        // The same voice and text always map to the same temporary path.
        String path = PathUtils.createTempPath("tts_" + md5, "mp3");
        EdgeHelper.synthesize(txt, itemVoice.getShortName(), itemVoice.getLocale(), path, new com.alvaza.tts.Callback() {
            @Override
            public void onSuccess(String filepath, String key) {
                // onSuccess does not refresh the rows; the icons change when the player reports
                // prepared.
                if (requestVoice != itemVoice) {
                    return;
                }
                loadingPosition = -1;
                loading = false;

                if (resultEnabled) {
                    playAudio(filepath); // 生成成功，立即播放
                }
                resultEnabled = true;
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error error, String message) {
                loadingPosition = -1;
                playingPosition = -1;
                loading = false;
                if (resultEnabled) {
                    Toast.makeText(context, context.getResources().getString(R.string.vemultitrack_tts_failed_to_generate_audio), Toast.LENGTH_SHORT).show();
                }
                resultEnabled = true;
                notifyDataSetChanged();
            }

            @Override
            public void onText(List list, String key) {

            }
        });

    }

    /**
     * Gives the text the selected voice reads in its preview.
     */
    public interface TextCallback {
        /**
         * May return null or empty; generateAudio then falls back to its sample text.
         */
        String getText();
    }
}
