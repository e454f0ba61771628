/*
 * Dagger subcomponent that injects a ConversationListFragment, with the host activity bound as an
 * instance. It uses ConversationListActivityScope, so scoped bindings here share that scope's
 * lifetime rather than a separate fragment scope.
 */
package zendesk.messaging.android.internal.conversationslistscreen.di

import androidx.appcompat.app.AppCompatActivity
import dagger.BindsInstance
import dagger.Subcomponent
import zendesk.messaging.android.internal.conversationslistscreen.ConversationListFragment

@Subcomponent
@ConversationListActivityScope
interface ConversationListFragmentComponent {

    @Subcomponent.Factory
    interface Factory {

        fun create(
            @BindsInstance activity: AppCompatActivity
        ): ConversationListFragmentComponent
    }

    fun inject(fragment: ConversationListFragment)
}
