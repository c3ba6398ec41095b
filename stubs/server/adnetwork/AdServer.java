package adnetwork;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the ad network's server, on a loopback port: the offer-wall request gets the folder's
 * ads.json with this server's address in place of ${server}, and any other path the folder's file of
 * that name. Each request is printed.
 */
public class AdServer
{
  public static HttpServer start(final File folder)
    throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final String address = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", exchange -> {
      System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
      String path = exchange.getRequestURI().getPath();
      File file = new File(folder, path.equals("/offerWallApi.aspx") ? "ads.json" : path.substring(1));
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      if (file.getName().endsWith(".json")) {
        body = new String(body, StandardCharsets.UTF_8).replace("${server}", address).getBytes(StandardCharsets.UTF_8);
      }
      exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(body);
      }
    });
    server.start();
    return server;
  }
}
