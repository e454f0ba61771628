package filterlist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the picture editor's filter-list server (the real one can't be had). A plain JDK HTTP
 * server on 127.0.0.1; the editor is pointed at it by the system property {@code picture.filter.url}
 * (see com.altavan.picture.edit.image.PictureEditFilterConsoleFragment):
 * <ul>
 * <li>POST /list (form: type=filter, appkey, os, ver, lang): {"code":0,"data":[{name, file, cover,
 * updatetime}]}, one entry a filter of {@link #FILTERS};</li>
 * <li>GET /files/NAME.png: the filter's 512x512 lookup table (GPUImage's 8x8 grid of 64x64 tiles),
 * the identity table with the filter's tint added; GET /files/NAME-cover.png: a small cover.</li>
 * </ul>
 */
public final class FilterListServer {

    /** Name and tint (red, green, blue added to every colour) of each served filter. */
    public static final Object[][] FILTERS = {{"Warm", 40, 10, -30}, {"Cool", -30, 0, 40}};

    private final HttpServer http;
    /** Every request seen, as "METHOD path". */
    public final List<String> requests = new ArrayList<>();

    private FilterListServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public static FilterListServer start(int port) throws IOException {
        FilterListServer server = new FilterListServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The URL the editor asks for its list. */
    public String listUrl() {
        return baseUrl() + "/list";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + path);
        }
        ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/") && path.endsWith(".png")) {
            String name = path.substring("/files/".length(), path.length() - ".png".length());
            boolean cover = name.endsWith("-cover");
            Object[] filter = find(cover ? name.substring(0, name.length() - "-cover".length()) : name);
            if (filter == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            send(ex, 200, png(cover ? 64 : 512, (Integer) filter[1], (Integer) filter[2], (Integer) filter[3], cover), "image/png");
        } else if (path.equals("/list")) {
            StringBuilder sb = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":[");
            for (int i = 0; i < FILTERS.length; i++) {
                String name = (String) FILTERS[i][0];
                if (i > 0) sb.append(',');
                sb.append("{\"name\":\"").append(name)
                        .append("\",\"file\":\"").append(baseUrl()).append("/files/").append(name).append(".png")
                        .append("\",\"cover\":\"").append(baseUrl()).append("/files/").append(name).append("-cover.png")
                        .append("\",\"updatetime\":1700000000}");
            }
            send(ex, 200, sb.append("]}").toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static Object[] find(String name) {
        for (Object[] filter : FILTERS) {
            if (filter[0].equals(name)) return filter;
        }
        return null;
    }

    /** The lookup table: tile (blue) at column blue%8, row blue/8; red across and green down each tile. */
    private static byte[] png(int size, int dr, int dg, int db, boolean cover) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int r, g, b;
                if (cover) {
                    r = 128; g = 128; b = 128;
                } else {
                    b = (y / 64) * 8 + x / 64;
                    r = (x % 64) * 255 / 63;
                    g = (y % 64) * 255 / 63;
                    b = b * 255 / 63;
                }
                image.setRGB(x, y, (clamp(r + dr) << 16) | (clamp(g + dg) << 8) | clamp(b + db));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
