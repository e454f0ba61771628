/*
 * Keeps the search history in SharedPreferences and builds the sectioned suggestion list for a
 * query. History is stored as one string joined with a separator and split back by loadHistory;
 * addHistory moves an entry to the end and rewrites the whole string. searchAll runs on a pool
 * thread and gathers six sections in fixed order: remote music and effects results, imported items
 * of types 1 to 3, and the device audio library, the last four filtered by name. Each section
 * starts with a header item holding its title, adds a placeholder item when it has no hits, and
 * every item carries the section's tag.
 */
package com.dalrivio.music.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.MusicData;
import com.dalrivio.common.api.NetWorkConfiguration;
import com.dalrivio.common.api.SdkEntry;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.music.R;
import com.dalrivio.music.bean.ItemSearch;
import com.dalrivio.music.database.ImportData;
import com.dalrivio.music.utils.AudioUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends ViewModel {
    public MutableLiveData<List<String>> history = new MutableLiveData<>(); //历史记录
    public MutableLiveData<List<ItemSearch>> suggestions = new MutableLiveData<>();  //联想列表

    public void addHistory(final Context context, String item) {
        ThreadPoolUtils.executeEx(() -> {
            final SharedPreferences sp = context.getSharedPreferences("_search", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The list held by history is edited in place, so loadHistory must have posted a value
            // first; the lock serialises concurrent edits of that list.
            final List<String> list = getHistory().getValue();

            synchronized (list) {
                // Removing before re-adding moves a repeated query to the end instead of storing
                // it twice, e.g. [a, b] plus a gives [b, a].
                if (list.contains(item)) {
                    list.remove(item);
                }

                list.add(item);
                list.toString();
                final String value = joinHistory(list);
                editor.putString("_historyList", value);
                // commit writes synchronously on this pool thread; history is not posted again,
                // and observers see the change only through the mutated list.
                editor.commit();
            }
        });
    }

    /**
     * Returns null for an empty list, the single entry unchanged for one entry, otherwise the
     * entries joined by the separator, e.g. [a, b, c] gives a!L%&_b!L%&_c.
     */
    public final String joinHistory(List list) {
        StringBuffer buffer = new StringBuffer();
        int size = list.size();
        if (size == 0) return null;
        if (size == 1) return (String) list.get(0);
        for (int i = 0; i < size; i++) {
            buffer.append((String) list.get(i));
            if (i < size - 1) {
                buffer.append("!L%&_");
            }
        }
        return buffer.toString();
    }

    public void clearHistory(final Context context) {
        ThreadPoolUtils.executeEx(() -> {
            final SharedPreferences sp = context.getSharedPreferences("_search", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null value removes the key, so the reload that follows posts an empty list.
            editor.putStringSet("_historyList", null);
            editor.commit();
            loadHistory(context);
        });
    }

    public MutableLiveData<List<String>> getHistory() {
        return history;
    }


    public MutableLiveData<List<ItemSearch>> getResults() {
        return suggestions;
    }

    public void loadHistory(Context context) {
        ThreadPoolUtils.executeEx(() -> {
            final SharedPreferences sp = context.getSharedPreferences("_search", Context.MODE_PRIVATE);
            List<String> historyList = new ArrayList<String>();

            String set = sp.getString("_historyList", null);
            // An absent key gives an empty list; a stored string without the separator is a single
            // entry.
            if (set != null) {
                if (set.contains("!L%&_")) {
                    // split takes a regular expression, and none of the separator's characters is
                    // a metacharacter, so it matches literally.
                    String[] ss = set.split("!L%&_");
                    for (String s : ss) {
                        historyList.add(s);
                    }
                } else historyList.add(set);
            }

            history.postValue(historyList);
        });
    }

    public void searchAll(Context context, String query) {
        ThreadPoolUtils.executeEx(new Runnable() {
            public List<ItemSearch> items = new ArrayList<>();

            @Override
            public void run() {
                // The remote sections use tags 1 and 2 and only the first result page.
                addRemoteSection(context, query, R.string.vemusic_title, "music2", 1, items);
                addRemoteSection(context, query, R.string.vemusic_effect, "audio", 2, items);

                List<MusicData> musics;

                // Imported types 1, 2 and 3 become sections tagged 3, 4 and 5.
                musics = ImportData.getInstance().queryByType(1);
                addSection(context, query, R.string.vemusic_search_menu_url, 3, musics, items);

                musics = ImportData.getInstance().queryByType(2);
                addSection(context, query, R.string.vemusic_search_menu_video, 4, musics, items);

                musics = ImportData.getInstance().queryByType(3);
                addSection(context, query, R.string.vemusic_search_menu_file, 5, musics, items);

                items.add(new ItemSearch(6, context.getString(R.string.vemusic_music_store), null));
                // The library scan can also queue removal of index rows whose file is gone.
                ArrayList<MusicData> listMusic = AudioUtils.scanLocalAudio(context);
                musics = filterMusic(listMusic, query);
                addItemsOf(musics, items, 6);

                suggestions.postValue(items);
            }
        });
    }

    private void addSection(Context context, String query, int stringId, int tagMode, List<MusicData> musics, List<ItemSearch> items) {
        items.add(new ItemSearch(tagMode, context.getString(stringId), null));
        musics = filterMusic(musics, query);
        addItemsOf(musics, items, tagMode);
    }


    public final void addRemoteSection(Context context, String query, int stringId, String mode, int tagMode, List<ItemSearch> items) {
        items.add(new ItemSearch(tagMode, context.getString(stringId), null));
        String respond;
        NetWorkConfiguration configuration = SdkEntry.getInstance().getNetWorkConfiguration();
        // Only page 1 of the search results is requested.
        respond = ModeDataUtils.requestSearchPage(configuration.mAppDataUrl, mode, query, 1);

        if (!TextUtils.isEmpty(respond)) {
            List<MusicData> musics = parseSearchResults(respond);
            addItemsOf(musics, items, tagMode);
        } else {
            // An empty response gets a placeholder; a parsed but empty result gets one through
            // addItemsOf.
            items.add(new ItemSearch(tagMode, null, null));
        }
    }

    public final void addItemsOf(List<MusicData> musics, List<ItemSearch> items, int tagMode) {
        // A null list comes from filterMusic when its input was null.
        if (musics == null || musics.isEmpty()) {
            items.add(new ItemSearch(tagMode, null, null));
        } else {
            for (MusicData m : musics) {
                items.add(new ItemSearch(tagMode, null, m));
            }
        }
    }

    /**
     * @param query 匹配的关键词
     */
    public final List<MusicData> filterMusic(List<MusicData> items, String query) {
        // Null input returns null, which addItemsOf turns into a placeholder.
        if (items == null) return null;
        List<MusicData> targets = new ArrayList<>();
        for (MusicData m : items) {
            final String name = m.getName3();
            // Case-sensitive substring match on getName3; an empty query matches every item.
            if (name.contains(query)) {
                targets.add(m);
            }
        }
        return targets;
    }

    public final List<MusicData> parseSearchResults(String respond) {
        List<MusicData> items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(respond);
            final int code = json.getInt("code");
            if (code == 0) {
                JSONObject page = json.optJSONObject("data");
                JSONArray data;
                // Accepts a paged response, where data is an object holding a data array, and a
                // flat one, where data is the array itself; if neither holds an array the result
                // is empty.
                if (page != null) {
                    data = page.optJSONArray("data");
                } else {
                    data = json.optJSONArray("data");
                }
                if (data == null) return items;

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jData = data.getJSONObject(i);
                    String item = jData.optString("file");
                    String name = jData.optString("name");
                    String cover = jData.optString("cover");
                    MusicData track = new MusicData(item, name);
                    track.setCover(cover);
                    // The duration is scaled by 1000 as in the other loaders, but the liked flag
                    // is not set for search results.
                    track.setDuration(jData.optInt("duration") * 1000);
                    track.setLocalPath(PathUtils.getMusicCopyPathByUrl(track.getUrlPath()));
                    items.add(track);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
