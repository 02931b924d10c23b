/*
 * Stand-in for the app's content server, which can't be had here. It listens on 127.0.0.1:80 for
 * every host of stubs/hosts and does the work of the endpoints the app calls, from its own small
 * data set in stubs/server/data (one file per region-locale, plus common.json):
 * - API calls are HTTP POST forms (urlencoded, or multipart when a value is a file) with region,
 *   locale, version, os_type and data, the lower-case hex of AES/CBC/PKCS5 (the key of
 *   client/support/Crypto, zero IV) over a JSON object. Replies are
 *   {"resCode":"9000","resMessage":"…","data":"<JSON object as a string>"}; any other resCode is an
 *   error (9100 unknown API, 9200 bad request, 9300 not found, 9500 server failure).
 * - getTimestamp.jsp gives each STAMP_* as the newest TSTAMP of its kind; the sync lists give the
 *   items newer than the request's TSTAMP; getNewestDB.jsp builds (once per region-locale, with the
 *   sqlite3 command) an SQLite file in the app's lolguide.db layout and gives its URL and SIZE.
 * - What the app posts (sale alarms per PUSH_KEY, user pings, board entries and nicknames, crash
 *   reports) is kept in memory while the server runs; GET /admin/records.jsp shows it as JSON.
 * - Images under /ddragon/ and /upload/ are small solid PNGs, sounds (.wav .mp3 .ogg) a short
 *   silent WAV; /mobile/ pages show the board and whatever data object links to them.
 * The data files use the API's field names, plus three of the server's own: dbStamp (champions up
 * to it go into the getNewestDB.jsp file, later ones come only by championList.jsp), minVersion
 * (common.json: an older app version gets REQUIRE_UPDATE) and a sale's START_DAYS / END_DAYS (days
 * from today, UTC, so the same sales run now whenever the server starts).
 *
 * Start from the project root, as root for port 80:  java stubs/server/ContentServer.java
 * Optional arguments: a port, a folder holding data/ (default stubs/server), --log=FILE (writes the
 * request lines there instead of to standard output) and --exit-with-parent (ends the server when
 * the process that started it ends).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ContentServer {

    static final String KEY = "AES_KEY_16_BYTES"; // client/support/Crypto.key
    static final String OK = "9000", UNKNOWN = "9100", BAD = "9200", NOT_FOUND = "9300", FAIL = "9500";
    static final int NEWS_PAGE = 20, MAIN_NEWS = 5, CHAMPION_BATCH = 10;
    static final long DAY = 86400000L;

    // Sync list API, its key in the data files, its STAMP_ name in getTimestamp.jsp.
    static final String[][] KINDS = {
            {"championList.jsp", "champions", "STAMP_CHAMPION"},
            {"itemList.jsp", "items", "STAMP_ITEM"},
            {"summonerSpellList.jsp", "summonerSpells", "STAMP_SUMMONER_SPELL"},
            {"masteryList.jsp", "masteries", "STAMP_MASTERY"},
            {"masteryTreeList.jsp", "masteryTrees", "STAMP_MASTERY_TREE"},
            {"runeList.jsp", "runes", "STAMP_RUNE"},
            {"runePriceList.jsp", "runePrices", "STAMP_RUNE_PRICE"},
            {"championUrlList.jsp", "guides", "STAMP_CHAMPION_URL"},
            {"freeRotationList.jsp", "rotation", "STAMP_FREEROTATION"},
            {"saleList.jsp", "sales", "STAMP_SALE"},
            {"resourceList.jsp", "resources", "STAMP_RESOURCE"},
            {"championSkinPriceList.jsp", "skinPrices", "STAMP_CHAMPION_SKIN_PRICE"},
            {"ads2List.jsp", "bannerRules", "STAMP_ADS2"},
            {"aliasList.jsp", "aliases", "STAMP_ALIAS"},
            {"hotChampionList.jsp", "hotChampions", "STAMP_HOT_CHAMPION"},
            {"championStatUrlList.jsp", "statUrls", "STAMP_CHAMPION_STAT_URL"},
            {"counterList.jsp", "counters", "STAMP_COUNTER"},
            {null, "voices", "STAMP_VOICE"}, // arrives only in the getNewestDB.jsp file
    };

    // Tables of the getNewestDB.jsp file, named and typed as client/provider/LolGuideDatabase makes them.
    static final String[][] TABLES = {
            {"timestamps", "timestamps_region TEXT, timestamps_locale TEXT, timestamps_type INTEGER, timestamps_timestamp INTEGER",
                    "CREATE UNIQUE INDEX idx_timestamps_unique ON timestamps (timestamps_region ASC, timestamps_locale ASC, timestamps_type ASC)"},
            {"champion", "champion_region TEXT, champion_locale TEXT, champion_id TEXT, champion_key INTEGER, champion_name TEXT, "
                    + "champion_title TEXT, champion_price_rp INTEGER, champion_price_ip INTEGER, champion_image TEXT, champion_tag TEXT, "
                    + "champion_json TEXT, champion_timestamp INTEGER",
                    "CREATE UNIQUE INDEX idx_champion_unique ON champion (champion_region ASC, champion_locale ASC, champion_id ASC)"},
            {"champion_skin", "champion_skin_region TEXT, champion_skin_locale TEXT, champion_skin_champion_id TEXT, champion_skin_id TEXT, "
                    + "champion_skin_name TEXT, champion_skin_num INTEGER",
                    "CREATE UNIQUE INDEX idx_champion_skin_unique ON champion_skin (champion_skin_region ASC, champion_skin_locale ASC, champion_skin_id ASC)"},
            {"rotation", "rotation_region TEXT, rotation_locale TEXT, rotation_champion_id TEXT",
                    "CREATE UNIQUE INDEX idx_rotation_unique ON rotation (rotation_region ASC, rotation_locale ASC, rotation_champion_id ASC)"},
            {"champion_voice", "champion_voice_seq INTEGER PRIMARY KEY, champion_voice_region TEXT, champion_voice_locale TEXT, "
                    + "champion_voice_champion_id TEXT, champion_voice_skin_id TEXT, champion_voice_title TEXT, champion_voice_url TEXT, "
                    + "champion_voice_order_idx INTEGER, champion_voice_timestamp INTEGER", null},
    };

    static final Map<String, Map<String, Object>> sets = new HashMap<>(); // "na_en_US" -> data set
    static Map<String, Object> common;
    static final Map<String, Map<String, Object>> linked = new HashMap<>(); // page URL -> object that links it
    static final Map<String, File> dbFiles = new HashMap<>();
    static Path dbDir;
    static PrintStream logOut = System.out;

    // What the app posted, kept while the server runs.
    static final List<Map<String, Object>> alarms = new ArrayList<>();
    static final List<Map<String, Object>> newUsers = new ArrayList<>();
    static final List<Map<String, Object>> dailyUsers = new ArrayList<>();
    static final List<Map<String, Object>> crashReports = new ArrayList<>();
    static final List<Map<String, Object>> board = new ArrayList<>();
    static final Map<String, List<byte[]>> boardImages = new HashMap<>();
    static final Map<String, Object> nicknames = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = 80;
        String dir = "stubs/server";
        boolean withParent = false;
        for (String a : args) {
            if (a.equals("--exit-with-parent")) withParent = true;
            else if (a.startsWith("--log=")) logOut = logFile(a.substring(6));
            else if (a.matches("\\d+")) port = Integer.parseInt(a);
            else dir = a;
        }
        load(Path.of(dir, "data"));
        dbDir = Files.createTempDirectory("content-server-db");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (File f : dbDir.toFile().listFiles()) f.delete();
            dbDir.toFile().delete();
        }));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("content server stand-in: listening on 127.0.0.1:" + port + ", data sets " + sets.keySet());
        if (withParent) {
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        }
    }

    static PrintStream logFile(String path) throws IOException {
        File f = new File(path).getAbsoluteFile();
        f.getParentFile().mkdirs();
        return new PrintStream(new java.io.FileOutputStream(f, true), true, "UTF-8");
    }

    // ---------------------------------------------------------------- data

    @SuppressWarnings("unchecked")
    static void load(Path dir) throws IOException {
        common = (Map<String, Object>) Json.parse(Files.readString(dir.resolve("common.json")));
        long day0 = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        try (var files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (!name.endsWith(".json") || name.equals("common.json")) continue;
                Map<String, Object> set = (Map<String, Object>) Json.parse(Files.readString(f));
                for (Map<String, Object> sale : list(set, "sales")) {
                    // Sale periods are days from today (UTC), so a sale runs now whenever the server starts.
                    sale.put("START_TSTAMP", day0 + num(sale.remove("START_DAYS")) * DAY);
                    sale.put("END_TSTAMP", day0 + num(sale.remove("END_DAYS")) * DAY);
                }
                set.putAll(common);
                sets.put(name.substring(0, name.length() - 5), set);
                index(set);
            }
        }
    }

    // Files every object that has a page URL under that URL, for the /mobile/ pages.
    @SuppressWarnings("unchecked")
    static void index(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) o;
            for (String k : new String[] {"URL", "POP_URL", "WIN_URL"}) {
                if (m.get(k) instanceof String && ((String) m.get(k)).contains("/mobile/")) linked.put((String) m.get(k), m);
            }
            m.values().forEach(ContentServer::index);
        } else if (o instanceof List) {
            ((List<Object>) o).forEach(ContentServer::index);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    static long ts(Map<String, Object> m) {
        return num(m.get("TSTAMP"));
    }

    // The newest TSTAMP of a kind: a list of items, or one object with its own TSTAMP.
    static long stamp(Map<String, Object> set, String kind) {
        Object o = set.get(kind);
        if (o instanceof Map) return ts(map(o));
        return list(set, kind).stream().mapToLong(ContentServer::ts).max().orElse(0);
    }

    static List<Map<String, Object>> newer(List<Map<String, Object>> items, long since) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : items) if (ts(m) > since) out.add(m);
        out.sort(Comparator.comparingLong(ContentServer::ts));
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    static class Req {
        String method, host, path, url, region, locale;
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> set;

        // A value of the decrypted data, as a string; blank counts as missing.
        String d(String k) {
            Object v = data.get(k);
            return v == null || v.toString().isBlank() ? null : v.toString();
        }

        String need(String k) {
            String v = d(k);
            if (v == null) throw new Fail(BAD, k + " is required.");
            return v;
        }

        long longOf(String k) {
            String v = d(k);
            try {
                return v == null ? 0 : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD, k + " must be a number.");
            }
        }
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/api/")) {
                api(ex, r);
            } else {
                get(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace(logOut);
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":80$", "");
        r.path = ex.getRequestURI().getPath();
        r.url = "http://" + r.host + ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // Splits a multipart/form-data body; parts with a filename go to files, the others to p.
    static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int next = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = s.substring(start, headEnd);
            byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) r.files.put(name, content);
                else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized void log(String line) {
        logOut.println(line);
    }

    // ---------------------------------------------------------------- API

    static void api(HttpExchange ex, Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Map<String, Object> data;
            if (name.equals("crashLog.jsp")) {
                data = crashLog(r);
            } else {
                r.region = r.p.get("region");
                r.locale = r.p.get("locale");
                if (r.region == null || r.region.isBlank() || r.locale == null || r.locale.isBlank()) {
                    throw new Fail(BAD, "region and locale are required.");
                }
                r.set = sets.getOrDefault(r.region + "_" + r.locale, common);
                if (r.p.get("data") != null) {
                    try {
                        r.data = map(Json.parse(decrypt(r.p.get("data"))));
                    } catch (Exception e) {
                        throw new Fail(BAD, "data can't be read.");
                    }
                }
                data = call(name, r);
            }
            reply.put("resCode", OK);
            reply.put("resMessage", "OK");
            reply.put("data", Json.write(data));
        } catch (Fail f) {
            reply.put("resCode", f.code);
            reply.put("resMessage", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace(logOut);
            reply.put("resCode", FAIL);
            reply.put("resMessage", "Server error: " + e);
        }
        log(r.method + " " + r.host + r.path + " " + r.region + "/" + r.locale + " " + r.data + " -> " + reply.get("resCode"));
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    static Map<String, Object> call(String name, Req r) throws Exception {
        for (String[] kind : KINDS) {
            if (name.equals(kind[0])) return syncList(kind[1], r);
        }
        switch (name) {
            case "getTimestamp.jsp": {
                Map<String, Object> out = new LinkedHashMap<>();
                long version;
                try {
                    version = Long.parseLong(String.valueOf(r.p.get("version")));
                } catch (NumberFormatException e) {
                    throw new Fail(BAD, "version must be a number.");
                }
                out.put("REQUIRE_UPDATE", version < num(r.set.get("minVersion")));
                for (String[] kind : KINDS) out.put(kind[2], stamp(r.set, kind[1]));
                return out;
            }
            case "getNewestDB.jsp": {
                if (r.set == common) return obj(); // no database for this region-locale: the app keeps its own
                File db = db(r.region + "_" + r.locale);
                return obj("URL", "http://guide.example/db/" + db.getName(), "SIZE", db.length());
            }
            case "newsList.jsp":
            case "mainNewsList.jsp": {
                Long before = r.d("SEQ") == null ? null : r.longOf("SEQ");
                List<Map<String, Object>> news = new ArrayList<>(list(r.set, "news"));
                news.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("SEQ"))).reversed());
                List<Object> items = new ArrayList<>();
                int max = name.equals("newsList.jsp") ? NEWS_PAGE : MAIN_NEWS;
                for (Map<String, Object> m : news) {
                    if (items.size() == max) break;
                    if (before != null && num(m.get("SEQ")) >= before) continue;
                    Map<String, Object> item = new LinkedHashMap<>(m);
                    item.remove("CONTENTS");
                    items.add(item);
                }
                return obj("items", items);
            }
            case "newsDetail.jsp": {
                r.need("SEQ");
                long seq = r.longOf("SEQ");
                for (Map<String, Object> m : list(r.set, "news")) {
                    if (num(m.get("SEQ")) == seq) return m;
                }
                throw new Fail(NOT_FOUND, "No such news.");
            }
            case "saleAlarmList.jsp": {
                String key = r.need("PUSH_KEY");
                List<Object> items = new ArrayList<>();
                synchronized (alarms) {
                    for (Map<String, Object> a : alarms) if (key.equals(a.get("PUSH_KEY"))) items.add(a);
                }
                return obj("items", items);
            }
            case "saleAlarmReg.jsp":
                return saleAlarmReg(r);
            case "newUserReg.jsp":
            case "dailyUserReg.jsp": {
                Map<String, Object> ping = obj("ID", r.need("ID"), "region", r.region, "locale", r.locale,
                        "version", r.p.get("version"), "TSTAMP", System.currentTimeMillis());
                List<Map<String, Object>> to = name.equals("newUserReg.jsp") ? newUsers : dailyUsers;
                synchronized (to) {
                    to.add(ping);
                    return obj("COUNT", to.size());
                }
            }
            case "boardReg.jsp":
                return boardReg(r);
            case "boardUserReg.jsp": {
                String nickname = r.need("nickname"), uuid = r.need("uuid");
                synchronized (nicknames) {
                    nicknames.put(uuid, nickname);
                }
                return obj("nickname", nickname);
            }
            default:
                throw new Fail(UNKNOWN, "Unknown API: " + name);
        }
    }

    static Map<String, Object> syncList(String kind, Req r) {
        long since = r.longOf("TSTAMP");
        Object o = r.set.get(kind);
        if (kind.equals("rotation")) {
            // The whole rotation comes as one list; an empty list tells the app to keep its own.
            List<Object> items = new ArrayList<>();
            if (ts(map(o)) > since) for (Object id : (List<?>) map(o).get("IDS")) items.add(obj("ID", id));
            return obj("items", items);
        }
        if (kind.equals("hotChampions")) {
            return ts(map(o)) > since ? map(o) : obj("items", new ArrayList<>());
        }
        List<Map<String, Object>> items = newer(list(r.set, kind), since);
        if (kind.equals("champions") && items.size() > CHAMPION_BATCH) {
            // Champions come in batches of 10 (the app asks again after a full batch); items that
            // share the last one's TSTAMP stay in the batch, so the next ask misses none.
            int n = CHAMPION_BATCH;
            while (n < items.size() && ts(items.get(n)) == ts(items.get(n - 1))) n++;
            items = items.subList(0, n);
        }
        return obj("items", items);
    }

    static Map<String, Object> saleAlarmReg(Req r) {
        List<Map<String, Object>> del = alarmList(r, "del"), reg = alarmList(r, "reg");
        int deleted = 0;
        synchronized (alarms) {
            for (Map<String, Object> a : del) {
                if (alarms.removeIf(b -> sameAlarm(a, b))) deleted++;
            }
            for (Map<String, Object> a : reg) {
                alarms.removeIf(b -> sameAlarm(a, b));
                alarms.add(a);
            }
        }
        return obj("DELETED", deleted, "REGISTERED", reg.size());
    }

    static List<Map<String, Object>> alarmList(Req r, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        String s = r.d(key);
        if (s == null) return out;
        try {
            for (Object o : (List<?>) Json.parse(s)) {
                Map<String, Object> a = map(o);
                for (String k : new String[] {"SALE_REGION", "ID", "PUSH_KEY", "TYPE"}) {
                    if (a.get(k) == null || a.get(k).toString().isBlank()) throw new Fail(BAD, key + ": " + k + " is required.");
                }
                if (!(a.get("TSTAMP") instanceof Number)) a.put("TSTAMP", System.currentTimeMillis());
                out.add(a);
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(BAD, key + " must be a JSON array of alarms.");
        }
        return out;
    }

    static boolean sameAlarm(Map<String, Object> a, Map<String, Object> b) {
        for (String k : new String[] {"PUSH_KEY", "SALE_REGION", "TYPE", "ID"}) {
            if (!String.valueOf(a.get(k)).equals(String.valueOf(b.get(k)))) return false;
        }
        return true;
    }

    static Map<String, Object> boardReg(Req r) {
        Map<String, Object> entry = obj("title", r.need("title"), "contents", r.need("contents"), "uuid", r.need("uuid"),
                "youtube", r.d("youtube"), "region", r.region, "locale", r.locale, "TSTAMP", System.currentTimeMillis());
        List<byte[]> images = new ArrayList<>();
        for (int i = 0; r.files.containsKey("image" + i); i++) images.add(r.files.get("image" + i));
        synchronized (board) {
            entry.put("SEQ", board.size() + 1);
            entry.put("images", images.size());
            board.add(entry);
            boardImages.put(String.valueOf(entry.get("SEQ")), images);
        }
        return obj("SEQ", entry.get("SEQ"));
    }

    // ACRA posts its report as a plain form: every field is kept.
    static Map<String, Object> crashLog(Req r) {
        if (r.p.isEmpty()) throw new Fail(BAD, "The report is empty.");
        synchronized (crashReports) {
            crashReports.add(new LinkedHashMap<>(r.p));
            return obj("COUNT", crashReports.size());
        }
    }

    // ---------------------------------------------------------------- the SQLite file

    // Builds the region-locale's file once: champions up to the set's dbStamp with their skins, the
    // free rotation, every voice, and the timestamps rows of those kinds (1, 8 and 15 in the app).
    static synchronized File db(String key) throws Exception {
        File file = dbFiles.get(key);
        if (file != null) return file;
        Map<String, Object> set = sets.get(key);
        String region = key.substring(0, key.indexOf('_')), locale = key.substring(key.indexOf('_') + 1);
        Map<String, List<Object>> rows = new LinkedHashMap<>();
        for (String[] t : TABLES) rows.put(t[0], new ArrayList<>());
        long champStamp = 0;
        for (Map<String, Object> c : newer(list(set, "champions"), -1)) {
            if (ts(c) > num(set.get("dbStamp")) || "Y".equals(c.get("DELETED"))) continue;
            Map<String, Object> j = map(c.get("JSON"));
            StringBuilder tags = new StringBuilder();
            for (Object t : (List<?>) j.get("tags")) tags.append('|').append(t).append('|');
            rows.get("champion").add(obj("champion_region", region, "champion_locale", locale, "champion_id", c.get("ID"),
                    "champion_key", c.get("KEY"), "champion_name", c.get("NAME"), "champion_title", c.get("TITLE"),
                    "champion_price_rp", c.get("PRICE_RP"), "champion_price_ip", c.get("PRICE_IP"),
                    "champion_image", map(j.get("image")).get("full"), "champion_tag", tags.toString(),
                    "champion_json", Json.write(j), "champion_timestamp", ts(c)));
            for (Map<String, Object> s : list(j, "skins")) {
                rows.get("champion_skin").add(obj("champion_skin_region", region, "champion_skin_locale", locale,
                        "champion_skin_champion_id", c.get("ID"), "champion_skin_id", s.get("id"),
                        "champion_skin_name", s.get("name"), "champion_skin_num", s.get("num")));
            }
            champStamp = Math.max(champStamp, ts(c));
        }
        for (Object id : (List<?>) map(set.get("rotation")).getOrDefault("IDS", new ArrayList<>())) {
            rows.get("rotation").add(obj("rotation_region", region, "rotation_locale", locale, "rotation_champion_id", id));
        }
        for (Map<String, Object> v : list(set, "voices")) {
            rows.get("champion_voice").add(obj("champion_voice_seq", v.get("SEQ"), "champion_voice_region", region,
                    "champion_voice_locale", locale, "champion_voice_champion_id", v.get("CHAMPION_ID"),
                    "champion_voice_skin_id", v.get("SKIN_ID"), "champion_voice_title", v.get("TITLE"),
                    "champion_voice_url", v.get("URL"), "champion_voice_order_idx", v.get("ORDER_IDX"),
                    "champion_voice_timestamp", ts(v)));
        }
        long[][] stamps = {{1, champStamp}, {8, stamp(set, "rotation")}, {15, stamp(set, "voices")}};
        for (long[] s : stamps) {
            rows.get("timestamps").add(obj("timestamps_region", region, "timestamps_locale", locale,
                    "timestamps_type", s[0], "timestamps_timestamp", s[1]));
        }
        // The values reach SQLite through a JSON file read by json_each, never inside the SQL text.
        Path rowFile = dbDir.resolve(key + ".json");
        Files.writeString(rowFile, Json.write(rows));
        file = dbDir.resolve(key + ".db").toFile();
        file.delete();
        StringBuilder sql = new StringBuilder("BEGIN;\n");
        for (String[] t : TABLES) {
            sql.append("CREATE TABLE ").append(t[0]).append(" (").append(t[1]).append(");\n");
            if (t[2] != null) sql.append(t[2]).append(";\n");
            List<String> cols = new ArrayList<>(), values = new ArrayList<>();
            for (String col : t[1].split(",")) {
                String c = col.trim().split(" ")[0];
                cols.add(c);
                values.add("json_extract(value, '$." + c + "')");
            }
            sql.append("INSERT INTO ").append(t[0]).append(" (").append(String.join(", ", cols)).append(") SELECT ")
                    .append(String.join(", ", values)).append(" FROM json_each(readfile('").append(rowFile)
                    .append("'), '$.").append(t[0]).append("');\n");
        }
        sql.append("COMMIT;\n");
        Process p = new ProcessBuilder("sqlite3", "-bail", file.getPath()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(sql.toString().getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("sqlite3 failed: " + out);
        dbFiles.put(key, file);
        return file;
    }

    // ---------------------------------------------------------------- GET: files and pages

    static void get(HttpExchange ex, Req r) throws Exception {
        String path = r.path, lower = path.toLowerCase();
        if (path.startsWith("/db/") && path.endsWith(".db") && sets.containsKey(path.substring(4, path.length() - 3))) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(db(path.substring(4, path.length() - 3)).toPath()));
        } else if ((path.startsWith("/ddragon/") || path.startsWith("/upload/")) && lower.matches(".*\\.(png|jpg|jpeg|gif)$")
                && !path.contains("://")) {		// a whole url inside the path names no file
            send(ex, 200, "image/png", png(path));
        } else if ((path.startsWith("/ddragon/") || path.startsWith("/upload/")) && lower.matches(".*\\.(wav|mp3|ogg)$")) {
            send(ex, 200, "audio/wav", wav());
        } else if (path.equals("/mobile/boardInit.jsp")) {
            html(ex, 200, "Board", boardPage(r.p.get("locale")));
        } else if (path.equals("/mobile/boardView.jsp") && entry(r.p.get("seq")) != null) {
            html(ex, 200, String.valueOf(entry(r.p.get("seq")).get("title")), boardEntry(entry(r.p.get("seq"))));
        } else if (path.equals("/mobile/boardImage.jsp") && image(r.p.get("seq"), r.p.get("idx")) != null) {
            byte[] img = image(r.p.get("seq"), r.p.get("idx"));
            send(ex, 200, img.length > 2 && (img[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", img);
        } else if (path.equals("/admin/records.jsp")) {
            send(ex, 200, "application/json; charset=utf-8", Json.write(records()).getBytes(StandardCharsets.UTF_8));
        } else if (linked.containsKey(r.url)) {
            Map<String, Object> o = linked.get(r.url);
            html(ex, 200, String.valueOf(o.getOrDefault("TITLE", o.getOrDefault("ID", "Page"))), dataPage(o));
        } else {
            html(ex, 404, "Not found", "<p>Nothing is kept at " + esc(r.url) + ".</p>");
        }
        if (!path.startsWith("/ddragon/") && !path.startsWith("/upload/")) log(r.method + " " + r.url);
    }

    static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> entry(String seq) {
        synchronized (board) {
            for (Map<String, Object> e : board) if (String.valueOf(e.get("SEQ")).equals(seq)) return e;
        }
        return null;
    }

    static byte[] image(String seq, String idx) {
        synchronized (board) {
            List<byte[]> images = boardImages.get(seq);
            return images != null && idx != null && idx.matches("\\d+") && Integer.parseInt(idx) < images.size()
                    ? images.get(Integer.parseInt(idx)) : null;
        }
    }

    static String nickname(Object uuid) {
        synchronized (nicknames) {
            return String.valueOf(nicknames.getOrDefault(String.valueOf(uuid), "anonymous"));
        }
    }

    // The posted entries, newest first, each linking to its page on the board's own host.
    static String boardPage(String locale) {
        StringBuilder sb = new StringBuilder("<ul>");
        int shown = 0;
        synchronized (board) {
            for (int i = board.size() - 1; i >= 0; i--) {
                Map<String, Object> e = board.get(i);
                if (locale != null && !locale.equals(e.get("locale"))) continue;
                sb.append("<li><a href=\"http://guide-server.example/mobile/boardView.jsp?seq=").append(e.get("SEQ")).append("\">")
                        .append(esc(e.get("title"))).append("</a> by ").append(esc(nickname(e.get("uuid"))))
                        .append(" (").append(e.get("images")).append(" images)</li>");
                shown++;
            }
        }
        return shown == 0 ? "<p>No posts yet.</p>" : sb.append("</ul>").toString();
    }

    static String boardEntry(Map<String, Object> e) {
        StringBuilder sb = new StringBuilder("<p>by ").append(esc(nickname(e.get("uuid")))).append("</p><p>")
                .append(esc(e.get("contents"))).append("</p>");
        if (e.get("youtube") != null) sb.append("<p><a href=\"").append(esc(e.get("youtube"))).append("\">Video</a></p>");
        for (int i = 0; i < num(e.get("images")); i++) {
            sb.append("<img src=\"http://guide-server.example/mobile/boardImage.jsp?seq=").append(e.get("SEQ"))
                    .append("&amp;idx=").append(i).append("\">");
        }
        return sb.append("<p><a href=\"lolguide://backAndReload\">Back</a></p>").toString();
    }

    // A page for a data object that links here: its contents if it has some, else its fields.
    static String dataPage(Map<String, Object> o) {
        if (o.get("CONTENTS") != null) return "<div>" + o.get("CONTENTS") + "</div>";
        StringBuilder sb = new StringBuilder("<dl>");
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().endsWith("URL")) continue;
            Object v = e.getValue();
            sb.append("<dt>").append(esc(e.getKey())).append("</dt><dd>")
                    .append(esc(v instanceof String || v instanceof Number ? v : Json.write(v))).append("</dd>");
        }
        return sb.append("</dl>").toString();
    }

    static Map<String, Object> records() {
        synchronized (alarms) {
            synchronized (board) {
                return obj("saleAlarms", new ArrayList<>(alarms), "newUsers", new ArrayList<>(newUsers),
                        "dailyUsers", new ArrayList<>(dailyUsers), "crashReports", new ArrayList<>(crashReports),
                        "board", new ArrayList<>(board), "nicknames", new LinkedHashMap<>(nicknames));
            }
        }
    }

    // A small solid image, its colour picked from the path so that different images look different.
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // A quarter second of silence: 8 kHz, 8-bit, mono PCM.
    static byte[] wav() {
        int n = 2000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }

    // ---------------------------------------------------------------- JSON

    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object o = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("JSON: text after the value at " + j.i);
            return o;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("JSON: , or } expected at " + i);
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("JSON: , or ] expected at " + i);
                }
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?").matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw new IllegalArgumentException("JSON: value expected at " + i);
            i = m.end();
            return m.group(1) == null && m.group(2) == null ? (Object) Long.valueOf(m.group()) : (Object) Double.valueOf(m.group());
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: " + c + " expected at " + (i - 1));
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        static void write(Object o, StringBuilder sb) {
            if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    if (k > 0) sb.append(',');
                    write(((List<?>) o).get(k), sb);
                }
                sb.append(']');
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(o); // numbers, booleans, null
            }
        }
    }
}
