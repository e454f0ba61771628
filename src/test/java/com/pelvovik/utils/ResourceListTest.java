/*
 * Each test starts a fresh resource server, points the UI configuration's URLs at it through a
 * system property, then calls the ModeDataUtils fetchers and checks both the JSON they return and
 * the requests the server logged. The property is set before the UIConfiguration is built and
 * cleared after each test, so no test sees another test's server.
 */
package com.pelvovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvovik.manager.UIConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;

/**
 * The editor's resource lists (filters, effects, stickers, fonts, music...): asked for at the URLs of
 * the UI configuration, which follow the editor.res.url setting, here the resource server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceListTest {

    /**
     * A new server per test, so its base URL and its request log belong to that test alone.
     */
    private ResServer server;
    private UIConfiguration config;

    @Before
    public void setUp() throws Exception {
        server = ResServer.start(0);
        System.setProperty(UIConfiguration.RES_URL_PROPERTY, server.baseUrl());
        config = new UIConfiguration();
        ModeDataUtils.init("test-key");
    }

    @After
    public void tearDown() {
        System.clearProperty(UIConfiguration.RES_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void sortsAndItemsComeFromTheConfiguredServer() throws Exception {
        // With false the type list is always asked of the server; the reuse test below shows what
        // true changes.
        JSONObject sorts = new JSONObject(ModeDataUtils.getTypeData(config.mResTypeUrl, "filter", false));
        assertEquals(0, sorts.getInt("code"));
        JSONArray sortList = sorts.getJSONArray("data");
        assertEquals(ResServer.SORTS, sortList.length());

        String sortId = sortList.getJSONObject(0).getString("id");
        JSONObject items = new JSONObject(ModeDataUtils.getCategoryData(config.filterUrl, "filter", sortId));
        JSONArray itemList = items.getJSONArray("data");
        assertEquals(ResServer.ITEMS, itemList.length());
        // Item files are addressed under this server's base URL, and the server logged a POST to
        // /data naming the type and the first sort's id.
        assertTrue(itemList.getJSONObject(0).getString("file").startsWith(server.baseUrl()));
        assertTrue(server.requests.contains("POST /data filter/" + sortId));
    }

    @Test
    public void excludedNamesAreLeftOut() throws Exception {
        // The third argument is a comma-separated list of names; both named items are dropped and
        // only "animate2 2" of the category remains.
        JSONObject items = new JSONObject(ModeDataUtils.getCategoryDataExcluding(config.getEffectUrl(),
                "animate2", "animate2-1", "animate2 1,animate2 3"));
        JSONArray list = items.getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("animate2 2", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void localAnswerIsReusedOnlyWhenAskedFor() {
        // With true a stored answer may be returned: the second call gives the same text without a
        // new request, while false adds exactly one request.
        String first = ModeDataUtils.getTypeData(config.mResTypeUrl, "sticker", true);
        assertNotNull(first);
        int asked = server.requests.size();
        assertEquals(first, ModeDataUtils.getTypeData(config.mResTypeUrl, "sticker", true));
        assertEquals(asked, server.requests.size());
        ModeDataUtils.getTypeData(config.mResTypeUrl, "sticker", false);
        assertEquals(asked + 1, server.requests.size());
    }

    @Test
    public void pagedListsGiveThePageAskedFor() throws Exception {
        JSONObject page = new JSONObject(ModeDataUtils.getTemplatePageData(config.getEffectUrl(), "template", "template-1", 2))
                .getJSONObject("data");
        assertEquals(2, page.getInt("current_page"));
        // Page 2 holds what is left after the first page, ITEMS minus PAGE_SIZE entries.
        assertEquals(ResServer.ITEMS - ResServer.PAGE_SIZE, page.getJSONArray("data").length());
    }

    @Test
    public void unreachableServerGivesNoList() {
        // With the server stopped before the call, getModeData gives null rather than throwing.
        server.stop();
        assertEquals(null, ModeDataUtils.getModeData(config.mResTypeUrl, "filter"));
    }
}
