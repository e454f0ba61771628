/*
 * Dagger subcomponent in MessagingActivityScope that injects a MessagingActivity. Its factory
 * binds the activity, a saved-state owner and nullable default arguments, so providers such as the
 * screen view model factory can request them.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.SavedStateRegistryOwner
import dagger.BindsInstance
import dagger.Subcomponent
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity

@MessagingActivityScope
@Subcomponent
internal interface MessagingActivityComponent {
    @Subcomponent.Factory
    interface Factory {

        /**
         * Create an instance of [MessagingActivityComponent].
         *
         * @param activity activity component will be installed in.
         */
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance savedStateRegistryOwner: SavedStateRegistryOwner,
            @BindsInstance defaultArgs: Bundle?
        ): MessagingActivityComponent
    }

    /**
     * Fills the activity's injected members from this graph, including the bound saved-state owner
     * and default arguments.
     */
    fun inject(activity: MessagingActivity)
}
