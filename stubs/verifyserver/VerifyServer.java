// Stand-in for the game's account verify server (not to be had here). It answers /yijie/accountverify
// with {"code":"1"} when uin and sess are given, else {"code":"0"}, on 127.0.0.1.
package verifyserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class VerifyServer {

    /** Starts it on the port given (0: a free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/yijie/accountverify", exchange -> {
            String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
            boolean given = query.matches(".*&uin=[^&]+&.*") && query.matches(".*&sess=[^&]+&.*");
            byte[] body = ("{\"code\":\"" + (given ? "1" : "0") + "\"}").getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
