// Part of the backend stand-in (it stands in for the app's HTTP API server): the records, seeded
// from seed*.json, and the route tables routes*.tsv that maps each API path to one generic operation
// on a named collection. Every answer is the envelope {"Code":100,"Desc":"","Data":...}.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static final String FILE_URL = "http://api.shop.example/stub-files/";
    private static final int FAIL = 200;

    /** A file part of a multipart request. */
    public static class FilePart {
        final String fileName;
        final byte[] bytes;
        public FilePart(String fileName, byte[] bytes) { this.fileName = fileName; this.bytes = bytes; }
    }

    private static class Route {
        String op, collection;
        final Map<String, String> options = new HashMap<>();
        String option(String name, String otherwise) { return options.getOrDefault(name, otherwise); }
    }

    private final Path dir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> data = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Map<String, Object> current;

    public Store(Path dir) {
        this.dir = dir;
    }

    /** The files of one kind in the stand-in's folder (routes*.tsv, seed*.json), in name order. */
    private List<Path> dataFiles(String glob) throws IOException {
        List<Path> found = new ArrayList<>();
        try (java.nio.file.DirectoryStream<Path> in = Files.newDirectoryStream(dir, glob)) {
            for (Path p : in) found.add(p);
        }
        java.util.Collections.sort(found);
        return found;
    }

    /** Reads the routes and the seeds again and forgets the current account, codes and files. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() throws IOException {
        routes.clear();
        for (Path routesFile : dataFiles("routes*.tsv"))
        for (String line : Files.readAllLines(routesFile, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cols = line.split("\t");
            Route r = new Route();
            r.op = cols[1].trim();
            r.collection = cols[2].trim();
            if (cols.length > 3) {
                for (String opt : cols[3].trim().split("\\s+")) {
                    int eq = opt.indexOf('=');
                    if (eq > 0) r.options.put(opt.substring(0, eq), opt.substring(eq + 1));
                }
            }
            routes.put(cols[0].trim().toLowerCase(), r);
        }
        data.clear();
        for (Path seedFile : dataFiles("seed*.json")) {
            StringBuilder text = new StringBuilder();
            for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8))
                if (!line.trim().startsWith("//")) text.append(line).append('\n');
            Map<String, Object> seed = (Map<String, Object>) Json.parse(text.toString());
            for (Map.Entry<String, Object> e : seed.entrySet())
                data.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll((List<Map<String, Object>>) (List<?>) e.getValue());
        }
        codes.clear();
        files.clear();
        if (Files.isDirectory(dir.resolve("files")))
            try (java.nio.file.DirectoryStream<Path> in = Files.newDirectoryStream(dir.resolve("files"))) {
                for (Path f : in) files.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
        current = null;
    }

    public synchronized String code(String phone) { return codes.get(phone); }

    public synchronized List<Map<String, Object>> records(String collection) {
        return data.getOrDefault(collection, new ArrayList<>());
    }

    /** The stored file for a /stub-files/ name; a size suffix the app appends is ignored. */
    public synchronized byte[] file(String name) {
        String best = null;
        for (String f : files.keySet())
            if (name.startsWith(f) && (best == null || f.length() > best.length())) best = f;
        return best == null ? null : files.get(best);
    }

    /** Answers a request to /api/<path>, or null when no route has that path. */
    public synchronized Map<String, Object> handle(String path, Map<String, Object> req, Map<String, String> headers) {
        Route r = routes.get(path.toLowerCase());
        if (r == null) return null;
        List<Map<String, Object>> recs = data.computeIfAbsent(r.collection, k -> new ArrayList<>());
        String[] key = r.option("key", "Id").split(":");
        String keyField = key[0], keyParam = key.length > 1 ? key[1] : key[0];
        String owner = r.options.get("owner");
        for (String pair : r.option("header", "").split(",")) // header=Field:header-name,...
            if (pair.contains(":")) req.put(pair.substring(0, pair.indexOf(':')), headers.getOrDefault(pair.substring(pair.indexOf(':') + 1), ""));
        for (String pair : r.option("where", "").split(",")) // where=Field:value,... adds fixed fields to the request (a filter)
            if (pair.contains(":")) req.put(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
        if (owner != null && current == null) return fail("请先登录");
        Map<String, Object> rec;
        switch (r.op) {
            case "list": {
                List<Object> hits = new ArrayList<>();
                String[] kids = r.option("children", ":").split(":"); // children=Field:ParentField
                for (Map<String, Object> x : recs) if (matches(x, req) && owns(x, owner) && since(x, req, r)) {
                    Map<String, Object> hit = pub(x);
                    if (kids.length > 1) hit.put(kids[0], matching(recs, kids[1], x.get(keyField), null));
                    hits.add(hit);
                }
                if ("array".equals(r.options.get("data"))) return ok(hits);
                int size = number(req.get("PageSize"), 0);
                if (size <= 0) size = Math.max(hits.size(), 1);
                int from = Math.min(number(req.get("PageIndex"), 0) * size, hits.size());
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("PageData", new ArrayList<>(hits.subList(from, Math.min(from + size, hits.size()))));
                page.put("Total", (long) hits.size());
                return ok(page);
            }
            case "detail":
                rec = find(recs, keyField, text(req.get(keyParam)), owner);
                if ("first".equals(r.options.get("pick"))) { // pick=first: the first record the request's fields match
                    rec = null;
                    for (Map<String, Object> x : recs) if (rec == null && matches(x, req) && owns(x, owner)) rec = x;
                }
                if (rec == null && "empty".equals(r.options.get("none"))) return ok(new LinkedHashMap<>());
                if (rec == null) return fail("记录不存在");
                Map<String, Object> found = pub(rec);
                for (String spec : r.option("join", "").split(",")) { // join=Field:RefField:collection:KeyField[:ValueField],...
                    String[] j = spec.split(":");
                    if (j.length < 4) continue;
                    Object ref = rec.get(j[1]);
                    List<Object> joined = new ArrayList<>();
                    for (Object id : ref instanceof List ? (List<?>) ref : java.util.Collections.singletonList(ref))
                        joined.addAll(matching(records(j[2]), j[3], id, j.length > 4 ? j[4] : null));
                    found.put(j[0], ref instanceof List ? joined : joined.isEmpty() ? null : joined.get(0));
                }
                for (String pair : r.option("embed", "").split(",")) // embed=Field:collection,... adds that collection's records
                    if (pair.contains(":")) found.put(pair.substring(0, pair.indexOf(':')), records(pair.substring(pair.indexOf(':') + 1)));
                return ok(found);
            case "count": { // {"TotalCount": n}: the records the request's fields match
                long n = 0;
                for (Map<String, Object> x : recs) if (matches(x, req) && owns(x, owner)) n++;
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("TotalCount", n);
                return ok(count);
            }
            case "save": {
                String sms = r.options.get("sms"); // sms=PhoneField: the request's Code must be that phone's code
                if (sms != null && !checkCode(text(req.get(sms)), req.remove("Code"))) return fail("验证码错误");
                if (sms != null) codes.remove(text(req.get(sms)));
                String id = text(req.get(keyParam));
                if (id.isEmpty() || id.equals("0")) {
                    rec = new LinkedHashMap<>();
                    rec.put(keyField, nextId(recs, keyField));
                    if (owner != null) rec.put(owner, current.get("Id"));
                    recs.add(rec);
                } else if ((rec = find(recs, keyField, id, owner)) == null) return fail("记录不存在");
                req.remove(keyParam);
                merge(rec, req, r);
                for (String pair : r.option("account", "").split(",")) // account=Field:value,... also set on the current account
                    if (pair.contains(":")) current.put(pair.substring(0, pair.indexOf(':')), literal(pair.substring(pair.indexOf(':') + 1)));
                return ok(pub(rec));
            }
            case "change": {
                rec = find(recs, keyField, text(req.get(keyParam)), owner);
                if (rec == null) return fail("记录不存在");
                String field = r.option("field", "Status");
                Object value = r.options.containsKey("value") ? literal(r.options.get("value")) : req.get(field);
                rec.put(field, coerce(rec.get(field), value));
                return ok(pub(rec));
            }
            case "delete":
                rec = find(recs, keyField, text(req.get(keyParam)), owner);
                if (rec == null) return fail("记录不存在");
                recs.remove(rec);
                return ok(null);
            case "login":
                rec = find(recs, keyField, text(req.get("Account")), null);
                if (rec == null) return fail("账号不存在");
                if (text(rec.get("Password")).isEmpty()) return fail("请先设置密码");
                if (!text(rec.get("Password")).equals(text(req.get("Password")))) return fail("密码错误");
                current = rec;
                return ok(pub(rec));
            case "sms": {
                String phone = text(req.get("Phone"));
                if (phone.isEmpty()) return fail("请输入手机号码");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(null);
            }
            case "verify": {
                rec = find(recs, keyField, text(req.get("Phone")), null);
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("Status", rec == null ? 1L : text(rec.get("Password")).isEmpty() ? 2L : 3L);
                return ok(status);
            }
            case "register": {
                String phone = text(req.get("Phone"));
                if (!checkCode(phone, req.remove("Code"))) return fail("验证码错误");
                if (find(recs, keyField, phone, null) != null) return fail("账号已存在");
                rec = new LinkedHashMap<>();
                rec.put("Id", nextId(recs, "Id"));
                merge(rec, req, r);
                recs.add(rec);
                codes.remove(phone);
                return ok(pub(rec));
            }
            case "setpwd": {
                String phone = text(req.get("Phone"));
                if (phone.isEmpty() && current != null) phone = text(current.get(keyField));
                rec = find(recs, keyField, phone, null);
                if (rec == null) return fail("账号不存在");
                if (!checkCode(phone, req.get("Code"))) return fail("验证码错误");
                String pwd = text(req.get(r.option("pwd", "Password")));
                if (pwd.isEmpty()) return fail("请输入密码");
                rec.put("Password", pwd);
                codes.remove(phone);
                return ok(null);
            }
            case "upload": {
                FilePart part = null;
                for (Object v : req.values()) if (v instanceof FilePart) part = (FilePart) v;
                if (part == null) return fail("请选择图片");
                Long id = nextId(recs, keyField);
                int dot = part.fileName.lastIndexOf('.');
                String name = id + (dot >= 0 ? part.fileName.substring(dot) : "");
                files.put(name, part.bytes);
                rec = new LinkedHashMap<>();
                rec.put(keyField, id);
                rec.put("PictureUrl", FILE_URL + name);
                recs.add(rec);
                return ok(pub(rec));
            }
            default:
                return fail("未知操作 " + r.op);
        }
    }

    private boolean checkCode(String phone, Object code) {
        String kept = codes.get(phone);
        return kept != null && kept.equals(text(code));
    }

    /** True when every non-empty request field that the record also has holds the same value. */
    private static boolean matches(Map<String, Object> rec, Map<String, Object> req) {
        for (Map.Entry<String, Object> e : req.entrySet()) {
            String k = e.getKey(), v = text(e.getValue());
            if (k.equals("PageIndex") || k.equals("PageSize") || v.isEmpty() || e.getValue() instanceof FilePart) continue;
            if (rec.containsKey(k) && !text(rec.get(k)).equals(v)) return false;
        }
        return true;
    }

    /** since=Field:RequestField keeps the records whose Field is not before the request's value (text order). */
    private static boolean since(Map<String, Object> rec, Map<String, Object> req, Route r) {
        String[] since = r.option("since", ":").split(":");
        String from = since.length > 1 ? text(req.get(since[1])) : "";
        return from.isEmpty() || text(rec.get(since[0])).compareTo(from) >= 0;
    }

    /** The records whose field holds the value (as text): each whole, or only its valueField. */
    private static List<Object> matching(List<Map<String, Object>> recs, String field, Object value, String valueField) {
        List<Object> hits = new ArrayList<>();
        for (Map<String, Object> x : recs)
            if (value != null && text(x.get(field)).equals(text(value))) hits.add(valueField == null ? pub(x) : x.get(valueField));
        return hits;
    }

    private boolean owns(Map<String, Object> rec, String owner) {
        return owner == null || text(rec.get(owner)).equals(text(current.get("Id")));
    }

    private Map<String, Object> find(List<Map<String, Object>> recs, String field, String value, String owner) {
        if (value.isEmpty() && owner == null) return null;
        for (Map<String, Object> x : recs)
            if (owns(x, owner) && (value.isEmpty() || text(x.get(field)).equals(value))) return x;
        return null;
    }

    /** Copies the request's fields into the record, then the route's set=Field:value,... options. */
    private static void merge(Map<String, Object> rec, Map<String, Object> req, Route r) {
        for (Map.Entry<String, Object> e : req.entrySet())
            if (!(e.getValue() instanceof FilePart)) rec.put(e.getKey(), coerce(rec.get(e.getKey()), e.getValue()));
        String set = r.options.get("set");
        if (set == null) return;
        for (String pair : set.split(",")) {
            int colon = pair.indexOf(':');
            String field = pair.substring(0, colon), value = pair.substring(colon + 1);
            rec.put(field, value.startsWith("$") ? req.get(value.substring(1)) : literal(value));
        }
    }

    /** A text value stored over a number stays a number when it reads as one. */
    private static Object coerce(Object old, Object value) {
        if (old instanceof Number && value instanceof String) {
            try { return Json.number(((String) value).trim()); } catch (NumberFormatException e) { return value; }
        }
        return value;
    }

    private static Object literal(String s) {
        try { return Json.parse(s); } catch (RuntimeException e) { return s; }
    }

    private static Long nextId(List<Map<String, Object>> recs, String field) {
        long max = 0;
        for (Map<String, Object> x : recs) {
            try { max = Math.max(max, Long.parseLong(text(x.get(field)))); } catch (NumberFormatException e) { /* not numbered */ }
        }
        return max + 1;
    }

    private static int number(Object v, int otherwise) {
        try { return Integer.parseInt(text(v)); } catch (NumberFormatException e) { return otherwise; }
    }

    private static String text(Object v) { return v == null ? "" : Json.text(v); }

    private static Map<String, Object> pub(Map<String, Object> rec) {
        Map<String, Object> copy = new LinkedHashMap<>(rec);
        copy.remove("Password");
        return copy;
    }

    private static Map<String, Object> ok(Object data) { return envelope(100, "", data); }

    private static Map<String, Object> fail(String desc) { return envelope(FAIL, desc, null); }

    private static Map<String, Object> envelope(int code, String desc, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", (long) code);
        m.put("Desc", desc);
        m.put("Data", data);
        return m;
    }
}
