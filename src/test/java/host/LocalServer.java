/*
 * Runs a JDK com.sun.net.httpserver server inside the test JVM, with one context that catches
 * every path. handle records each request, then looks for a reply set for its full uri and then
 * for its path alone. Tests set replies before they start the code under test and read requests
 * afterwards, from threads other than the server's, hence the synchronized collections.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTP (or HTTPS, with the test key for localhost) server on 127.0.0.1 for one test: it records
 * every request and answers each path with the reply a test set (404 otherwise).
 */
public final class LocalServer implements AutoCloseable {
    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            // The exchange's Headers keeps each name with a capital first letter and the rest in
            // lower case, and header() builds the same form.
            this.headers = new HashMap<String, List<String>>(exchange.getRequestHeaders());
            this.body = body;
        }

        public String header(String name) {
            // For example, "content-type" and "CONTENT-TYPE" both look up "Content-type". Only the
            // first value is returned, and null when the header is absent.
            List<String> values = headers.get(Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase());
            return values == null ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread.
     */
    private final Map<String, Reply> replies = Collections.synchronizedMap(new HashMap<String, Reply>());
    /**
     * Iterate only while holding its lock, as requests(path) does.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /**
     * Paths, without query, whose reply is sent in two halves.
     */
    private final Set<String> inParts = ConcurrentHashMap.newKeySet();

    private LocalServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public static LocalServer http() throws IOException {
        // Port 0 lets the system choose a free port; url() reads it back.
        return new LocalServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** An HTTPS server with the key whose certificate sgtruststore.bks holds, or another key. */
    public static LocalServer https(String keyStoreResource) throws Exception {
        return https(keyStoreResource, 0);
    }

    /** As https, on that port (443 plays a host that the code names without a port). */
    public static LocalServer https(String keyStoreResource, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServer.class.getResourceAsStream(keyStoreResource)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given: the server presents its certificate and asks for none from
        // the client.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new LocalServer(server);
    }

    /** The base url, as http://localhost:port or https://localhost:port. */
    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
    }

    /** The reply to that path; a path with its query answers only the request with that query. */
    public LocalServer reply(String path, int status, String contentType, byte[] body) {
        // A second reply for the same path replaces the first and applies to requests made
        // afterwards.
        replies.put(path, new Reply(status, contentType, body));
        return this;
    }

    /** As reply, but the body goes out in two parts with a pause between, as a slow network gives it. */
    public LocalServer replyInParts(String path, int status, String contentType, byte[] body) {
        inParts.add(path);
        return reply(path, status, contentType, body);
    }

    public LocalServer reply(String path, String json) {
        return reply(path, 200, "application/json", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The requests whose path (the uri without its query) is that. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<Request>();
        synchronized (requests) {
            // For example, "/fql?q=x" compares as "/fql".
            for (Request r : requests) if (r.uri.split("\\?")[0].equals(path)) found.add(r);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is read fully before answering, so a POST's form data is recorded.
        exchange.getRequestBody().transferTo(body);
        requests.add(new Request(exchange, body.toByteArray()));
        // Exact uri first: with replies for "/a" and "/a?x=1", a request for "/a?x=1" gets the
        // second and "/a?y=2" gets the first.
        Reply reply = replies.get(exchange.getRequestURI().toString());
        if (reply == null) reply = replies.get(exchange.getRequestURI().getPath());
        if (reply == null) reply = new Reply(404, "text/plain", "not found".getBytes());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // A length of -1 tells HttpExchange that no body follows, which is used for an empty
        // reply; any other body gets a fixed length.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        // For example, an 11-byte body goes out as 5 bytes, a flush, a 300 ms pause and the last
        // 6.
        int part = inParts.contains(exchange.getRequestURI().getPath()) ? reply.body.length / 2 : reply.body.length;
        exchange.getResponseBody().write(reply.body, 0, part);
        if (part < reply.body.length) {
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(reply.body, part, reply.body.length - part);
        }
        // Closing ends the exchange, so the client sees the end of the reply.
        exchange.close();
    }

    @Override
    public void close() {
        // Zero delay: exchanges still in progress are not waited for.
        server.stop(0);
    }
}
