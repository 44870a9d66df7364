/*
 * Replacement for the album server, which is not here. Plain JDK; from the project's root:
 *     java stubs/server/AlbumServer.java
 * It listens on the address of the app's setting (wpa_server_url in src/main/res/values/strings.xml)
 * and answers from albums.txt beside it:
 *     GET /albums?page=N                        albums N*5 to N*5+4 as a JSON array, empty past the end
 *     GET /album/change?req_count=N&last_id=M   the album after M (wrapping round) with its wallpapers
 *     GET /img/...                              a small generated PNG for any image path the app builds
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AlbumServer {

    static final int PAGE_SIZE = 5;

    record Album(int id, String name, String size, String packageName, String detail, List<String> wallpapers) {}

    static final List<Album> ALBUMS = new ArrayList<>();
    static String baseUrl;

    public static void main(String[] args) throws IOException {
        String setting = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher address = Pattern.compile("name=\"wpa_server_url\"[^>]*>(http://([^:<]+):(\\d+))<").matcher(setting);
        if (!address.find()) {
            throw new IllegalStateException("no wpa_server_url in strings.xml");
        }
        baseUrl = address.group(1);
        for (String line : Files.readAllLines(Path.of("stubs/server/albums.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                ALBUMS.add(new Album(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], List.of(f[5].split(","))));
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(address.group(2), Integer.parseInt(address.group(3))), 0);
        server.createContext("/albums", ex -> send(ex, 200, "application/json", json(albums(ex))));
        server.createContext("/album/change", ex -> send(ex, 200, "application/json", json(change(ex))));
        server.createContext("/img/", ex -> send(ex, 200, "image/png", image(ex.getRequestURI().getPath())));
        server.start();
        System.out.println("Album server: " + ALBUMS.size() + " albums at " + baseUrl);
    }

    static String albums(HttpExchange ex) {
        int page = Integer.parseInt(query(ex.getRequestURI()).getOrDefault("page", "0"));
        List<String> rows = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min(ALBUMS.size(), (page + 1) * PAGE_SIZE); i++) {
            Album a = ALBUMS.get(i);
            rows.add("{\"name\":" + q(a.name()) + ",\"size\":" + q(a.size())
                    + ",\"count\":" + q(a.wallpapers().size() + " wallpapers") + ",\"source\":" + q(cover(a))
                    + ",\"package_name\":" + q(a.packageName()) + "}");
        }
        return "[" + String.join(",", rows) + "]";
    }

    static String change(HttpExchange ex) {
        Map<String, String> query = query(ex.getRequestURI());
        int lastId = Integer.parseInt(query.getOrDefault("last_id", "0"));
        int next = 0;
        for (int i = 0; i < ALBUMS.size(); i++) {
            if (ALBUMS.get(i).id() == lastId) {
                next = (i + 1) % ALBUMS.size();
            }
        }
        Album a = ALBUMS.get(next);
        List<String> wallpapers = new ArrayList<>();
        for (String w : a.wallpapers()) {
            wallpapers.add("{\"source\":" + q(baseUrl + "/img/" + a.id() + "/" + w) + "}");
        }
        return "{\"id\":" + a.id() + ",\"detail\":" + q(a.detail()) + ",\"cover\":" + q(cover(a))
                + ",\"package_name\":" + q(a.packageName()) + ",\"wallpapers\":[" + String.join(",", wallpapers) + "]}";
    }

    static String cover(Album a) {
        return baseUrl + "/img/" + a.id() + "/cover";
    }

    /** A solid image, its colour from the path and its width from the "_<width>x" bucket. */
    static byte[] image(String path) throws IOException {
        Matcher bucket = Pattern.compile("_(\\d+)x\\.").matcher(path);
        int width = bucket.find() ? Math.min(1080, Integer.parseInt(bucket.group(1))) : 480;
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.replaceAll("_\\d+x\\..*", "").hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, width, image.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
