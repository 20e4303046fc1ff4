/*
 * Builds a URI from a scheme, a host, an optional port, path segments and query parameters through
 * a fluent builder. Callers fill the nested ListBuilder and MapBuilder reached through
 * pathBuilder().list() and queryBuilder().map(), and build() then concatenates every part. Path
 * parts and query names and values are percent-encoded in UTF-8, so characters such as '#', '?' or
 * '&' stay inside their own component.
 */
package ci.gouv.dgbf.extension.core;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cette classe expose des fonctionnalites permettant de construire une URI :
 * schema, hote, port, segments du chemin et parametres de la requete.
 */

public class UriBuilder {

    String scheme;
    String host;
    Integer port;
    PathBuilder pathBuilder = new PathBuilder();
    QueryBuilder queryBuilder = new QueryBuilder();

    public URI build() {
        return URI.create(String.format("%s://%s%s%s%s", scheme, host, port == null ? "" : ":" + port, pathBuilder.list.build(), queryBuilder.map.build()));
    }

    public UriBuilder scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public UriBuilder host(String host) {
        this.host = host;
        return this;
    }

    public UriBuilder port(Integer port) {
        this.port = port;
        return this;
    }

    public PathBuilder pathBuilder() {
        return pathBuilder;
    }

    public QueryBuilder queryBuilder() {
        return queryBuilder;
    }

    /**
     * Le chemin, vu comme une liste de segments.
     */

    public static class PathBuilder {
        ListBuilder list = new ListBuilder();

        public ListBuilder list() {
            return list;
        }

        public static class ListBuilder {
            List<String> segments = new ArrayList<>();

            public ListBuilder add(String... segments) {
                for (String segment : segments)
                    this.segments.add(segment);
                return this;
            }

            /**
             * Les segments sont joints par une seule barre oblique, quelles que soient
             * celles qu'ils portent a leurs extremites ; chaque partie est encodee.
             */
            String build() {
                StringBuilder path = new StringBuilder();
                for (String segment : segments) {
                    // Only the outer slashes are stripped, so "/reports/budget/" and
                    // "reports/budget" both give "/reports/budget", and an empty or slash-only
                    // segment adds nothing.
                    String trimmed = segment.replaceAll("^/+|/+$", "");
                    if (!trimmed.isEmpty())
                        for (String part : trimmed.split("/"))
                            path.append('/').append(QueryBuilder.MapBuilder.encode(part).replace("+", "%20"));
                }
                return path.toString();
            }
        }
    }

    /**
     * La requete, vue comme une table de noms associes a leurs valeurs.
     */

    public static class QueryBuilder {
        MapBuilder map = new MapBuilder();

        public MapBuilder map() {
            return map;
        }

        public static class MapBuilder {
            List<String> pairs = new ArrayList<>();

            public MapBuilder add(Map<String, List<String>> parameters) {
                if (parameters != null)
                    parameters.forEach((name, values) -> add(name, values.toArray(new String[0])));
                return this;
            }

            public MapBuilder add(String name, String[] values) {
                // Null values are dropped and repeated names stay as separate pairs, so section
                // with "A&B C" and "é" yields "section=A%26B+C&section=%C3%A9".
                for (String value : values)
                    if (value != null)
                        pairs.add(encode(name) + "=" + encode(value));
                return this;
            }

            String build() {
                // With no pairs the result is empty, so no lone '?' is appended.
                return pairs.isEmpty() ? "" : "?" + String.join("&", pairs);
            }

            static String encode(String value) {
                return URLEncoder.encode(value, StandardCharsets.UTF_8);
            }
        }
    }
}
