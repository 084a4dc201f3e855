/*
 * Stand-in for the license server, which cannot be had here. Like every stand-in for a license server, it always
 * refuses: it answers each request with HTTP 403 and prints the query it refused (the id and timestamp that the
 * library sent). It listens on localhost at the port given as its argument:
 *
 *   java stubs/LicenseServer.java 8089
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenseServer {
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      System.out.println("Refused " + exchange.getRequestURI().getQuery());
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    server.start();
    System.out.println("License server stand-in refusing every request on http://localhost:" + port + "/");
  }
}
