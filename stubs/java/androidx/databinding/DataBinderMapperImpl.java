/*
 * Stand-in for the app-level mapper that data binding generates in the app module (no generator
 * runs here): it merges the app module's mapper, which lists the library modules' mappers. The app
 * module's mapper is named by class, as the runtime does for feature modules, since these stubs are
 * compiled before any part is in the build.
 */
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String APP_MAPPER = "com.altavan.sportdv.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // the app module is not in this build: no layout has a binding
        }
    }
}
