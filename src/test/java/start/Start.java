package start;

import cloud.CloudServer;
import filterlist.FilterListServer;
import live.LiveServer;
import asr.AsrServer;
import res.ResServer;
import translate.TranslateServer;
import tts.EdgeTtsServer;
import zendeskstub.MessagingServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: starts the local stand-in servers on this machine (cloud API, support
 * messaging, editor resources, speech recognition, picture filters, translation, YouTube and Facebook live, online text to speech, one camera of the family named by the first argument: novatek (the
 * default), amba, gk, icatch, hisilicon, mstar or xdv; StartSession starts it inside the app's sandbox, as the camera tests
 * do, where the XDV camera's file database is written with Android's SQLite), points the app at them with its settings, then
 * runs StartSession (the app under Robolectric, driven by commands on standard input).
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        CloudServer cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        System.setProperty("maps.geocode.url", cloud.baseUrl() + "/maps/api/geocode/json");
        MessagingServer messaging = MessagingServer.start(0);
        System.setProperty("zendesk.messaging.url", messaging.baseUrl());
        ResServer res = ResServer.start(0);
        System.setProperty("editor.res.url", res.baseUrl());
        AsrServer asr = AsrServer.start(0);
        System.setProperty("editor.asr.url", asr.baseUrl());
        FilterListServer filters = FilterListServer.start(0);
        System.setProperty("picture.filter.url", filters.listUrl());
        TranslateServer translate = new TranslateServer();
        System.setProperty("translate.base.url", translate.baseUrl());
        LiveServer live = new LiveServer();
        System.setProperty("live.base.url", live.baseUrl());
        EdgeTtsServer tts = EdgeTtsServer.start();
        System.setProperty("editor.tts.url", tts.url());
        String camera = args.length > 0 ? args[0] : "novatek";
        System.setProperty("start.camera", camera);
        System.out.println("stand-ins: cloud " + cloud.baseUrl() + ", messaging " + messaging.baseUrl()
                + ", resources " + res.baseUrl() + ", camera " + camera);
        Class<?> session = StartSession.class;
        try {
            Class.forName("com.altavan.sportdv.SportApplication", false, Start.class.getClassLoader());
        } catch (ClassNotFoundException notBuilt) {
            System.out.println("the application class is not in the build yet: a plain Application hosts the screens");
            session = PlainAppSession.class;
        }
        Result result = new JUnitCore().run(session);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
