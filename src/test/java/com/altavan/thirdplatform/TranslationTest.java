/*
 * Starts a TranslateServer for each test and points GoogleTransation at it through its base URL
 * system property, then calls detection or translation and blocks on the first emission. tearDown
 * clears the property and closes the server.
 */
package com.altavan.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.altavan.thirdplatform.translation.GoogleTransation;
import com.altavan.thirdplatform.translation.rep.DetectLanguageBean;
import com.altavan.thirdplatform.translation.rep.TranslationBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import translate.TranslateServer;

/**
 * Language detection and translation through GoogleTransation reach the translation replacement
 * named by translate.base.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranslationTest {
    private TranslateServer server;

    @Before
    public void setUp() throws Exception {
        server = new TranslateServer();
        // The property is set before any GoogleTransation call, which reads it to find the server.
        System.setProperty(GoogleTransation.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(GoogleTransation.BASE_URL_PROPERTY);
        server.close();
    }

    @Test
    public void detectsTheLanguageOfAComment() {
        DetectLanguageBean bean = GoogleTransation.detectLanguage(RuntimeEnvironment.getApplication(), "Привет, мир").blockingFirst();
        // Detections come as a list of lists, and the first entry of the first list carries the
        // language code.
        assertEquals("ru", bean.getData().getDetections().get(0).get(0).getLanguage());
    }

    @Test
    public void translatesKnownWordsAndKeepsTheRest() {
        TranslationBean bean = GoogleTransation.translate(RuntimeEnvironment.getApplication(), "Hello world from Lisbon", "zh").blockingFirst();
        // Words the server knows are replaced and the rest pass through unchanged, as "from
        // Lisbon" shows.
        assertEquals("你好 世界 from Lisbon", bean.getData().getTranslations().get(0).getTranslatedText());
    }

    @Test
    public void failedDetectionGivesAnEmptyResult() {
        // Closing the server first makes the request fail. detectLanguage still emits a bean whose
        // data is null, rather than an error, so blockingFirst returns.
        server.close();
        DetectLanguageBean bean = GoogleTransation.detectLanguage(RuntimeEnvironment.getApplication(), "hello").blockingFirst();
        assertNull(bean.getData());
    }
}
