package androidx.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The hand-written R classes of the recyclerview and viewpager libraries are read by the libraries'
 * own code: each value must name the resource of the same type and name in the linked resources,
 * and each styleable index must point at its attribute in the styleable array.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryRClassesTest {

    @Test
    public void recyclerViewRMatchesLinkedResources() throws Exception {
        check(androidx.recyclerview.R.class);
    }

    @Test
    public void viewPagerRMatchesLinkedResources() throws Exception {
        check(androidx.viewpager.R.class);
    }

    private static void check(Class<?> r) throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Class<?> styleable = null;
        for (Class<?> type : r.getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                styleable = type;
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
                String name = resources.getResourceName(field.getInt(null));
                assertEquals(type.getSimpleName() + "." + field.getName(),
                        type.getSimpleName() + "/" + field.getName(),
                        name.substring(name.indexOf(':') + 1).replace('.', '_'));
            }
        }
        for (Field field : styleable.getDeclaredFields()) {
            if (field.getType() != int.class) continue;
            String[] parts = field.getName().split("_", 2);
            int[] array = (int[]) styleable.getDeclaredField(parts[0]).get(null);
            int id = resources.getIdentifier(parts[1], "attr", RuntimeEnvironment.getApplication().getPackageName());
            // framework attributes (android_*) and attributes the linked libraries do not define
            if (parts[1].startsWith("android_") || id == 0) continue;
            assertEquals(field.getName(), id, array[field.getInt(null)]);
        }
    }
}
