// Stand-in for the app's own servers (the news and popup pages of www.studio.example and the
// /mapp/ API of the serverUrl host), which can't be had here. It serves the files kept beside
// it by the last part of the path asked for: myojiGoodLuck.html (the news), myojiGoodLuckAndroid.html
// (the popup) and popup.png; edit them to change what the app shows. It answers
// /mapp/buttonLinkAccessUpdate.htm and /mapp/userPushRegist.htm with "success" and prints each
// call's parameters. It listens for http and, with the self-signed key stub.p12 beside it
// (password stubpass, for app-site.example and www.studio.example), for https, on the same handler.
// stubs/hosts points the app's host names at this machine.
// Start it from the project's root: java stubs/server/StubServer.java [port, default 80] [https port, default 443]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Each /mapp/ call as "path?decoded parameters", in the order they came. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final HttpsServer httpsServer;

    public StubServer(int port, int httpsPort, final File contentDir) throws IOException {
        HttpHandler handler = exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/mapp/")) {
                String query = exchange.getRequestURI().getRawQuery();
                String call = path + "?" + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8));
                calls.add(call);
                System.out.println(exchange.getRequestMethod() + " " + call);
                reply(exchange, 200, "text/plain; charset=UTF-8", "success".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(contentDir, path.substring(path.lastIndexOf('/') + 1));
            if (!file.isFile()) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = file.getName().endsWith(".png") ? "image/png" : "text/html; charset=UTF-8";
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        };
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", handler);
        httpsServer = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(contentDir, "stub.p12"))));
        httpsServer.createContext("/", handler);
        server.start();
        httpsServer.start();
    }

    private static SSLContext sslContext(File keyFile) throws IOException {
        char[] password = "stubpass".toCharArray();
        try (FileInputStream in = new FileInputStream(keyFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        new StubServer(port, httpsPort, new File("stubs/server"));
        System.out.println("Stand-in server on port " + port + " (https " + httpsPort + "), content from stubs/server");
    }
}
