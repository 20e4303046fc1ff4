/*
 * Fetches a report's binary content from a report server over HTTP. After container construction,
 * listenPostConstruct turns configuration values into a Server. getBytes asks that Server for the
 * descriptor's URI, sends a GET through getResponse and returns the body bytes, or null on any
 * failure. Each failure is logged with the address stripped of its query. The HTTP client is
 * created on the first request and then reused. The server setter can replace the configured
 * Server, so getBytes needs server set by one of these two routes.
 */
package ci.gouv.dgbf.extension.report.provider;

import ci.gouv.dgbf.extension.core.ConfigurationHelper;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Cette classe expose des fonctionnalites permettant ou facilitant l'obtention
 * des donnees binaires a partir d'un etat.
 */

@ApplicationScoped
public class ReportProvider implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(ReportProvider.class.getName());

    @Inject
    ConfigurationHelper configurationHelper;

    HttpClient httpClient;
    Server server;

    @PostConstruct
    void listenPostConstruct() {
        // configurationHelper() falls back to a new helper when injection left the field null, as
        // when the class is created outside the container.
        server = Server.get(configurationHelper());
        LOGGER.config(String.format("Serveur d'état : %s", server));
    }

    public byte[] getBytes(ReportDescriptor reportDescriptor) {
        // This call sits outside the try, so a null server or a failing buildURI throws instead of
        // returning null.
        URI reportUri = server.buildURI(reportDescriptor);
        HttpResponse<byte[]> httpResponse = null;
        try {
            httpResponse = getResponse(reportUri);
            if (httpResponse == null) {
                LOGGER.severe(String.format("La réponse est nulle. %s", withoutQuery(reportUri)));
                return null;
            }
            // Any status of 300 or more counts as failure: a 404 or a 302 both give null.
            if (httpResponse.statusCode() >= 300) {
                LOGGER.severe(String.format("Le code de retour (%s) n'est pas un code de succès. %s", httpResponse.statusCode(), withoutQuery(reportUri)));
                return null;
            }
        } catch (Exception exception) {
            // IOException, InterruptedException and runtime errors from sending all end here and
            // give null.
            LOGGER.severe(String.format("Une erreur est survenue lors de l'obtention du binaire de l'état à l'adresse %s. %s", withoutQuery(reportUri), exception));
            return null;
        }
        // Here the response is non-null with a status below 300.
        byte[] bytes = httpResponse.body();
        if (bytes == null) {
            LOGGER.warning(String.format("Le résultat est nul : %s", reportDescriptor));
            return null;
        }
        LOGGER.fine(String.format("Bytes obtenus : nombre = %s", bytes.length));
        return bytes;
    }

    HttpResponse<byte[]> getResponse(URI reportUri) throws IOException, InterruptedException {
        // The first call creates the client and stores it in the field; later calls reuse it.
        if (httpClient == null) {
            httpClient = HttpClient.newHttpClient();
            LOGGER.info("Client http créé.");
        }
        HttpRequest httpRequest = HttpRequest.newBuilder(reportUri)
                .header("Accept", "application/octet-stream")
                .GET()
                .build();
        // The request blocks until the whole body has been read into a byte array.
        return httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Adresse sans la chaine de requete, qui contient les identifiants du serveur.
     */
    static String withoutQuery(URI uri) {
        // Keeps the scheme, the authority (host and port) and the path. The query, which carries
        // j_username and j_password, stays out of log messages.
        return String.format("%s://%s%s", uri.getScheme(), uri.getAuthority(), uri.getPath());
    }

    ConfigurationHelper configurationHelper() {
        if (configurationHelper == null)
            configurationHelper = new ConfigurationHelper();
        return configurationHelper;
    }

    /**
     * Lets a caller supply a Server directly instead of the one read from configuration.
     */
    public ReportProvider server(Server server) {
        this.server = server;
        return this;
    }

}
