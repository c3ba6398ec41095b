/*
 * Checks how ACRA sends a crash report. A loopback HTTP server on a free port records each
 * request's method, Authorization header and body, and the form URI is pointed at it. A silent
 * exception must then produce exactly one PUT that carries Basic credentials and a JSON report
 * whose STACK_TRACE holds the message.
 */
package com.appnext.appwidget;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
  @Test
  public void reportIsPutAsJsonWithTheAnnotationsBasicAuth()
    throws Exception
  {
    LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      requests.add(new String[] {exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authorization"), body.toString("UTF-8")});
      // A length of -1 answers 201 with no response body.
      exchange.sendResponseHeaders(201, -1);
      exchange.close();
    });
    server.start();
    // The configured URI uses https before the test replaces it with the local one.
    assertTrue(ACRA.getConfig().formUri().startsWith("https://"));
    ACRA.getConfig().setFormUri("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    ACRA.getErrorReporter().handleSilentException(new IllegalStateException("widget crash"));
    String[] request = requests.poll(20, TimeUnit.SECONDS);
    // A second request within one more second would mean the report was sent twice.
    assertNull(requests.poll(1, TimeUnit.SECONDS));
    server.stop(0);
    assertNotNull(request);
    assertEquals("PUT", request[0]);
    assertEquals("Basic " + Base64.getEncoder().encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes()), request[1]);
    assertTrue(new JSONObject(request[2]).getString("STACK_TRACE").contains("widget crash"));
  }
}
