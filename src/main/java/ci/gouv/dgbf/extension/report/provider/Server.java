package ci.gouv.dgbf.extension.report.provider;

import ci.gouv.dgbf.extension.core.ConfigurationHelper;
import ci.gouv.dgbf.extension.core.UriBuilder;

import java.io.Serializable;
import java.net.URI;

/**
 * Cette classe expose des fonctionnalites permettant de definir les attributs
 * d'un serveur d'etat
 */

public class Server implements Serializable {

    String scheme;
    String host;
    String path;
    Integer port;
    /**
     * Created up front so get() can fill in name and pass directly. Calling user(...) replaces the
     * whole account.
     */
    User user = new User();

    /**
     * Cette methode permet de construire l'URI associee a un descripteur d'etat.
     * 
     * @param reportDescriptor le descripteur de l'etat.
     * @return L'URI du rapport.
     */

    URI buildURI(ReportDescriptor reportDescriptor) {
        // The last path segment is identifier.fileType, so r1 and pdf give r1.pdf, and a null
        // field shows as the text null. Report parameters are added first, then the account name
        // and password as j_username and j_password.
        UriBuilder uriBuilder = new UriBuilder()
                .scheme(scheme)
                .host(host)
                .port(port);
        uriBuilder.pathBuilder()
                .list()
                .add(path, String.format("%s.%s", reportDescriptor.identifier, reportDescriptor.fileType));
        uriBuilder.queryBuilder()
                .map()
                .add(reportDescriptor.parameters);
        uriBuilder.queryBuilder()
                .map()
                .add("j_username", new String[] { user.name });
        uriBuilder.queryBuilder()
                .map()
                .add("j_password", new String[] { user.pass });
        return uriBuilder.build();
    }

    @Override
    public String toString() {
        return String.format("%s://%s:%s/%s - %s", scheme, host, port, path, user);
    }

    /**
     * Le schema par defaut est HTTP
     */
    final static String SCHEME = "http";
    /**
     * L'hote par defaut de l'URI est localhost
     */
    final static String HOST = "localhost";

    final static Integer PORT = 8080;

    /**
     * Has no leading slash. toString inserts one between port and path.
     */
    final static String PATH = "jasperserver/rest_v2/reports";

    /**
     * Ci dessous, quelques proprietes de configuration
     */

    public static final String CONFIGURATION_PROPERTY_NAME_SCHEME = "scheme";
    public static final String CONFIGURATION_PROPERTY_NAME_HOST = "host";
    public static final String CONFIGURATION_PROPERTY_NAME_PORT = "port";
    public static final String CONFIGURATION_PROPERTY_NAME_PATH = "path";
    public static final String CONFIGURATION_PROPERTY_NAME_USER = "user";

    /**
     * Cette methode permet d'obtenir un serveur de rapport d'etat.
     * 
     * @param configurationHelper passer les parametres de repport d'etat.
     * @return Un serveur de rapport d'etat.
     */

    static Server get(ConfigurationHelper configurationHelper) {
        // Each setting is read with its matching constant passed as the default, under keys of the
        // form dgbf.report.provider.<name>.
        Server server = new Server();
        server.scheme(
                configurationHelper.getValue(
                        String.class,
                        buildConfigurationPropertyName(CONFIGURATION_PROPERTY_NAME_SCHEME),
                        SCHEME
                )
        );
        server.host(
                configurationHelper.getValue(
                        String.class,
                        buildConfigurationPropertyName(CONFIGURATION_PROPERTY_NAME_HOST),
                        HOST
                )
        );
        server.port(
                configurationHelper.getValue(
                        Integer.class,
                        buildConfigurationPropertyName(CONFIGURATION_PROPERTY_NAME_PORT),
                        PORT
                )
        );
        server.path(
                configurationHelper.getValue(
                        String.class,
                        buildConfigurationPropertyName(CONFIGURATION_PROPERTY_NAME_PATH),
                        PATH
                )
        );
        server.user.name(
                configurationHelper.getValue(
                        String.class,
                        buildConfigurationPropertyName(User.CONFIGURATION_PROPERTY_NAME_NAME),
                        User.NAME
                )
        );
        server.user.pass(
                configurationHelper.getValue(
                        String.class,
                        buildConfigurationPropertyName(User.CONFIGURATION_PROPERTY_NAME_PASS),
                        User.PASS
                )
        );
        return server;
    }

    /**
     * Example: port gives dgbf.report.provider.port.
     */
    static String buildConfigurationPropertyName(String value) {
        return String.format("%s.%s", "dgbf.report.provider", value);
    }

    public Server scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public Server host(String host) {
        this.host = host;
        return this;
    }

    public Server path(String path) {
        this.path = path;
        return this;
    }

    public Server port(Integer port) {
        this.port = port;
        return this;
    }

    public Server user(User user) {
        this.user = user;
        return this;
    }

    /**
     * Cette classe expose des fonctionnalites permettant la definition des
     * proprietes du compte utilisateur
     */

    static class User implements Serializable {

        String name;
        String pass;

        @Override
        public String toString() {
            // le mot de passe n'est jamais affiche
            return String.format("%s:%s", name, "****");
        }

        /**
         * Le nom d'utilisateur par defaut est "jasperadmin"
         */
        final static String NAME = "jasperadmin";

        /**
         * Le mot de passe par defaut de l'utilisateur est "jasperadmin"
         */
        final static String PASS = "jasperadmin";

        /**
         * These are nested under user., so the full keys become dgbf.report.provider.user.name and
         * dgbf.report.provider.user.pass.
         */
        public static final String CONFIGURATION_PROPERTY_NAME_NAME = "user.name";
        public static final String CONFIGURATION_PROPERTY_NAME_PASS = "user.pass";

        public User name(String nom)
        {
            this.name = nom;
            return this;
        }

        public User pass(String pass) {
            this.pass = pass;
            return this;
        }

    }

}
