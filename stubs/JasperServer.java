/*
 * Remplacant simple du service REST v2 des rapports de JasperReports Server,
 * programme hote qui n'est pas reconstruit ici. Il ne genere aucun rapport :
 * il repond par un texte calcule a partir de la requete.
 *
 * Demarrage : java stubs/JasperServer.java [port]   (8080 par defaut, sur 127.0.0.1)
 *
 * GET /jasperserver/rest_v2/reports/<chemin du rapport>.<format>?<parametres>&j_username=..&j_password=..
 *   401 sauf pour le compte jasperadmin/jasperadmin ;
 *   404 si le chemin n'a pas de .<format> ;
 *   200 sinon : le chemin du rapport, le format, puis chaque parametre nom=valeur, decode.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class JasperServer {

    static final String PREFIX = "/jasperserver/rest_v2/reports/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext(PREFIX, JasperServer::handle);
        httpServer.start();
        System.out.println(String.format("Serveur d'état de remplacement : http://127.0.0.1:%s%s", port, PREFIX));
    }

    static void handle(HttpExchange exchange) throws IOException {
        String reportPath = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String rawQuery = exchange.getRequestURI().getRawQuery();
        StringBuilder parameters = new StringBuilder();
        String userName = null;
        String userPass = null;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String name = URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8);
            String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
            if ("j_username".equals(name))
                userName = value;
            else if ("j_password".equals(name))
                userPass = value;
            else
                parameters.append(name).append('=').append(value).append('\n');
        }
        int dot = reportPath.lastIndexOf('.');
        if (!"jasperadmin".equals(userName) || !"jasperadmin".equals(userPass))
            answer(exchange, 401, "Identifiants refusés\n");
        else if (dot < 0 || reportPath.lastIndexOf('/') > dot)
            answer(exchange, 404, "Aucun format dans le chemin\n");
        else
            answer(exchange, 200, String.format("Rapport : %s\nFormat : %s\n%s", reportPath.substring(0, dot), reportPath.substring(dot + 1), parameters));
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        System.out.println(String.format("%s %s -> %s", exchange.getRequestMethod(), exchange.getRequestURI().getPath(), status));
    }
}
