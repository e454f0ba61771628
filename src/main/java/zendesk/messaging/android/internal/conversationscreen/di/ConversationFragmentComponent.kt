/*
 * Dagger subcomponent in ConversationFragmentScope that injects a ConversationFragment. Its
 * factory takes the host activity, a saved-state owner and optional default arguments as bound
 * instances, so any binding in this graph can request them.
 */
package zendesk.messaging.android.internal.conversationscreen.di

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.SavedStateRegistryOwner
import dagger.BindsInstance
import dagger.Subcomponent
import zendesk.messaging.android.internal.conversationscreen.ConversationFragment

@Subcomponent
@ConversationFragmentScope
internal interface ConversationFragmentComponent {

    @Subcomponent.Factory
    interface Factory {

        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance savedStateRegistryOwner: SavedStateRegistryOwner,
            @BindsInstance defaultArgs: Bundle?
        ): ConversationFragmentComponent
    }

    fun inject(fragment: ConversationFragment)
}
