package cloud;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-house analytics endpoints of the cloud API (login log, page retention log,
 * video watch log). Each form POST is kept in the server's store under "analytics.<method>" and
 * answered with the UploadRep the app reads ({state, message, code}); a post that lacks one of the
 * method's form fields is answered with state 400 and not kept. The paths are those the app's
 * AnalyticsAPI interface declares.
 */
public final class AnalyticsArea {

    private AnalyticsArea() {
    }

    public static void install(CloudServer s) throws Exception {
        Class<?> api = Class.forName("com.altavan.analytics.api.AnalyticsAPI");
        Class<? extends java.lang.annotation.Annotation> post =
                Class.forName("retrofit2.http.POST").asSubclass(java.lang.annotation.Annotation.class);
        Class<? extends java.lang.annotation.Annotation> field =
                Class.forName("retrofit2.http.Field").asSubclass(java.lang.annotation.Annotation.class);
        for (Method method : api.getMethods()) {
            Object annotation = method.getAnnotation(post);
            if (annotation == null) {
                continue;
            }
            String path = (String) post.getMethod("value").invoke(annotation);
            List<String> fields = new ArrayList<>();
            for (java.lang.annotation.Annotation[] parameter : method.getParameterAnnotations()) {
                for (java.lang.annotation.Annotation a : parameter) {
                    if (field.isInstance(a)) {
                        fields.add((String) field.getMethod("value").invoke(a));
                    }
                }
            }
            String key = "analytics." + method.getName();
            s.route("POST", path, r -> {
                Map<String, String> record = new HashMap<>();
                for (String name : fields) {
                    String value = r.param(name);
                    boolean optional = name.equals("userName") || name.equals("remarks");
                    if (value == null && !optional) {
                        return answer(400, "missing " + name);
                    }
                    record.put(name, value);
                }
                records(s, key).add(record);
                return answer(200, "ok");
            });
        }
    }

    /** The posts kept so far for one AnalyticsAPI method, oldest first. */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, String>> records(CloudServer s, String key) {
        return (List<Map<String, String>>) s.store.computeIfAbsent(key, k -> new ArrayList<Map<String, String>>());
    }

    private static Map<String, Object> answer(int state, String message) {
        Map<String, Object> rep = new HashMap<>();
        rep.put("state", state);
        rep.put("message", message);
        rep.put("code", state);
        return rep;
    }
}
