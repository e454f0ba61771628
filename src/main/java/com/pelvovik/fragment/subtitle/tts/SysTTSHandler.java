/*
 * Drives the platform TextToSpeech engine to preview the callback's text and to save it to a file.
 * The constructor fills a horizontal language list whose clicks select a language and speak at
 * once, then creates the engine; its onInit arrives later and sets supported. speak() and
 * saveToFile() tag each request with a timestamped utterance id, and the progress listener matches
 * events against readId and writeId to show errors or finish a save through callback2. Before
 * every request, applySettings copies pitch and speed from the shared TTSItem into the engine.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.TTSViewModel;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SysTTSHandler extends TTSHandler implements TextToSpeech.OnInitListener
{
    /**
     * Listener for the latest saveToFile call; each call replaces it, and the utterance listener
     * invokes it when the matching write ends.
     */
    public CallbackTask callback2;

    /**
     * Ids of the latest preview and save; a newer request overwrites them, so events from older
     * utterances no longer match.
     */
    public String readId;
    public String writeId;
    public boolean voiceInvalid = false;
    public String selectedVoice;
    /**
     * Starts true and is cleared only when the first init error launches the data check;
     * saveToFile also requires it to be true.
     */
    public boolean checkPending = true;
    /**
     * Set by onInit and selectVoice; while it is false, speak alerts instead of playing and
     * saveToFile fails at once.
     */
    public boolean supported = false;
    public TextToSpeech tts;
    public TTSViewModel viewModel;
    public LanguageAdapter languageAdapter;
    public RecyclerView languageList;
    public Fragment fragment;

    public SysTTSHandler(Fragment fragment, View view, Callback callback)
    {
        super(fragment.requireContext(), callback);
        this.callback = callback;
        this.fragment = fragment;
        viewModel = new TTSViewModel();
        languageList = view.findViewById(R.id.rv_language);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        languageList.setLayoutManager(manager);
        languageAdapter = new LanguageAdapter(context);
        List<ISortApi> items = new ArrayList<>();
        List<String> languages = viewModel.getLanguageNames();
        int size = languages.size();
        for (int i = 0; i < size; i++)
        {
            // Each item's id is its index as text, and its name is the language name later passed
            // to selectVoice.
            items.add(new ISortApi(i + "", languages.get(i)));
        }
        languageAdapter.setItems(items, 0);
        languageList.setAdapter(languageAdapter);

        languageAdapter.setOnItemClickListener((count, sort) ->
        {
            selectVoice(((ISortApi) sort).getName());
            speak();
        });
        // Engine start-up is asynchronous, so supported stays false until onInit reports success.
        tts = new TextToSpeech(context, this);


        tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
        {
            @Override
            public void onStart(String utteranceId)
            {

            }

            @Override
            public void onDone(String utteranceId)
            {
                // Only the save request's id completes a save; finished previews are ignored.
                if (TextUtils.equals(utteranceId, writeId))
                {
                    if (callback2 != null)
                    {
                        callback2.onSuccess();
                    }
                }
            }

            @Override
            public void onError(String utteranceId)
            {
                // A failed save goes to callback2, a failed preview shows an alert, and errors for
                // stale ids are dropped.
                if (TextUtils.equals(utteranceId, writeId))
                {
                    if (callback2 != null)
                    {
                        callback2.onFailed("failed");
                    }
                } else if (TextUtils.equals(utteranceId, readId))
                {
                    Utils.showAlertResId(context, R.string.vemultitrack_tts_speak_error);
                }
            }
        });
        initPitchBar(view, true);
    }

    @Override
    public void speak()
    {
        // QUEUE_FLUSH drops anything already queued, so the newest preview replaces older ones.
        if (supported || voiceInvalid)
        {
            if (tts != null)
            {
                applySettings();
                readId = "read_" + System.currentTimeMillis();
                tts.speak(callback.getText(), TextToSpeech.QUEUE_FLUSH, null,
                        readId);
            }
        } else
        {
            voiceInvalid = false;
            Utils.showAlertResId(context, R.string.vemultitrack_tts_not_support_config);
        }
    }


    @Override
    public void release()
    {
        if (tts != null)
        {
            // tts is null after the init-error path drops it, hence the check before stopping and
            // shutting down.
            if (tts.isSpeaking())
                tts.stop();
            tts.shutdown();
        }
    }


    @Override
    public void stop2()
    {

    }


    @Override
    public void onInit(int status)
    {
        if (status == TextToSpeech.SUCCESS)
        {
            // On success the engine starts with Locale.CHINESE; missing data or an unsupported
            // language leaves supported false.
            int result = tts.setLanguage(Locale.CHINESE);
            supported = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                supported = false;
        } else
        {
            if (status == TextToSpeech.ERROR)
            {
                // Handled once only: the engine reference is dropped and the platform's TTS data
                // check activity is started. If nothing handles it, the store page for the Google
                // TTS package is opened, falling back to the web page when no app handles the
                // market URI.
                if (checkPending)
                {
                    tts = null;
                    checkPending = false;
                    try
                    {
                        Intent p = new Intent();
                        p.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        fragment.startActivityForResult(p, 0);
                    } catch (ActivityNotFoundException e)
                    {
                        final String mAppStorePackageName = "com.google.android.tts";

                        Uri uri = Uri.parse("market://details?id=" + mAppStorePackageName + "&hl=fr");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try
                        {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException anfe)
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mAppStorePackageName + "&hl=fr"));
                            context.startActivity(i);
                        }
                    }
                }

            }
        }
    }

    public final void applySettings()
    {
        // Stops any speech in progress before pitch and rate change.
        if (tts.isSpeaking())
            tts.stop();
        // Item pitch lies in 0..1 (see the pitch bar), so doubling gives the engine 0..2, and the
        // default 0.5 becomes normal pitch 1.0.
        tts.setPitch(2 * callback.getTTSItem().getPitch());
        tts.setSpeechRate(callback.getTTSItem().getSpeed());
    }

    public void saveToFile(String path, CallbackTask listener)
    {
        this.callback2 = listener;
        // Saving needs both checkPending and an accepted language; otherwise the listener is told
        // at once.
        if (checkPending && supported)
        {
            applySettings();
            callback.getTTSItem().setTtsType("sys_tts");
            // With no language chosen yet, the first list entry, the one shown selected at index
            // 0, is recorded on the TTSItem.
            if (TextUtils.isEmpty(selectedVoice))
                selectedVoice = viewModel.getLanguageNames().get(0);
            callback.getTTSItem().setTTS(selectedVoice, null, null);
            writeId = "write_" + System.currentTimeMillis();
            // The returned code is only logged; success or failure reaches the listener later
            // through the utterance listener, matched on writeId.
            int result = tts.synthesizeToFile(callback.getText(), null, new File(path), writeId);
            LogUtil.i("SysTTSHandler", "save: " + result + " ," + path);
        } else if (listener != null)
            listener.onFailed("failed");

    }

    public void selectVoice(String lang)
    {
        int result = viewModel.applyLanguage(lang, tts);

        // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE count as accepted; any other result marks
        // the configuration unsupported and keeps the previous selectedVoice.
        if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
        {
            supported = true;
            selectedVoice = lang;
        } else
        {
            supported = false;
        }
        voiceInvalid = false;
    }

    /**
     * Outcome of a saveToFile request, reported asynchronously.
     */
    public interface CallbackTask
    {
        void onSuccess();

        void onFailed(String message);
    }


}
