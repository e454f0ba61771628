/*
 * Dagger module that provides whether the device is set to a 24-hour clock, read from the injected
 * Context on each request.
 */
package zendesk.messaging.android.internal.di

import android.content.Context
import android.text.format.DateFormat
import dagger.Module
import dagger.Provides

@Module
internal class MessagingDateFormatModule {
    @Provides
    fun provideIs24HourFormat(context: Context): Boolean {
        return DateFormat.is24HourFormat(context)
    }
}
