/*
 * Imitates ShareSDK's Platform with only a local path. share() checks that the app named by
 * pkgName is installed. It then hands the content to that app through an Android ACTION_SEND
 * intent and reports success or failure to the listener under action 9. ShareSDK's platforms
 * instead share through each platform's own client or service. Sign-in calls here only report an
 * error, and the friend, timeline and protocol methods do nothing or return null.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.a.b.j;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the ShareSDK core's Platform (not served). A platform is valid when its app is
 * installed; share() hands the content to that app through an Android share Intent (as the app's
 * own SharePlatFormManager falls back to) and reports the result under action 9. Platforms with
 * their own share path (Snapchat) override doShare.
 */
public abstract class Platform {
    protected String pkgName;
    protected boolean isClientValid;
    protected PlatformActionListener listener;
    protected final PlatformDb db = new PlatformDb();

    public abstract String getName();

    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Signing in to read the user's profile (action 8): ShareSDK's sign-in services are not in
     * this build, so the listener is told it failed.
     */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, 8, new UnsupportedOperationException("no sign-in for " + getName()));
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams shareParams) {
        isClientValid = isClientValid();
        if (checkAuthorize(9, shareParams)) {
            doShare(shareParams);
        }
    }

    protected String getDevinfo(String key) {
        return null;
    }

    protected String getNetworkDevinfo(String networkKey, String key) {
        return null;
    }

    protected void innerAuthorize(int action, Object data) {
        doAuthorize(null);
    }

    protected void afterRegister(int action, Object data) {
        if (listener != null) {
            listener.onComplete(this, action, null);
        }
    }

    public boolean checkAuthorize(int action, Object data) {
        if (!isClientValid) {
            if (listener != null) {
                listener.onError(this, action, new ActivityNotFoundException(pkgName));
            }
            return false;
        }
        return true;
    }

    /**
     * Reports failure under action 1 instead of starting ShareSDK's authorization flow, so no
     * token ever reaches the PlatformDb.
     */
    public void doAuthorize(String[] permissions) {
        if (listener != null) {
            listener.onError(this, 1, new UnsupportedOperationException("no sign-in for " + getName()));
        }
    }

    /** Sends the content to the platform's app with ACTION_SEND. */
    public void doShare(ShareParams shareParams) {
        Context context = shareParams.activity != null ? shareParams.activity : MobSDK.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkgName);
        String path = shareParams.getShareType() == 2 ? shareParams.imagePath : shareParams.filePath;
        if (shareParams.getShareType() == 6 && shareParams.videoUri != null) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareParams.videoUri);
        } else if (!TextUtils.isEmpty(path)) {
            intent.setType(shareParams.getShareType() == 2 ? "image/*" : "video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        } else {
            intent.setType("text/plain");
        }
        String text = shareParams.getUrl() != null ? shareParams.getUrl() : shareParams.getText();
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (shareParams.title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareParams.title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, 9, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, 9, new HashMap<String, Object>());
        }
    }

    public void timeline(int friendsOnly, int page, String account) {
    }

    public HashMap<String, Object> getFollowings(int friendsOnly, int cursor, String account) {
        return null;
    }

    public HashMap<String, Object> getFollowers(int friendsOnly, int cursor, String account) {
        return null;
    }

    public void getFriendList(int cursor, int size, String account) {
    }

    public HashMap<String, Object> getBilaterals(int cursor, int size, String account) {
        return null;
    }

    public HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> data) {
        return null;
    }

    public void doCustomerProtocol(String url, String method, int customerAction, HashMap<String, Object> values, HashMap<String, String> filePathes) {
    }

    public boolean hasShareCallback() {
        return false;
    }

    public j.a filterShareContent(ShareParams shareParams, HashMap<String, Object> response) {
        return null;
    }

    /** What to share; the app sets the fields its target platform reads. */
    public static class ShareParams {
        Activity activity;
        String text;
        String url;
        String titleUrl;
        String title;
        String imagePath;
        String[] imageArray;
        Bitmap imageData;
        Uri videoUri;
        String filePath;
        String hashtag;
        File stickerFile;
        int shareType;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setHashtag(String hashtag) {
            this.hashtag = hashtag;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public File getFileImage() {
            return imagePath == null ? null : new File(imagePath);
        }

        public File getFileVideo() {
            return filePath == null ? null : new File(filePath);
        }

        public File getStickerFile() {
            return stickerFile;
        }
    }
}
