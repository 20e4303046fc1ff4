/*
 * Runs ReportProvider against a local HTTP server inside a CDI SE container and checks the request
 * it sends and the result it returns. start() binds the server to a free port and points the
 * dgbf.report.provider properties at it before booting the container. The handler keeps the last
 * request URI and Accept header in static fields that each test reads right after its call. Paths
 * containing "absent" get a 404, and every other path gets a 200 with CONTENT.
 */
package ci.gouv.dgbf.extension.report.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ci.gouv.dgbf.extension.core.ConfigurationHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La configuration MicroProfile est lue une seule fois : les proprietes sont
 * definies avant toute lecture. Le schema et le chemin restent ceux par defaut.
 */

class ReportProviderTest {

    /**
     * The zero and negative bytes check that the body comes back as raw bytes and not as decoded
     * text.
     */
    static final byte[] CONTENT = { '%', 'P', 'D', 'F', 0, -1 };

    static HttpServer httpServer;
    static SeContainer container;
    static URI requestUri;
    /**
     * The handler thread writes these fields and overwrites them on every request, so each
     * assertion sees only the request made just before it.
     */
    static String requestAccept;

    @BeforeAll
    static void start() throws Exception {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", exchange -> {
            requestUri = exchange.getRequestURI();
            requestAccept = exchange.getRequestHeaders().getFirst("Accept");
            boolean absent = requestUri.getPath().contains("absent");
            // A length of -1 sends the 404 with no body, while a 200 declares exactly
            // CONTENT.length bytes.
            exchange.sendResponseHeaders(absent ? 404 : 200, absent ? -1 : CONTENT.length);
            exchange.getResponseBody().write(absent ? new byte[0] : CONTENT);
            exchange.close();
        });
        httpServer.start();
        System.setProperty("dgbf.report.provider.host", "127.0.0.1");
        System.setProperty("dgbf.report.provider.port", String.valueOf(httpServer.getAddress().getPort()));
        System.setProperty("dgbf.report.provider.user.name", "lecteur");
        System.setProperty("dgbf.report.provider.user.pass", "secret");
        // Booting after the setProperty calls lets Server.get pick up the ephemeral port chosen
        // above.
        container = SeContainerInitializer.newInstance().initialize();
    }

    @AfterAll
    static void stop() {
        container.close();
        httpServer.stop(0);
    }

    @Test
    void getBytes() {
        ReportProvider reportProvider = container.select(ReportProvider.class).get();
        byte[] bytes = reportProvider.getBytes(ReportDescriptor.newBuilder()
                .identifier("/reports/budget/execution")
                .fileType("pdf")
                .parametersAsJson("{\"annee\":[\"2024\"],\"section\":[\"A&B C\",\"é\"]}")
                .build());
        assertArrayEquals(CONTENT, bytes);
        // The identifier's leading slash does not double up, so the path is the default prefix,
        // then the identifier, a dot and the file type.
        assertEquals("/jasperserver/rest_v2/reports/reports/budget/execution.pdf", requestUri.getPath());
        Map<String, List<String>> query = new HashMap<>();
        // The raw query is split before decoding, so the encoded '&' inside "A&B C" cannot break a
        // pair in two.
        for (String pair : requestUri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), name -> new ArrayList<>())
                    .add(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        assertEquals(Map.of("annee", List.of("2024"), "section", List.of("A&B C", "é"),
                "j_username", List.of("lecteur"), "j_password", List.of("secret")), query);
        assertEquals("application/octet-stream", requestAccept);

        assertArrayEquals(CONTENT, reportProvider.getBytes(ReportDescriptor.newBuilder().identifier("etat budget #2?").fileType("pdf").build()));
        // getPath decodes the escapes, which shows that '#' and '?' travelled as path characters
        // and did not start a fragment or a query.
        assertEquals("/jasperserver/rest_v2/reports/etat budget #2?.pdf", requestUri.getPath());
        URI defaultPort = new Server().scheme("http").host("localhost").path("p").buildURI(ReportDescriptor.newBuilder().identifier("r").fileType("pdf").build());
        // When no port is set, the URI has no port component and getPort returns -1.
        assertEquals("localhost:-1", defaultPort.getHost() + ":" + defaultPort.getPort());
    }

    @Test
    void getBytesFails() throws Exception {
        ReportProvider reportProvider = container.select(ReportProvider.class).get();
        // A 404 answer yields null, not an exception.
        assertNull(reportProvider.getBytes(ReportDescriptor.newBuilder().identifier("absent").fileType("pdf").build()));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Closing the socket releases a port that nothing listens on, so the connection made
            // below is refused.
            closedPort = socket.getLocalPort();
        }
        // Reuses the configured host and credentials and overrides only the port.
        ReportProvider unreachable = new ReportProvider().server(Server.get(new ConfigurationHelper()).port(closedPort));
        assertNull(unreachable.getBytes(ReportDescriptor.newBuilder().identifier("r").fileType("pdf").build()));
    }

    @Test
    void configure() {
        Server server = Server.get(new ConfigurationHelper());
        assertEquals("127.0.0.1", server.host);
        assertEquals(httpServer.getAddress().getPort(), server.port);
        assertEquals("lecteur", server.user.name);
        assertEquals("secret", server.user.pass);
        // No scheme or path property was set, so both fall back to the class constants.
        assertEquals(Server.SCHEME, server.scheme);
        assertEquals(Server.PATH, server.path);
    }
}
