/*
 * Returns the same static field of PluginHelperInterfacesKt for every GeneratedSerializer; the
 * serializer passed in is never read.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

public abstract class GeneratedSerializerHelper {
    public static KSerializer[] childSerializers(GeneratedSerializer $self) {
        return PluginHelperInterfacesKt.a;
    }
}
