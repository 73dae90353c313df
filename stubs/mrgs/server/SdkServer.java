/* Stand-in for the games SDK's server (a game's server that cannot be had here): a plain HTTP
 * server on loopback. POST /campaigns answers the campaign data that the JSON file given to it
 * holds (read on every request); every other request (login, userInfo) is answered {}. Each
 * request is recorded as "/path body". */
package mrgs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /**
     * @param port 0 for any free port
     */
    public SdkServer(File campaigns, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final byte[] reply = path.equals("/campaigns") ? Files.readAllBytes(campaigns.toPath()) : "{}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    /**
     * The address to put into MRGServiceParams.
     */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
