package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's ad-id and sponsor server (http://203.0.113.10:3056/), which no run or test
 * may call. It answers on this machine, from its own data file, what the app posts:
 * <ul>
 * <li>POST /Api_Ads.php (AdManager.apiUrl) with form field pkg_name: the ad-id JSON array that
 * SplashScreenActivity reads;</li>
 * <li>POST /Api_Sponser.php (AdManager.sponsorUrl) with pkg_name: that app's sponsor list, a JSON
 * array of {apppkg, appname, applogo};</li>
 * <li>GET /logos/NAME.png: a plain one-colour logo. A relative applogo in the data file is
 * answered as a full address on this server.</li>
 * </ul>
 * An unknown pkg_name gets an empty array. The data file is stubs/server/sponsors.json (run from
 * the project root), or the one -Dsponsor.data names: an object keyed by pkg_name, each with an
 * "ads" and a "sponsors" array.
 * <p>
 * Run (after a build, from the project root): {@code java -Djava.awt.headless=true -cp
 * target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.6/gson-2.8.6.jar server.SponsorServer 3056},
 * then point the app at it with -Dads.server=http://127.0.0.1:3056/ (or set AdManager.apiUrl and
 * AdManager.sponsorUrl).
 * Tests: {@code HttpServer s = SponsorServer.start(0);} and read s.getAddress().getPort().
 */
public class SponsorServer {

    public static final String ADS_PATH = "/Api_Ads.php";
    public static final String SPONSOR_PATH = "/Api_Sponser.php";
    public static final String LOGO_PATH = "/logos/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3056;
        HttpServer server = start(port);
        System.out.println("SponsorServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Loads the data file and starts answering on the loopback address; port 0 picks a free one.
     */
    public static HttpServer start(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("sponsor.data", "stubs/server/sponsors.json"));
        final JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ADS_PATH, exchange -> answerList(exchange, data, "ads"));
        server.createContext(SPONSOR_PATH, exchange -> answerList(exchange, data, "sponsors"));
        server.createContext(LOGO_PATH, SponsorServer::answerLogo);
        server.start();
        return server;
    }

    /**
     * Answers the list named key of the posted pkg_name's entry.
     */
    private static void answerList(HttpExchange exchange, JsonObject data, String key) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String pkgName = formField(readAll(exchange.getRequestBody()), "pkg_name");
        JsonArray answer = new JsonArray();
        JsonElement entry = pkgName == null ? null : data.get(pkgName);
        if (entry != null && entry.getAsJsonObject().has(key)) {
            answer = entry.getAsJsonObject().getAsJsonArray(key).deepCopy();
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        for (JsonElement item : answer) {
            JsonObject obj = item.getAsJsonObject();
            if (obj.has("applogo") && !obj.get("applogo").getAsString().startsWith("http")) {
                obj.addProperty("applogo", host + obj.get("applogo").getAsString());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 96 px square PNG in a colour taken from the logo's name, so each sponsor looks different.
     */
    private static void answerLogo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(LOGO_PATH.length());
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /**
     * The decoded value of field in an application/x-www-form-urlencoded body, or null.
     */
    static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
