/*
 * Stand-in for the operator's mobile service (MobileService/*.ashx and the discovery page), which
 * cannot be had here: a small HTTP server on a loopback port, written from the app's callers. Its
 * users, clusters, machines, device defaults and daily figures come from mobile-service-data.json
 * beside it; sessions, positions and device switches live in memory while it runs.
 *
 * Alone: java -cp <classes and gson> mobileservice.MobileServiceStandIn [port] [data file]
 */
package mobileservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MobileServiceStandIn {

    public static final String DEFAULT_DATA = "stubs/mobileservice/mobile-service-data.json";
    private static final String COOKIE_NAME = "ASP.NET_SessionId";
    private static final DateTimeFormatter LABEL_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private final Path mDataFile;
    private long mDataModified;
    private JsonObject mData;
    private final ServerSocket mServer;
    /** Session id to user name; a user has at most one live session. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();
    /** Push token to the device's switches (Warning, Error, OutOfOrder, Running as 0 or 1). */
    private final Map<String, Map<String, Integer>> mDevices = new ConcurrentHashMap<>();

    public MobileServiceStandIn(int port, Path dataFile) throws IOException {
        mDataFile = dataFile;
        reloadIfChanged();
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mobile-service-stand-in");
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        MobileServiceStandIn server = new MobileServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("Mobile service stand-in at " + server.getBaseUrl());
    }

    /** The base URL that the app's server URL setting takes, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getLocalPort() + "/MobileService/";
    }

    public void stop() throws IOException {
        mServer.close();
    }

    /** The hash that the login reply hands out as PasswordHash and that pwdSha is checked against. */
    public static String passwordHash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request a connection: HTTP/1.1 with a Content-Length body, answered with Connection: close. */
    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Exchange exchange = new Exchange(socket.getOutputStream());
            handle(exchange, URI.create(requestLine[1]), headers, new String(body, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // The client went away; nothing to answer.
        }
    }

    /** Reads the data file again when it was changed, as the operator's database changes. */
    private synchronized void reloadIfChanged() throws IOException {
        long modified = Files.getLastModifiedTime(mDataFile).toMillis();
        if (mData == null || modified != mDataModified) {
            try (Reader reader = Files.newBufferedReader(mDataFile, StandardCharsets.UTF_8)) {
                mData = new Gson().fromJson(reader, JsonObject.class);
            }
            mDataModified = modified;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private void handle(Exchange exchange, URI uri, Map<String, String> headers, String body) throws IOException {
        try {
            reloadIfChanged();
            Map<String, String> params = parseForm(uri.getRawQuery());
            params.putAll(parseForm(body));
            String path = uri.getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String cookieHeader = headers.get("Cookie");
            String user = cookieHeader == null ? null : mSessions.get(sessionId(cookieHeader));

            if (endpoint.equals("getMobileAppServer.php")) {
                send(exchange, 200, discover(params));
            } else if (!path.startsWith("/MobileService/")) {
                send(exchange, 404, "not_found");
            } else if (endpoint.equals("MobileAuthentication.ashx")) {
                authenticate(exchange, params, cookieHeader);
            } else if (endpoint.equals("UpdateDeviceOptions.aspx")) {
                device(params.get("token")).put(deviceKey(params.get("type")), "true".equals(params.get("value")) ? 1 : 0);
                send(exchange, 200, "options_saved");
            } else if (endpoint.equals("UserRoles.ashx")) {
                send(exchange, 200, roles(userByGuid(params.get("userId")), params.get("clusterId")).toString());
            } else if (endpoint.equals("CashCollections.ashx") || endpoint.equals("FinancialDetails.ashx")) {
                send(exchange, 200, moneyFigures(params.get("guid"), endpoint.startsWith("Cash") ? "cash" : "financial"));
            } else if (endpoint.equals("TicketDetails.ashx")) {
                send(exchange, 200, ticketFigures(params.get("guid")));
            } else if (endpoint.equals("JsonService.ashx") && cookieHeader == null) {
                JsonObject stats = new JsonObject();
                stats.add("stats", stats(params.get("guid")));
                send(exchange, 200, stats.toString());
            } else if (user == null) {
                send(exchange, 401, "session_expired");
            } else if (endpoint.equals("JsonService.ashx")) {
                send(exchange, 200, clusterData(user, params.get("guid"), params.getOrDefault("languageCode", "eng")));
            } else if (endpoint.equals("LocalizationService.ashx")) {
                send(exchange, 200, localize(user, params));
            } else if (endpoint.equals("VerifyPassword.ashx")) {
                boolean right = userByName(user).get("password").getAsString().equals(params.get("pwd"));
                send(exchange, 200, right ? "authentication_success" : "authentication_failed");
            } else {
                send(exchange, 404, "not_found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "server_error: " + e);
        }
    }

    private String discover(Map<String, String> params) {
        boolean known = mData.get("mode").getAsString().equals(params.get("mode"))
                && params.get("appVersion") != null
                && Integer.parseInt(params.get("appVersion")) >= mData.get("minAppVersion").getAsInt();
        return known ? getBaseUrl() : "NO_SERVER_AVAIABLE";
    }

    private void authenticate(Exchange exchange, Map<String, String> params, String cookieHeader) throws IOException {
        if ("true".equals(params.get("logout"))) {
            if (cookieHeader != null) {
                mSessions.remove(sessionId(cookieHeader));
            }
            send(exchange, 200, "logout_success");
            return;
        }
        JsonObject user = userByName(params.get("user"));
        if (user == null) {
            send(exchange, 200, "authentication_no_user");
            return;
        }
        String password = user.get("password").getAsString();
        boolean right = params.containsKey("pwd") ? password.equals(params.get("pwd"))
                : passwordHash(password).equals(params.get("pwdSha"));
        if (!right) {
            send(exchange, 200, "authentication_failed");
            return;
        }
        String name = user.get("user").getAsString();
        if (mSessions.containsValue(name) && !"true".equals(params.get("terminatePreviosSessions"))) {
            send(exchange, 200, "sessionAlreadyRunningException");
            return;
        }
        mSessions.values().removeIf(name::equals);
        String session = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(session, name);

        JsonObject reply = new JsonObject();
        reply.addProperty("FirstName", user.get("firstName").getAsString());
        reply.addProperty("LastName", user.get("lastName").getAsString());
        reply.addProperty("Email", user.get("email").getAsString());
        reply.addProperty("Guid", user.get("guid").getAsString());
        reply.addProperty("RefreshIntervallMS", user.get("refreshIntervalMs").getAsLong());
        reply.addProperty("PasswordHash", passwordHash(password));
        reply.add("locationGpsRole", user.get("locationGpsRole"));
        JsonArray clusters = new JsonArray();
        JsonArray derivations = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("clusters")) {
            JsonObject cluster = element.getAsJsonObject();
            String guid = cluster.get("guid").getAsString();
            if (roles(user, guid).size() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("ClusterGuid", guid);
                item.addProperty("ClusterLongName", cluster.get("longName").getAsString());
                item.addProperty("ClusterShortName", cluster.get("shortName").getAsString());
                clusters.add(item);
            }
        }
        for (JsonElement element : user.getAsJsonArray("derivations")) {
            JsonObject item = new JsonObject();
            item.addProperty("ClusterGuid", element.getAsJsonObject().get("cluster").getAsString());
            item.addProperty("ApplicationRoleName", element.getAsJsonObject().get("role").getAsString());
            derivations.add(item);
        }
        reply.add("Clusters", clusters);
        reply.add("Derivations", derivations);
        String token = params.getOrDefault("token", "");
        JsonObject device = new JsonObject();
        device.addProperty("Guid", "device-" + token);
        device.addProperty("Email", user.get("email").getAsString());
        device.addProperty("Token", token);
        device.addProperty("OS", params.getOrDefault("os", ""));
        device(token).forEach(device::addProperty);
        reply.add("Device", device);

        exchange.setCookie = COOKIE_NAME + "=" + session + "; Path=/";
        send(exchange, 200, reply.toString());
    }

    /** The cluster's machines, their flags' texts in the given language (English when it has none), and stats. */
    private String clusterData(String userName, String clusterGuid, String language) {
        if (clusterGuid == null || roles(userByName(userName), clusterGuid).size() == 0) {
            return "no_cluter_guid";
        }
        JsonArray markers = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("machines")) {
            JsonObject machine = element.getAsJsonObject();
            if (!machine.get("cluster").getAsString().equals(clusterGuid)) {
                continue;
            }
            JsonObject marker = new JsonObject();
            for (String key : new String[]{"deviceGuid", "serialNumber", "title", "city", "street", "reportDateTime",
                    "cash", "cashless", "lastCoinboxExchange", "ticketsSold", "lat", "lng"}) {
                marker.add(key, machine.get(key));
            }
            if (machine.has("flags")) {
                JsonArray flags = new JsonArray();
                for (JsonElement flagElement : machine.getAsJsonArray("flags")) {
                    JsonObject flag = flagElement.getAsJsonObject().deepCopy();
                    JsonObject texts = flag.getAsJsonObject("Translation");
                    flag.add("Translation", texts.has(language) ? texts.get(language) : texts.get("eng"));
                    flags.add(flag);
                }
                marker.add("flags", flags);
            }
            JsonArray spare = machine.getAsJsonArray("spare");
            for (int i = 0; i < spare.size(); i++) {
                marker.add("SpareColumn" + (i + 1), spare.get(i));
            }
            markers.add(marker);
        }
        JsonObject reply = new JsonObject();
        reply.add("markers", markers);
        reply.add("stats", stats(clusterGuid));
        return reply.toString();
    }

    /** Counts each machine of the cluster once, by its highest flag level (1 warning, 2 error, 3 out of order). */
    private JsonObject stats(String clusterGuid) {
        int[] counts = new int[4];
        for (JsonElement element : mData.getAsJsonArray("machines")) {
            JsonObject machine = element.getAsJsonObject();
            if (machine.get("cluster").getAsString().equals(clusterGuid)) {
                int level = 0;
                for (JsonElement flag : machine.has("flags") ? machine.getAsJsonArray("flags") : new JsonArray()) {
                    level = Math.max(level, flag.getAsJsonObject().get("ErrorLevel").getAsInt());
                }
                counts[Math.min(level, 3)]++;
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("errors", counts[2]);
        stats.addProperty("warnings", counts[1]);
        stats.addProperty("outOfOrder", counts[3]);
        stats.addProperty("running", counts[0]);
        return stats;
    }

    private String localize(String userName, Map<String, String> params) {
        for (JsonElement element : mData.getAsJsonArray("machines")) {
            JsonObject machine = element.getAsJsonObject();
            if (machine.get("serialNumber").getAsString().equals(params.get("pmSerialNumber"))
                    && roles(userByName(userName), machine.get("cluster").getAsString()).size() > 0) {
                machine.addProperty("lat", Double.parseDouble(params.get("lat")));
                machine.addProperty("lng", Double.parseDouble(params.get("lng")));
                return "position_saved";
            }
        }
        return "position_not_saved";
    }

    /** The role names of the user in the cluster; none for an unknown user. */
    private JsonArray roles(JsonObject user, String clusterGuid) {
        JsonArray roles = new JsonArray();
        if (user != null) {
            for (JsonElement element : user.getAsJsonArray("derivations")) {
                if (element.getAsJsonObject().get("cluster").getAsString().equals(clusterGuid)) {
                    roles.add(element.getAsJsonObject().get("role"));
                }
            }
        }
        return roles;
    }

    /** {data:[{label, value}], currency}, one item a day, the last one today. */
    private String moneyFigures(String clusterGuid, String kind) {
        JsonArray values = mData.getAsJsonObject("figures").getAsJsonObject(clusterGuid).getAsJsonArray(kind);
        JsonArray data = new JsonArray();
        for (int i = 0; i < values.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("label", dayLabel(values.size() - 1 - i));
            item.addProperty("value", amount(values.get(i).getAsDouble()));
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("currency", mData.get("currency").getAsString());
        return reply.toString();
    }

    /** [{label, total, values:{first, second, third}}], one item a day, the last one today. */
    private String ticketFigures(String clusterGuid) {
        JsonArray days = mData.getAsJsonObject("figures").getAsJsonObject(clusterGuid).getAsJsonArray("tickets");
        JsonArray reply = new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            JsonArray parts = days.get(i).getAsJsonArray();
            JsonObject values = new JsonObject();
            values.addProperty("first", amount(parts.get(0).getAsDouble()));
            values.addProperty("second", amount(parts.get(1).getAsDouble()));
            values.addProperty("third", amount(parts.get(2).getAsDouble()));
            JsonObject item = new JsonObject();
            item.addProperty("label", dayLabel(days.size() - 1 - i));
            item.addProperty("total", amount(parts.get(0).getAsDouble() + parts.get(1).getAsDouble() + parts.get(2).getAsDouble()));
            item.add("values", values);
            reply.add(item);
        }
        return reply.toString();
    }

    private static String dayLabel(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(LABEL_FORMAT);
    }

    /** 1234.5 gives "1.234,50". */
    private static String amount(double value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(value);
    }

    private Map<String, Integer> device(String token) {
        return mDevices.computeIfAbsent(token == null ? "" : token, t -> {
            Map<String, Integer> switches = new LinkedHashMap<>();
            mData.getAsJsonObject("deviceDefaults").entrySet().forEach(e -> switches.put(e.getKey(), e.getValue().getAsInt()));
            return switches;
        });
    }

    /** The app's switch names (out_of_order, warning, error, running) as the Device node names them. */
    private static String deviceKey(String type) {
        switch (type == null ? "" : type) {
            case "out_of_order":
                return "OutOfOrder";
            case "warning":
                return "Warning";
            case "error":
                return "Error";
            case "running":
                return "Running";
            default:
                throw new IllegalArgumentException("unknown device option " + type);
        }
    }

    private JsonObject userByName(String name) {
        return findUser("user", name);
    }

    private JsonObject userByGuid(String guid) {
        return findUser("guid", guid);
    }

    private JsonObject findUser(String key, String value) {
        for (JsonElement element : mData.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The session id in a Cookie header such as "ASP.NET_SessionId=abc;other=x". */
    private static String sessionId(String cookieHeader) {
        for (String cookie : cookieHeader.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE_NAME)) {
                return pair[1].replace("\"", "");
            }
        }
        return "";
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(Exchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + (exchange.setCookie == null ? "" : "Set-Cookie: " + exchange.setCookie + "\r\n")
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        exchange.out.write(head.getBytes(StandardCharsets.UTF_8));
        exchange.out.write(bytes);
        exchange.out.flush();
    }

    /** Where a reply goes, and the session cookie it sets. */
    private static final class Exchange {
        final OutputStream out;
        String setCookie;

        Exchange(OutputStream out) {
            this.out = out;
        }
    }
}
