package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Path to route. Paths are written as the app reaches them: "/app/" + route for
 * NativeLib.getAppBaseUrl and the clients' base_url, "/admin/" for getAdminUrl, "/rms/" for
 * getRMSUrl, "/alpr/" for getAlprUrl, "/s3" for getS3Url. Trailing slashes and doubled slashes do
 * not matter.
 */
public class Router {

    private final Map<String, Routes.Handler> exact = new HashMap<>();
    private final List<Object[]> prefixes = new ArrayList<>();

    public void post(String path, Routes.Handler handler) {
        exact.put("POST " + norm(path), handler);
    }

    public void get(String path, Routes.Handler handler) {
        exact.put("GET " + norm(path), handler);
    }

    /** The route for GET and POST alike. */
    public void any(String path, Routes.Handler handler) {
        post(path, handler);
        get(path, handler);
    }

    /** A route for every path under prefix, for the given method ("*" = any). */
    public void prefix(String method, String prefix, Routes.Handler handler) {
        prefixes.add(new Object[]{method, norm(prefix) + "/", handler});
    }

    Routes.Handler find(String method, String path) {
        Routes.Handler h = exact.get(method + " " + path);
        if (h != null) return h;
        for (Object[] p : prefixes) {
            if ((p[0].equals("*") || p[0].equals(method)) && (path + "/").startsWith((String) p[1])) {
                return (Routes.Handler) p[2];
            }
        }
        return null;
    }

    static String norm(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }
}
