package start;

import cloud.CloudServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: starts the local stand-in servers on this machine, points the app at them, then
 * runs StartSession (the app under Robolectric, driven by commands on standard input).
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        CloudServer cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        System.out.println("cloud stand-in at " + cloud.baseUrl());
        Result result = new JUnitCore().run(StartSession.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        cloud.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
