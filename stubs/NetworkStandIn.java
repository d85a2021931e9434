/*
 * Network stand-in for the SDK's tests and example: a small program of its own, on loopback only.
 * It is not the real ad server nor the real geo and IP services; it stands in for them:
 * - the ad server: GET /ad/request?banner=ID answers markup with one <a href=...> click link for
 *   container ID from ad-inventory.properties beside this file, or an empty body for an unknown ID;
 *   each request it receives is appended to DIR/ad-requests.log;
 * - the geo and IP services the SDK names, reached as an HTTP proxy: plain http for ip-api.com and
 *   freegeoip.net, CONNECT then TLS for ipinfo.io, ifconfig.co, api.ipify.org and ipapi.co, with a
 *   certificate for those names made here with keytool. Each answers the caller's address and, for
 *   the geo services, that address's location from geo-table.csv beside this file.
 *
 * java stubs/NetworkStandIn.java keys DIR        makes DIR/keystore.p12 and DIR/truststore.p12
 * java stubs/NetworkStandIn.java serve DIR PORT  listens on 127.0.0.1:PORT until it is stopped
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class NetworkStandIn {
    static final char[] PASSWORD = "stand-in".toCharArray();
    static final String TLS_NAMES = "dns:ipinfo.io,dns:ifconfig.co,dns:api.ipify.org,dns:ipapi.co";
    /** This folder; the program runs from the project's root. */
    static final Path HERE = Paths.get("stubs");

    static Path dir;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        dir = Paths.get(args[1]);
        if (args[0].equals("keys")) {
            makeKeys();
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("keystore.p12").toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        int port = Integer.parseInt(args[2]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("[stand-in] listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> handle(socket)).start();
            }
        }
    }

    static void makeKeys() throws Exception {
        if (Files.exists(dir.resolve("truststore.p12"))) {
            return;
        }
        Files.createDirectories(dir);
        String keystore = dir.resolve("keystore.p12").toString();
        String cert = dir.resolve("stand-in.crt").toString();
        keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=network stand-in", "-ext", "SAN=" + TLS_NAMES, "-keystore", keystore);
        keytool("-exportcert", "-alias", "stand-in", "-file", cert, "-keystore", keystore);
        keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", cert,
                "-keystore", dir.resolve("truststore.p12").toString());
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        String[] store = {"-storetype", "PKCS12", "-storepass", new String(PASSWORD)};
        System.arraycopy(store, 0, command, args.length + 1, 4);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command));
        }
    }

    static void handle(Socket socket) {
        try (Socket client = socket) {
            String caller = client.getInetAddress().getHostAddress();
            String[] request = readHead(client.getInputStream());
            if (request[0].equals("CONNECT")) {
                String host = request[1].split(":")[0];
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true)) {
                    secure.setUseClientMode(false);
                    URI inner = URI.create(readHead(secure.getInputStream())[1]);
                    answer(secure.getOutputStream(), host, inner, caller);
                }
            } else {
                URI target = URI.create(request[1]);
                answer(client.getOutputStream(), target.getHost() == null ? "" : target.getHost(), target, caller);
            }
        } catch (Exception e) {
            System.out.println("[stand-in] " + e);
        }
    }

    /** Reads a request's head and gives its method and target. */
    static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("request ended early");
            }
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString("US-ASCII").split("\r\n")[0].split(" ");
    }

    static void answer(OutputStream out, String host, URI target, String caller) throws IOException {
        String path = target.getPath() == null || target.getPath().isEmpty() ? "/" : target.getPath();
        String[] place = locate(caller);
        String ip = json("ip", caller);
        String body = null;
        String type = "application/json";
        if (host.isEmpty() && path.equals("/ad/request")) {
            Files.write(dir.resolve("ad-requests.log"), (target + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = markup(param(target.getRawQuery(), "banner"));
            type = "text/html";
        } else if (host.equals("ip-api.com") && path.equals("/json") && place != null) {
            // Unlike ip-api.com, this stub leaves out "status":"success" and the other fields. For
            // an address missing from the table it gives 404, where ip-api.com gives 200 with
            // "status":"fail".
            body = "{" + json("countryCode", place[2]) + "," + json("city", place[3]) + "," + json("region", place[4])
                    + "," + json("timezone", place[5]) + ",\"lat\":" + place[6] + ",\"lon\":" + place[7] + ","
                    + json("query", caller) + "}";
        } else if (host.equals("freegeoip.net") && path.equals("/json/") && place != null) {
            body = "{" + ip + "," + json("country_code", place[2]) + "," + json("city", place[3]) + ","
                    + json("region_code", place[4]) + "," + json("time_zone", place[5]) + ",\"latitude\":" + place[6]
                    + ",\"longitude\":" + place[7] + "}";
        } else if ((host.equals("ipinfo.io") || host.equals("ifconfig.co") || host.equals("ipapi.co")) && path.equals("/json")
                || host.equals("api.ipify.org") && path.equals("/") && "format=json".equals(target.getRawQuery())) {
            // ipinfo.io, ifconfig.co and ipapi.co also return location fields in this JSON; this
            // stub gives only ip.
            body = "{" + ip + "}";
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        String status = body == null ? "404 Not Found" : "200 OK";
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** The ad of a container in the inventory, or "" for an unknown one. */
    static String markup(String containerId) throws IOException {
        Properties inventory = new Properties();
        try (FileReader reader = new FileReader(HERE.resolve("ad-inventory.properties").toFile())) {
            inventory.load(reader);
        }
        String clickUrl = containerId == null ? null : inventory.getProperty(containerId);
        if (clickUrl == null) {
            return "";
        }
        return "<div class=\"ad\"><a href=\"" + clickUrl.replace("&", "&amp;") + "\">Ad for " + containerId + "</a></div>";
    }

    /** The table row whose range holds the address, or null. */
    static String[] locate(String address) throws IOException {
        byte[] bytes = InetAddress.getByName(address).getAddress();
        BigInteger value = new BigInteger(1, bytes);
        List<String> rows = Files.readAllLines(HERE.resolve("geo-table.csv"));
        for (String row : rows) {
            if (row.startsWith("#") || row.trim().isEmpty()) {
                continue;
            }
            String[] cells = row.split(",");
            byte[] first = InetAddress.getByName(cells[0]).getAddress();
            if (first.length == bytes.length && value.compareTo(new BigInteger(1, first)) >= 0
                    && value.compareTo(new BigInteger(1, InetAddress.getByName(cells[1]).getAddress())) <= 0) {
                return cells;
            }
        }
        return null;
    }

    static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    static String json(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
