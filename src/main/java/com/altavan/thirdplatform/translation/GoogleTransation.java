/*
 * Wraps the Google translation REST calls as RxJava observables, reading the API key from string
 * resources on each call and building full request URLs through translateUrl. Language detection
 * swallows errors: a failure is logged and replaced by an empty DetectLanguageBean, so subscribers
 * see a normal emission. Translation has no such handler, so network or HTTP errors reach the
 * subscriber's error path.
 */
package com.altavan.thirdplatform.translation;

import android.content.Context;

import com.altavan.commlib.LogUtil;
import com.altavan.thirdplatform.R;
import com.altavan.thirdplatform.RetrofitClient;
import com.altavan.thirdplatform.translation.rep.DetectLanguageBean;
import com.altavan.thirdplatform.translation.rep.TranslationBean;
import com.altavan.thirdplatform.translation.req.ReqDetectBean;
import com.altavan.thirdplatform.translation.req.ReqTranslation;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class GoogleTransation {

    /**
     * Setting (system property) that points the translation calls at another server.
     */
    public static final String BASE_URL_PROPERTY = "translate.base.url";

    /**
     * Prepends the host named by the system property, or the built-in Google host when it is
     * unset, so a path such as /language/translate/v2/detect becomes that host followed by the
     * path.
     */
    static String translateUrl(String path) {
        return System.getProperty(BASE_URL_PROPERTY, "https://translation.googleapis.com") + path;
    }

    public static Observable<DetectLanguageBean> detectLanguage(Context context, String text) {
        String key = context.getString(R.string.google_api_key);
        return RetrofitClient.getInstance().getGoogleApi()
                .detectLanguage(translateUrl("/language/translate/v2/detect"), key, new ReqDetectBean(text))
                .onErrorReturn(new Function<Throwable, DetectLanguageBean>() {
                    @Override
                    public DetectLanguageBean apply(Throwable throwable) throws Exception {
                        LogUtil.logDebugWithTagAndException("", "语言检测失败!", throwable);
                        return new DetectLanguageBean();
                    }
                });
    }

    public static Observable<TranslationBean> translate(Context context, String text, String targetLanguage) {
        String key = context.getString(R.string.google_api_key);
        return RetrofitClient.getInstance().getGoogleApi().translate(translateUrl("/language/translate/v2"), key,
                new ReqTranslation(text,targetLanguage));
    }
}
