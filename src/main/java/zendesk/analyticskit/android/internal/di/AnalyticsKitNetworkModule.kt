/*
 * Builds the HTTP stack for analytics calls. A header interceptor, a logging interceptor and a
 * disk cache feed one OkHttpClient. Retrofit then combines that client with a JSON converter and
 * the base URL to create AnalyticsService. Every provider is scoped, so within one component each
 * of these objects is created once and shared.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import android.os.Build
import dagger.Module
import dagger.Provides
import java.io.File
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import zendesk.analyticskit.android.internal.data.AnalyticsService
import zendesk.core.ui.android.internal.local.LocaleProvider
import zendesk.logger.Logger
import zendesk.okhttp.HeaderInterceptor

@Module
internal class AnalyticsKitNetworkModule {

    @Provides
    @AnalyticsKitScope
    fun provideHeaderInterceptor(localeProvider: LocaleProvider): HeaderInterceptor {
        // Each header value is a suspend lambda, not a string, so the locale and user agent are
        // computed when the lambda is invoked rather than when this provider runs.
        return HeaderInterceptor(
            setOf(
                ACCEPT_HEADER_KEY to suspend { JSON },
                CONTENT_TYPE_HEADER_KEY to suspend { JSON },
                ACCEPT_LOCALE_HEADER_KEY to suspend { localeProvider.getLocale().toLanguageTag() },
                USER_AGENT_HEADER_KEY to suspend {
                    // Fills the format with the SDK version and the OS release. With release "14"
                    // this gives Zendesk-SDK/1.19.0 Android/14 Variant/Messaging.
                    String.format(
                        USER_AGENT_FORMAT,
                        SDK_VERSION,
                        Build.VERSION.RELEASE
                    )
                },
                CLIENT_HEADER_KEY to suspend { CLIENT_VALUE },
                CLIENT_VERSION_HEADER_KEY to suspend { SDK_VERSION },
            )
        )
    }

    @Provides
    @AnalyticsKitScope
    fun provideCacheDir(context: Context): File = File(context.cacheDir, CACHE_DIR)

    @Provides
    @AnalyticsKitScope
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor { message -> Logger.log(HTTP_INTERCEPTOR_LOGGER_TAG, message) }
            .apply {
                // Level NONE stops this interceptor from logging anything, so HTTP logging is
                // turned on only by raising this level. If it is raised, the next line still hides
                // the Authorization value.
                setLevel(HttpLoggingInterceptor.Level.NONE)
                redactHeader(AUTHORIZATION_HEADER_KEY)
            }

    @Provides
    @AnalyticsKitScope
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        headerInterceptor: HeaderInterceptor,
        cacheDir: File,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .a(loggingInterceptor)
            .a(headerInterceptor)
            .cache(Cache(cacheDir, CACHE_SIZE))
            .build()

    @Provides
    @AnalyticsKitScope
    fun provideConverterFactory(json: Json): Converter.Factory {
        // Retrofit bodies are encoded and decoded with the injected Json instance under this media
        // type.
        val contentType = "application/json".toMediaType()
        return json.asConverterFactory(contentType)
    }

    /**
     * Retrofit rejects a base URL that does not parse or does not end in a slash, so a malformed
     * settings.baseUrl fails here when the service is first built.
     */
    @Provides
    @AnalyticsKitScope
    fun provideRetrofit(
        baseUrl: String,
        okHttpClient: OkHttpClient,
        converterFactory: Converter.Factory,
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()

    @Provides
    @AnalyticsKitScope
    internal fun provideAnalyticsService(retrofit: Retrofit): AnalyticsService = retrofit.create(
        AnalyticsService::class.java
    )

    internal companion object {
        private const val ACCEPT_HEADER_KEY = "Accept"
        private const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        private const val ACCEPT_LOCALE_HEADER_KEY = "Accept-Language"
        private const val USER_AGENT_HEADER_KEY = "User-Agent"
        private const val CLIENT_HEADER_KEY = "X-Zendesk-Client"
        private const val CLIENT_VERSION_HEADER_KEY = "X-Zendesk-Client-Version"
        private const val AUTHORIZATION_HEADER_KEY = "Authorization"
        private const val JSON = "application/json"
        private const val USER_AGENT_FORMAT = "Zendesk-SDK/%s Android/%s Variant/Messaging"
        private const val CLIENT_VALUE = "mobile/android/sdk/messaging"
        private const val SDK_VERSION = "1.19.0"
        private const val HTTP_INTERCEPTOR_LOGGER_TAG = "HttpLoggingInterceptor"
        // Subdirectory of the app cache directory holding the OkHttp response cache, which is
        // capped at CACHE_SIZE, 20971520 bytes.
        private const val CACHE_DIR = "zendesk.analyticskit.android"

        // 20 MiB
        private const val CACHE_SIZE = 20L * 1024 * 1024
    }
}
