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
import java.util.Arrays;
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
        /** A list option's Name:value,... items, each split at its first colon. */
        List<String[]> pairs(String name) {
            List<String[]> found = new ArrayList<>();
            for (String pair : option(name, "").split(","))
                if (pair.contains(":")) found.add(new String[] {pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1)});
            return found;
        }
    }

    private final Path dir;
    private final Map<String, List<Route>> routes = new HashMap<>();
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
            routes.computeIfAbsent(cols[0].trim().toLowerCase(), k -> new ArrayList<>()).add(r);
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
        Route r = null;
        for (Route c : routes.getOrDefault(path.toLowerCase(), new ArrayList<>())) // when=RequestField:value,...: the path's first route whose values the request holds
            if (r == null && c.pairs("when").stream().allMatch(p -> text(req.get(p[0])).equals(p[1]))) r = c;
        if (r == null) return null;
        List<Map<String, Object>> recs = data.computeIfAbsent(r.collection, k -> new ArrayList<>());
        String[] key = r.option("key", "Id").split(":");
        String keyField = key[0], keyParam = key.length > 1 ? key[1] : key[0];
        String owner = r.options.get("owner");
        for (String[] pair : r.pairs("header")) req.put(pair[0], headers.getOrDefault(pair[1], "")); // header=Field:header-name,...
        String[] tab = r.option("tabs", "::").split(":", 3); // tabs=RequestField:Field:tab=from-to/value,... (list)
        String tabValues = tab[0].isEmpty() ? null : tabRange(tab[2], text(req.remove(tab[0])));
        for (String[] pair : r.pairs("where")) req.put(pair[0], pair[1]); // where=Field:value,... adds fixed fields to the request (a filter)
        if (owner != null && current == null) return fail("请先登录");
        Map<String, Object> rec;
        switch (r.op) {
            case "list": {
                for (String[] pair : r.pairs("all")) // all=Field:value: that request value filters nothing
                    if (text(req.get(pair[0])).equals(pair[1])) req.remove(pair[0]);
                List<Object> hits = new ArrayList<>();
                String[] kids = r.option("children", ":").split(":"); // children=Field:ParentField
                for (Map<String, Object> x : recs) if (matches(x, req) && owns(x, owner) && since(x, req, r) && prefix(x, req, r) && contains(x, req, r) && sameMonth(x, req, r)
                        && inTab(x.get(tab[1]), tabValues)) {
                    Map<String, Object> hit = pub(x);
                    if (kids.length > 1) hit.put(kids[0], matching(recs, kids[1], x.get(keyField), null));
                    hits.add(hit);
                }
                String[] sort = r.option("sort", "::").split(":", 2); // sort=RequestField:value=Field or -Field,...
                String by = tabRange(sort[1], text(req.get(sort[0])));
                if (by != null) hits.sort((a, b) -> (by.startsWith("-") ? -1 : 1) * compare(((Map<?, ?>) a).get(by.replace("-", "")),
                        ((Map<?, ?>) b).get(by.replace("-", ""))));
                if ("array".equals(r.options.get("data"))) return ok(hits);
                int size = number(req.get("PageSize"), 0);
                if (size <= 0) size = Math.max(hits.size(), 1);
                int from = Math.min(number(req.get("PageIndex"), 0) * size, hits.size());
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("PageData", new ArrayList<>(hits.subList(from, Math.min(from + size, hits.size()))));
                page.put("Total", (long) hits.size());
                if (r.options.containsKey("extra")) page.put("ExtraData", sums(hits, r.options.get("extra")));
                return ok(page);
            }
            case "detail": {
                String wanted = text(req.get(keyParam)); // with owner=, a key of 0 names the account's own record
                rec = find(recs, keyField, owner != null && wanted.equals("0") ? "" : wanted, owner);
                if ("first".equals(r.options.get("pick"))) { // pick=first: the first record the request's fields match
                    rec = null;
                    for (Map<String, Object> x : recs) if (rec == null && matches(x, req) && owns(x, owner)) rec = x;
                }
                if (rec == null && "empty".equals(r.options.get("none"))) return ok(new LinkedHashMap<>());
                if (rec == null && "null".equals(r.options.get("none"))) return ok(null);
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
                for (String[] pair : r.pairs("embed")) found.put(pair[0], records(pair[1])); // embed=Field:collection,... adds that collection's records
                return ok(found);
            }
            case "group": { // by=Field sum=Field: per value of by, the Count of the matched records and their sum
                String by = r.option("by", "Id"), sum = r.option("sum", "");
                Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
                for (Map<String, Object> x : recs) {
                    if (!matches(x, req) || !owns(x, owner)) continue;
                    Map<String, Object> g = groups.computeIfAbsent(text(x.get(by)), k -> new LinkedHashMap<>());
                    g.put(by, x.get(by));
                    g.put("Count", number(g.get("Count"), 0) + 1L);
                    if (!sum.isEmpty())
                        g.put(sum, decimal(g.get(sum)) + decimal(x.get(sum)));
                }
                return ok(new ArrayList<>(groups.values()));
            }
            case "count": { // {"TotalCount": n}: the records the request's fields match
                long n = 0;
                for (Map<String, Object> x : recs) if (matches(x, req) && owns(x, owner)) n++;
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("TotalCount", n);
                return ok(count);
            }
            case "save": {
                String sms = r.options.get("sms"); // sms=PhoneField: the request's Code must be that phone's code
                String phone = sms == null ? "" : text(req.containsKey(sms) || current == null ? req.get(sms) : current.get(sms));
                if (sms != null && !checkCode(phone, req.remove("Code"))) return fail("验证码错误");
                if (sms != null) codes.remove(phone);
                boolean own = keyField.equals(owner); // a record keyed by its owner: the account's own
                String id = own ? text(current.get("Id")) : text(req.get(keyParam));
                if (id.isEmpty() || id.equals("0") || own && find(recs, keyField, id, owner) == null) {
                    rec = new LinkedHashMap<>();
                    if (r.options.containsKey("from")) { // from=collection:Field copies the record the request names
                        Map<String, Object> source = related(r.options.get("from"), req);
                        if (source == null) return fail("记录不存在");
                        rec.putAll(source);
                    }
                    rec.put(keyField, own ? current.get("Id") : nextId(recs, keyField));
                    if (owner != null) rec.put(owner, current.get("Id"));
                    recs.add(rec);
                } else if ((rec = find(recs, keyField, id, owner)) == null) return fail("记录不存在");
                req.remove(keyParam);
                link(req, r);
                merge(rec, req, r);
                for (String[] pair : r.pairs("account")) current.put(pair[0], literal(pair[1])); // account=Field:value,... also set on the current account
                for (String[] pair : r.pairs("region")) // region=NameField:CodeField,... names from the regions
                    for (Map<String, Object> x : records("regions"))
                        if (text(x.get("RegionId")).equals(text(rec.get(pair[1])))) rec.put(pair[0], x.get("Name"));
                return ok(pub(rec));
            }
            case "order": { // a new record from the request, its items priced from the item collections
                rec = new LinkedHashMap<>();
                req.put(keyField, nextId(recs, keyField));
                if (owner != null) req.put(owner, current.get("Id"));
                String[] items = r.option("items", ":::").split(":"); // items=RequestField:ItemKey:collection/...:RecordField
                List<Map<String, Object>> lines = new ArrayList<>();
                Object asked = req.remove(items[0]);
                String mark = r.option("mark", ""); // mark=Field:value changes each item's record
                for (Object item : asked instanceof List ? (List<?>) asked : new ArrayList<>()) {
                    Map<String, Object> line = null; // an item is a record's fields or only its key
                    Object named = item instanceof Map ? ((Map<?, ?>) item).get(items[1]) : item;
                    for (String c : items[2].split("/"))
                        if (line == null) line = find(records(c), items[1], text(named), null);
                    if (line == null) return fail("商品不存在");
                    if (mark.contains(":")) line.put(mark.substring(0, mark.indexOf(':')), literal(mark.substring(mark.indexOf(':') + 1)));
                    line = pub(line);
                    if (item instanceof Map) line.putAll((Map<String, Object>) item);
                    lines.add(line);
                }
                if (lines.isEmpty()) return fail("请选择商品");
                req.put(items[3], lines);
                for (String[] pair : r.pairs("sum")) { // sum=Field:ItemField[+ItemField]: the sum of ItemField x TransQty
                    double total = 0;
                    for (Map<String, Object> line : lines)
                        for (String each : pair[1].split("\\+"))
                            total += number(line.get("TransQty"), 0) * (each.equals("TransQty") ? 1 : decimal(line.get(each)));
                    req.put(pair[0], Math.round(total * 100) / 100.0);
                }
                link(req, r);
                merge(rec, req, r);
                recs.add(rec);
                return ok(pub(rec));
            }
            case "pay": { // pays the request's orders from the current account's wallet, or hands them to a payment service
                List<Map<String, Object>> orders = new ArrayList<>();
                String[] or = r.option("or", ":").split(":"); // or=collection:OwnerField: where else an order may be, owned through OwnerField
                for (Object code : list(req.get(keyParam))) {
                    if ((rec = find(recs, keyField, text(code), owner)) == null && or.length > 1) rec = find(records(or[0]), keyField, text(code), or[1]);
                    if (rec == null) return fail("订单不存在");
                    orders.add(rec);
                }
                Object service = req.get(r.option("third", "")); // third=RequestField: 1 UnionPay, 2 Alipay, 4 WeChat
                if (Arrays.asList("1", "2", "4").contains(text(service))) return ok(paymentStart(orders.get(0).get(keyField)));
                if (r.options.containsKey("later") && Arrays.asList(r.options.get("later").split(",")).contains(text(service))) { // later=value,...: checked by hand later
                    req.remove(keyParam);
                    for (Map<String, Object> order : orders) order.putAll(req);
                    return ok(null);
                }
                String[] pwd = r.option("paypwd", "PayPassword:PayPwd").split(":"); // paypwd=RequestField:AccountField, or none
                if (pwd.length > 1 && !text(req.get(pwd[0])).equals(text(current.get(pwd[1])))) return fail("支付密码错误");
                List<String[]> spend = r.pairs("spend"); // spend=WalletField:RequestField,...
                for (String[] pair : spend) // a RequestField the request lacks: the orders' sum of that field
                    if (!req.containsKey(pair[1])) {
                        double due = 0;
                        for (Map<String, Object> order : orders) due += decimal(order.get(pair[1]));
                        req.put(pair[1], due);
                    }
                Map<String, Object> wallet = find(records(r.option("wallet", "users")), "Id", text(current.get("Id")), null);
                for (String[] pair : spend)
                    if (decimal(wallet.get(pair[0])) < decimal(req.get(pair[1]))) return fail("余额不足");
                for (String[] pair : spend)
                    wallet.put(pair[0], Math.round((decimal(wallet.get(pair[0])) - decimal(req.get(pair[1]))) * 100) / 100.0);
                for (Map<String, Object> order : orders) assign(order, req, r.options.get("set"));
                Map<String, Object> paid = new LinkedHashMap<>();
                paid.put("PayFlag", 1L);
                paid.put("PayId", orders.get(0).get(keyField));
                return ok(paid);
            }
            case "change": {
                rec = find(recs, keyField, text(req.get(keyParam)), owner);
                if (rec == null) return fail("记录不存在");
                String field = r.option("field", "Status");
                Object value = r.options.containsKey("value") ? literal(r.options.get("value")) : req.get(field);
                rec.put(field, coerce(rec.get(field), value));
                if (r.options.containsKey("others")) // others=V: the owner's other records get V in that field
                    for (Map<String, Object> x : recs) if (x != rec && owns(x, owner)) x.put(field, literal(r.options.get("others")));
                return ok(pub(rec));
            }
            case "delete": { // the key may be a list: every record it names goes
                List<Map<String, Object>> gone = new ArrayList<>();
                for (Object id : list(req.get(keyParam))) {
                    if ((rec = find(recs, keyField, text(id), owner)) == null) return fail("记录不存在");
                    gone.add(rec);
                }
                if (gone.isEmpty()) return fail("记录不存在");
                recs.removeAll(gone);
                return ok(null);
            }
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
                String[] profile = r.option("profile", "").split(":", 2); // profile=collection:Field:value,...: also a record of that collection under the account's Id
                if (profile.length > 1) {
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("Id", rec.get("Id"));
                    assign(user, req, profile[1]);
                    data.computeIfAbsent(profile[0], k -> new ArrayList<>()).add(user);
                }
                codes.remove(phone);
                return ok(pub(rec));
            }
            case "setpwd": {
                String phone = text(req.get("Phone"));
                if (phone.isEmpty() && current != null) phone = text(current.get(keyField));
                rec = find(recs, keyField, phone, null);
                if (rec == null) return fail("账号不存在");
                String field = r.option("field", "Password"), old = r.options.get("old");
                if (old != null && !text(rec.get(field)).equals(text(req.get(old)))) return fail("原密码错误");
                if (old == null && !checkCode(phone, req.get("Code"))) return fail("验证码错误");
                String pwd = text(req.get(r.option("pwd", "Password")));
                if (pwd.isEmpty()) return fail("请输入密码");
                rec.put(field, pwd);
                assign(rec, req, r.options.get("set"));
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

    /** A request value as a list: a JSON array as it is, one value as a list of one. */
    private static List<?> list(Object v) {
        return v instanceof List ? (List<?>) v : v == null ? new ArrayList<>() : java.util.Collections.singletonList(v);
    }

    /** The first record of the collection whose Field holds the request's value of Field ("collection:Field"). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> related(String spec, Map<String, Object> req) {
        String[] p = spec.split(":");
        List<Object> found = matching(records(p[0]), p[1], req.get(p[1]), null);
        return found.isEmpty() ? null : (Map<String, Object>) found.get(0);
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

    /** month=Field:RequestField keeps the records whose Field is in the month (yyyy-MM) of the request's date. */
    private static boolean sameMonth(Map<String, Object> rec, Map<String, Object> req, Route r) {
        String[] month = r.option("month", ":").split(":");
        String date = month.length > 1 ? text(req.get(month[1])) : "";
        return date.length() < 7 || text(rec.get(month[0])).startsWith(date.substring(0, 7));
    }

    /**
     * extra=Name:Field[:Cond],...: each Name is the sum of Field over the records found; Cond F=V
     * counts only the records whose F starts with V ($today: today's yyyy-MM-dd), F>V only those
     * whose F is above V.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> sums(List<Object> hits, String spec) {
        Map<String, Object> sums = new LinkedHashMap<>();
        for (String item : spec.split(",")) {
            String[] part = item.split(":", 3);
            double sum = 0;
            for (Object hit : hits) {
                Map<String, Object> x = (Map<String, Object>) hit;
                if (part.length == 3 && !holds(x, part[2])) continue;
                if (x.get(part[1]) instanceof Number) sum += ((Number) x.get(part[1])).doubleValue();
            }
            sums.put(part[0], sum);
        }
        return sums;
    }

    private static boolean holds(Map<String, Object> rec, String cond) {
        int op = Math.max(cond.indexOf('='), cond.indexOf('>'));
        String field = cond.substring(0, op), value = cond.substring(op + 1);
        if (cond.charAt(op) == '>')
            return rec.get(field) instanceof Number && ((Number) rec.get(field)).doubleValue() > Double.parseDouble(value);
        return text(rec.get(field)).startsWith(value.replace("$today", java.time.LocalDate.now().toString()));
    }

    /** contains=Field:RequestField,... keeps the records whose Field holds the request's value as a part. */
    private static boolean contains(Map<String, Object> rec, Map<String, Object> req, Route r) {
        for (String[] pair : r.pairs("contains"))
            if (!text(rec.get(pair[0])).contains(text(req.get(pair[1])))) return false;
        return true;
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

    /** prefix=Field:RequestField keeps the records whose Field starts with the request's value. */
    private static boolean prefix(Map<String, Object> rec, Map<String, Object> req, Route r) {
        String[] prefix = r.option("prefix", ":").split(":");
        return prefix.length < 2 || text(rec.get(prefix[0])).startsWith(text(req.get(prefix[1])));
    }

    /** link=Field:collection:KeyField[:RequestField[:ValueField]],...: the request gets as Field the record (or its ValueField) of that collection whose KeyField is the request's KeyField (or RequestField). */
    private void link(Map<String, Object> req, Route r) {
        for (String pair : r.option("link", "").split(",")) {
            String[] link = pair.split(":");
            if (link.length < 3) continue;
            String value = text(req.get(link.length > 3 ? link[3] : link[2]));
            Map<String, Object> linked = value.isEmpty() ? null : find(records(link[1]), link[2], value, null);
            if (linked != null) req.put(link[0], link.length > 4 ? linked.get(link[4]) : pub(linked));
        }
    }

    /**
     * Copies the request's fields into the record (or into its nested object into=Field), then the
     * route's set=Field:value,... options.
     */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> rec, Map<String, Object> req, Route r) {
        Map<String, Object> to = rec;
        if (r.options.containsKey("into")) {
            if (!(rec.get(r.options.get("into")) instanceof Map)) rec.put(r.options.get("into"), new LinkedHashMap<String, Object>());
            to = (Map<String, Object>) rec.get(r.options.get("into"));
        }
        for (Map.Entry<String, Object> e : req.entrySet())
            if (!(e.getValue() instanceof FilePart)) to.put(e.getKey(), coerce(to.get(e.getKey()), e.getValue()));
        assign(rec, req, r.options.get("set"));
    }

    /**
     * A route's set=Field:value,... (or profile=) options: $RequestField, text$RequestField, $now or a literal;
     * a Field Object.Field is a field of the record's nested object.
     */
    @SuppressWarnings("unchecked")
    private static void assign(Map<String, Object> record, Map<String, Object> req, String set) {
        if (set == null) return;
        for (String pair : set.split(",")) {
            int colon = pair.indexOf(':'), dollar = pair.indexOf('$'), dot = pair.substring(0, colon).indexOf('.');
            String field = pair.substring(dot + 1, colon), value = pair.substring(colon + 1);
            Map<String, Object> rec = dot < 0 ? record : (Map<String, Object>) record.computeIfAbsent(pair.substring(0, dot), k -> new LinkedHashMap<String, Object>());
            if (value.equals("$now")) rec.put(field, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            else if (value.startsWith("$")) rec.put(field, req.get(value.substring(1)));
            else if (dollar > 0) rec.put(field, value.substring(0, dollar - colon - 1) + text(req.get(pair.substring(dollar + 1))));
            else {
                for (Map.Entry<String, Object> f : rec.entrySet()) value = value.replace("{" + f.getKey() + "}", text(f.getValue())); // {Field}: the record's value
                rec.put(field, literal(value));
            }
        }
    }

    /** What a payment service needs to take over the orders' payment: they stay unpaid here. */
    private Map<String, Object> paymentStart(Object order) {
        Map<String, Object> start = new LinkedHashMap<>(), wechat = new LinkedHashMap<>();
        String payId = text(order), nonce = Long.toHexString(random.nextLong());
        start.put("PayFlag", 0L);
        start.put("PayId", order);
        start.put("PayHtml", "<form action=\"https://pay.shop.example/unionpay\" method=\"post\"><input type=\"hidden\" name=\"order\" value=\""
                + payId + "\"/><input type=\"submit\" value=\"银联支付\"/></form>");
        start.put("Token", "out_trade_no=" + payId + "&nonce=" + nonce);
        wechat.put("AppId", "wx-stand-in");
        wechat.put("PartnerId", "stand-in");
        wechat.put("PrePayId", "prepay-" + payId);
        wechat.put("NonceStr", nonce);
        wechat.put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.put("Package", "Sign=WXPay");
        wechat.put("Sign", nonce);
        start.put("WeixinPayload", wechat);
        return start;
    }

    /** tabs= and sort=: what the request's value names ("201-205/301", "-Field"), or null when it names nothing. */
    private static String tabRange(String tabs, String tab) {
        for (String t : tabs.split(","))
            if (t.startsWith(tab + "=")) return t.substring(tab.length() + 1);
        return null;
    }

    private static int compare(Object a, Object b) {
        try { return Double.compare(Double.parseDouble(text(a)), Double.parseDouble(text(b))); }
        catch (NumberFormatException e) { return text(a).compareTo(text(b)); }
    }

    private static boolean inTab(Object value, String tabValues) {
        if (tabValues == null) return true;
        for (String range : tabValues.split("/")) {
            String[] ends = range.split("-");
            long v = number(value, -1);
            if (v >= Long.parseLong(ends[0]) && v <= Long.parseLong(ends[ends.length - 1])) return true;
        }
        return false;
    }

    /** Sets the given fields of the record whose key field (the first given) holds the first value (tests' admin). */
    public synchronized boolean set(String collection, Map<String, Object> fields) {
        Map.Entry<String, Object> key = fields.entrySet().iterator().next();
        Map<String, Object> rec = find(records(collection), key.getKey(), text(key.getValue()), null);
        if (rec == null) return false;
        for (Map.Entry<String, Object> e : fields.entrySet()) // a list field takes a JSON list: Pictures=[]
            rec.put(e.getKey(), rec.get(e.getKey()) instanceof List ? literal(text(e.getValue())) : coerce(rec.get(e.getKey()), e.getValue()));
        return true;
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

    private static double decimal(Object v) {
        try { return Double.parseDouble(text(v)); } catch (NumberFormatException e) { return 0; }
    }

    private static int number(Object v, int otherwise) {
        try { return Integer.parseInt(text(v)); } catch (NumberFormatException e) { return otherwise; }
    }

    private static String text(Object v) { return v == null ? "" : Json.text(v); }

    private static Map<String, Object> pub(Map<String, Object> rec) {
        Map<String, Object> copy = new LinkedHashMap<>(rec);
        copy.remove("Password");
        copy.remove("PayPwd");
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
