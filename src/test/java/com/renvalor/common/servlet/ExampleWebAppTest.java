/*
 * Starts the example web application in Jetty and walks it over HTTP, as a browser does. request
 * builds a connection that carries the saved session cookie and never follows redirects. status
 * reads the response code and saves any new JSESSIONID. body and redirect assert 200 or 302 before
 * returning the text or the Location header. Tests clear session to act as a fresh client.
 */
package com.renvalor.common.servlet;

import static org.junit.Assert.assertEquals;

import com.google.common.io.BaseEncoding;
import com.renvalor.common.UTF8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the example web application of src/test/webapp, on the port that its shiro.ini names, and walks it as a
 * browser does.
 */
public class ExampleWebAppTest {
    private static final String BASE = "http://localhost:18080";
    private static Server server;
    /**
     * Per instance, so each test method starts with no session cookie.
     */
    private String session;

    @BeforeClass
    public static void start() throws Exception {
        // Bound to loopback on the fixed port that BASE and shiro.ini use.
        server = new Server(new InetSocketAddress("127.0.0.1", 18080));
        WebAppContext webapp = new WebAppContext("src/test/webapp", "/");
        // The webapp loads classes from the test classpath first, so it shares the classes the
        // test code uses.
        webapp.setParentLoaderPriority(true);
        // A failure while the webapp starts up fails the test run instead of leaving the context
        // unavailable.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void jerseyResourceAnswersTextAndJsonSuffix() throws IOException {
        HttpURLConnection text = request("/rest/hello");
        assertEquals("guest", body(text));
        // The content type comes back with the charset in lower case.
        assertEquals("text/plain;charset=utf-8", text.getContentType());
        // The .json suffix picks the JSON representation of the same resource.
        HttpURLConnection json = request("/rest/hello.json");
        assertEquals("{\"nickname\":\"guest\"}", body(json));
        assertEquals("application/json", json.getContentType());
    }

    @Test
    public void managersSignInAndOnlyTheListedOneHoldsTheFixedRole() throws IOException {
        assertEquals(401, status(request("/rest/hello/manager")));
        assertEquals("admin@renvalor.com", body(request("/rest/hello/manager", "Authorization", basic("admin"))));
        // Dropped so the next request cannot ride on the session that admin signed in with.
        session = null;
        assertEquals(401, status(request("/rest/hello/manager", "Authorization", basic("ops"))));
    }

    @Test
    public void casLoginReturnsToTheRefererWithTheNickname() throws IOException {
        // /login sends the browser on to CAS, with the service address URL-encoded into the query.
        String casLogin = redirect(request("/login", "Referer", BASE + "/rest/hello"));
        String service = BASE + "/shiro-cas";
        assertEquals(BASE + "/cas/login?service=" + UTF8.encodeUrl(service), casLogin);

        HttpURLConnection signIn = request("/cas/login");
        signIn.setDoOutput(true);
        OutputStream form = signIn.getOutputStream();
        form.write(UTF8.getBytes("service=" + UTF8.encodeUrl(service) + "&username=" + UTF8.encodeUrl("张三")
                + "&nickname=" + UTF8.encodeUrl("小张")));
        form.close();
        // The form post answers with a redirect to the service, carrying a ticket.
        String withTicket = redirect(signIn);
        // Following the ticket URL signs in and leads to /loginSuccess. That in turn returns to
        // the Referer given at /login.
        assertEquals(BASE + "/loginSuccess", redirect(request(withTicket)));
        assertEquals(BASE + "/rest/hello", redirect(request("/loginSuccess")));
        assertEquals("小张", body(request("/rest/hello")));
        assertEquals("小张", body(request("/rest/hello/portal")));

        session = null;
        // The ticket is removed when it is validated. Without a session, replaying it fails and
        // leads back to /login.
        assertEquals(BASE + "/login", redirect(request(withTicket)));
        // Without a session, the redirect can carry a ;jsessionid path parameter, so only the part
        // before ';' is compared.
        assertEquals(BASE + "/login", StringUtils.substringBefore(redirect(request("/rest/hello/portal")), ";"));
    }

    private static String basic(String manager) {
        // Basic credentials for a manager address with an empty password, for example "admin"
        // gives the base64 of the address followed by ':'.
        return "Basic " + BaseEncoding.base64().encode(UTF8.getBytes(manager + "@renvalor.com:"));
    }

    private HttpURLConnection request(String address, String... headers) throws IOException {
        URL url = new URL(address.startsWith("http") ? address : BASE + address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Each 302 has to be seen, so redirects are never followed automatically.
        connection.setInstanceFollowRedirects(false);
        if (session != null) {
            connection.setRequestProperty("Cookie", session);
        }
        // Headers come as name and value pairs. An odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        return connection;
    }

    private int status(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        // No Set-Cookie header gives null, which is treated as no cookies. Only the name=value
        // part of JSESSIONID is kept.
        for (String cookie : cookies == null ? Collections.<String>emptyList() : cookies) {
            if (cookie.startsWith("JSESSIONID=")) {
                session = StringUtils.substringBefore(cookie, ";");
            }
        }
        return status;
    }

    private String body(HttpURLConnection connection) throws IOException {
        assertEquals(200, status(connection));
        return IOUtils.toString(connection.getInputStream(), UTF8.CHARSET);
    }

    private String redirect(HttpURLConnection connection) throws IOException {
        assertEquals(302, status(connection));
        return connection.getHeaderField("Location");
    }
}
