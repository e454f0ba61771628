/*
 * Dagger module that supplies the brands REST interface, built by the injected Retrofit instance
 * from the interface's declared methods.
 */
package zendesk.guidekit.android.internal.di.module

import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import zendesk.guidekit.android.internal.rest.BrandsApi

@Module
internal class BrandsModule {

    @Provides
    fun provideBrandsApi(retrofit: Retrofit): BrandsApi = retrofit.create(BrandsApi::class.java)
}
