/*
 * Caches brands in memory keyed by channel ID, with a mutex serializing reads and writes so
 * concurrent coroutines never touch the map at once.
 */
package zendesk.guidekit.android.internal.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import zendesk.guidekit.android.model.Brand

internal class BrandsInMemoryDataSource {

    private val mutex = Mutex()
    private val brandsById = mutableMapOf<String, Brand>()

    suspend fun getBrand(id: String): Brand? {
        return mutex.withLock {
            brandsById[id]
        }
    }

    suspend fun saveBrand(brand: Brand) {
        return mutex.withLock {
            // Saving a brand whose channel ID is already stored replaces the earlier entry.
            brandsById[brand.channelId] = brand
        }
    }
}
