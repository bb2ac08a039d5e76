/*
 * Runs the web app in an embedded Jetty server and sends real HTTP requests to /api/devices. It
 * then checks each reply and the rows or files the request produced. The superclass's @BeforeClass
 * runs first, so the schema exists before startWebApp seeds it. open builds a request, post writes
 * a body and answer reads the reply. answer works for any status, so refusals can be compared as
 * text.
 */
package com.selbeto.crm.web.modules.api.actions;

import com.selbeto.crm.DatabaseTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs the web app from src/main/webapp in Jetty and calls the User API over HTTP
 */
public class UserServiceTest extends DatabaseTest {

  /**
   * This is the reply body expected when a request is refused as a transaction error.
   */
  private static final String FAILED = "[{\"statusCode\":1,\"message\":\"Error: A transaction error occurred\"}]";
  private static Server server;
  private static String base;

  @BeforeClass
  public static void startWebApp() throws Exception {
    // The seed data is one instance, user ann/secret, the enabled client "abc" and the disabled
    // client "off". registersDevice relies on the first instance, user and client each getting id
    // 1.
    db.createStatement().execute(
        "INSERT INTO instance (server_name) VALUES ('localhost');" +
        "INSERT INTO users (instance_id, username, password) VALUES (1, 'ann', 'secret');" +
        "INSERT INTO app_client (application_id, application_code, enabled, instance_id) VALUES " +
        "('Mobile', 'abc', true, 1), ('Old', 'off', false, 1)");
    // Port 0 lets the system pick a free port. The port actually bound is read back into base
    // below.
    server = new Server(0);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    // With parent loader priority, classes are looked up in the test's class path before the web
    // app's own.
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stopWebApp() throws Exception {
    server.stop();
  }

  /**
   * The key is sent in the X-Selbeto-Key header only when non-null. When login is true, Basic
   * credentials for ann:secret are added.
   */
  private static HttpURLConnection open(String method, String path, String key, boolean login) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
    connection.setRequestMethod(method);
    if (key != null) {
      connection.setRequestProperty("X-Selbeto-Key", key);
    }
    if (login) {
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes("UTF-8")));
    }
    return connection;
  }

  private static String post(HttpURLConnection connection, String contentType, String body) throws Exception {
    // Output must be enabled before getOutputStream is called. The request is only completed when
    // answer asks for the response code.
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", contentType);
    connection.getOutputStream().write(body.getBytes("UTF-8"));
    return answer(connection);
  }

  private static String answer(HttpURLConnection connection) throws Exception {
    // For status 400 and above, getInputStream throws, so the error stream is read instead. That
    // stream can be null, and the loop's null check then yields an empty string.
    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toString("UTF-8");
  }

  @Test
  public void registersDevice() throws Exception {
    // This is a logged-in request with key "abc" and platform "iOS". The stored row must link
    // client 1 and user 1, keep the platform from the header and be non-production.
    HttpURLConnection connection = open("POST", "/api/devices?format=json", "abc", true);
    connection.setRequestProperty("X-Selbeto-Platform", "iOS");
    assertEquals("[{\"statusCode\":0}]",
        post(connection, "application/x-www-form-urlencoded", "token=t1&type=apns&production=false"));
    ResultSet rs = db.createStatement().executeQuery("SELECT * FROM device WHERE device_token = 't1'");
    assertTrue(rs.next());
    assertEquals(1, rs.getInt("app_client_id"));
    assertEquals(1, rs.getInt("user_id"));
    assertEquals("iOS", rs.getString("device_platform"));
    assertFalse(rs.getBoolean("is_production"));
  }

  @Test
  public void refusals() throws Exception {
    HttpURLConnection anonymous = open("GET", "/api/devices?format=json", "abc", false);
    // Without an Authorization header, the reply is a 401 with a Basic challenge.
    assertEquals(401, anonymous.getResponseCode());
    assertTrue(anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic"));

    // An unknown key in the header is refused. So is the disabled client's key given as the key
    // parameter, which shows the key can also come from the query.
    assertEquals(FAILED, answer(open("GET", "/api/devices?format=json", "unknown", true)));
    assertEquals(FAILED, answer(open("GET", "/api/devices?format=json&key=off", null, true)));
    // With format=xml, the refusal of the GET method comes back as XML elements.
    assertTrue(answer(open("GET", "/api/devices?format=xml&key=abc", null, true))
        .contains("<statusCode>1</statusCode><message>Error: 'GET' request method unavailable</message>"));
  }

  private static List<Path> savedFiles() throws Exception {
    // Uploads are looked for under the FILELIBRARY system property, then instance 1, then
    // projects. A missing folder means nothing has been saved yet.
    Path folder = Paths.get(System.getProperty("FILELIBRARY"), "1", "projects");
    if (!Files.exists(folder)) {
      return Collections.emptyList();
    }
    // try-with-resources closes the directory walk.
    try (Stream<Path> files = Files.walk(folder)) {
      return files.filter(Files::isRegularFile).collect(Collectors.toList());
    }
  }

  @Test
  public void multipartFieldsAndFile() throws Exception {
    List<Path> before = savedFiles();
    // The multipart body uses boundary "b". It has the text fields token and type and one file
    // part, photo, holding "uploaded note".
    String body = "--b\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\nt2\r\n" +
        "--b\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\ngcm\r\n" +
        "--b\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"note.txt\"\r\n" +
        "Content-Type: text/plain\r\n\r\nuploaded note\r\n--b--\r\n";
    assertEquals("[{\"statusCode\":0}]",
        post(open("POST", "/api/devices?format=json", "abc", true), "multipart/form-data; boundary=b", body));
    assertTrue(db.createStatement().executeQuery("SELECT * FROM device WHERE device_token = 't2'").next());

    List<Path> saved = savedFiles();
    // Removing the files present beforehand leaves only what this request saved.
    saved.removeAll(before);
    assertEquals(1, saved.size());
    // The saved file's name ends with the uploading user's id, 1.
    assertTrue("the name is marked with the user id", saved.get(0).toString().endsWith(".1"));
    assertEquals("uploaded note", new String(Files.readAllBytes(saved.get(0)), "UTF-8"));
  }
}
