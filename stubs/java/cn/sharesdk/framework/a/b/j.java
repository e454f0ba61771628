package cn.sharesdk.framework.a.b;

/** Stand-in for the ShareSDK core's internal share-content record (not served); only its type is used. */
public class j {
    public static class a {
    }
}
