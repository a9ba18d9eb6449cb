// The backend stand-in: it stands in for the app's HTTP API server on every API host. The app
// reaches it as its HTTP(S) proxy: plain requests with an absolute URI (files only: the API answers
// only through TLS), CONNECT tunnels answered with TLS from the given keystore, and direct requests
// for the admin endpoints under /_stub/.
// Usage: java -cp <classes> server.StubServer <port> <keystore.p12> <folder of routes*.tsv and seed*.json>
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
    private static Store store;
    private static SSLContext tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { keys.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        store = new Store(Paths.get(args[2]));
        store.reset();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("stub server listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            if (parts[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = parts[1].split(":")[0];
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    InputStream tin = ssl.getInputStream();
                    line = readLine(tin);
                    if (line == null) return;
                    exchange(line.split(" "), readHeaders(tin), tin, ssl.getOutputStream(), host);
                }
            } else {
                exchange(parts, headers, in, s.getOutputStream(), null);
            }
        } catch (Exception e) {
            System.out.println("stub server: " + e);
        }
    }

    /** Reads one request's body, answers it and logs one line. */
    private static void exchange(String[] line, Map<String, String> headers, InputStream in, OutputStream out,
                                 String tunnelHost) throws IOException {
        String method = line[0], target = line[1];
        String host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            String rest = target.substring(scheme + 3);
            int slash = rest.indexOf('/');
            host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, Object> fields = new LinkedHashMap<>();
        if (q >= 0) form(target.substring(q + 1), fields);

        if ("100-continue".equalsIgnoreCase(headers.get("expect")))
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] body = readBody(in, headers);
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding")))
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        String type = headers.getOrDefault("content-type", "");
        if (type.contains("multipart/form-data")) multipart(body, type, fields);
        else if (type.contains("json") && body.length > 0) {
            Object json = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (json instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) fields.put((String) e.getKey(), e.getValue());
            else fields.put("Body", json); // a JSON array body is the request's field Body
        } else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), fields);

        int status = 200;
        String contentType = "application/json; charset=utf-8", result;
        byte[] answer;
        if (path.startsWith("/_stub/")) {
            contentType = "text/plain; charset=utf-8";
            String text;
            if (path.equals("/_stub/sms")) {
                text = store.code(String.valueOf(fields.get("Phone")));
                if (text == null) { status = 404; text = "no code"; }
            } else if (path.startsWith("/_stub/records/")) {
                contentType = "application/json; charset=utf-8";
                text = Json.write(store.records(path.substring("/_stub/records/".length())));
            } else if (path.startsWith("/_stub/set/") && method.equals("POST") && !fields.isEmpty()) {
                text = "set";
                if (!store.set(path.substring("/_stub/set/".length()), fields)) { status = 404; text = "no record"; }
            } else if (path.equals("/_stub/reset") && method.equals("POST")) {
                store.reset();
                text = "reset";
            } else { status = 404; text = "not found"; }
            answer = text.getBytes(StandardCharsets.UTF_8);
            result = String.valueOf(status);
        } else if (path.startsWith("/stub-files/")) {
            answer = store.file(path.substring("/stub-files/".length()));
            if (answer == null) { status = 404; answer = new byte[0]; }
            contentType = path.endsWith(".png") ? "image/png" : path.contains(".jp") ? "image/jpeg" : "application/octet-stream";
            result = String.valueOf(status);
        } else {
            Map<String, Object> envelope = path.startsWith("/api/") && tunnelHost != null ? store.handle(path.substring(5), fields, headers) : null;
            if (envelope == null) {
                status = 404;
                contentType = "text/plain; charset=utf-8";
                answer = "not found".getBytes(StandardCharsets.UTF_8);
                result = "404";
            } else {
                answer = Json.write(envelope).getBytes(StandardCharsets.UTF_8);
                result = "Code " + envelope.get("Code") + " " + envelope.get("Desc");
            }
        }
        System.out.println(method + " " + host + path + " -> " + result);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in).split(";")[0].trim();
                int n = Integer.parseInt(size, 16);
                if (n == 0) break;
                b.write(in.readNBytes(n));
                readLine(in);
            }
            readHeaders(in);
            return b.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static void form(String text, Map<String, Object> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Map<String, Object> fields) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (name.find()) {
                if (file.find()) fields.put(name.group(1), new Store.FilePart(file.group(1), content));
                else fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
