package cn.sharesdk.snapchat;

/** Stand-in for the ShareSDK Snapchat plugin's error (not served): the Snapchat app is not installed. */
public class SnapchatClientNotExistException extends Exception {
}
