/*
 * Asks the given HttpDataSource.Factory for a data source through createDataSource_2 and returns
 * it unchanged; a null factory throws NullPointerException.
 */
package unnamed;

import com.exoplayer2.upstream.DataSource;
import com.exoplayer2.upstream.HttpDataSource;

public abstract class HttpDataSourceFactoryHelper {
    public static DataSource createDataSource(HttpDataSource.Factory factory) {
        return factory.createDataSource_2();
    }
}
