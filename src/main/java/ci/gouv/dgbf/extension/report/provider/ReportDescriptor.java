/*
 * Describes one report to fetch as binary content: an identifier, a file type, request parameters
 * and a file name, with toString giving a one-line form for logs. A descriptor is filled either
 * through its own chainable setters or through the nested Builder. The Builder takes the
 * parameters as JSON text, parses it into a map when build is called and sets the file name to
 * FILE_NAME. Server.buildURI reads identifier, fileType and parameters to form the request path
 * and query.
 */
package ci.gouv.dgbf.extension.report.provider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.json.bind.JsonbBuilder;

/**
 * This class expose attributes for binary report description or identification.
 * <p>
 * It represents the minimum of information needed
 * to create a report binary content from a remote report that consists of
 * attributes such
 * as identifier, parameters, etc.
 * </p>
 */

public class ReportDescriptor implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(ReportDescriptor.class.getName());

    public String identifier;
    public String fileName;
    public String fileType;
    public Map<String, List<String>> parameters;

    @Override
    public String toString() {
        // For identifier "rpt", parameters {code=[A1]} and type "pdf" this gives "rpt |
        // {code=[A1]} | etat.pdf"; unset fields print as "null".
        return String.format("%s | %s | %s.%s", identifier, parameters, fileName, fileType);
    }

    /**
     * Le nom du fichier est toujours etat
     */
    public static final String FILE_NAME = "etat";

    /**
     * Each call returns a new Builder, so builders share no state.
     */
    public static Builder newBuilder() {
        Builder builder = new Builder();
        LOGGER.fine("Constructeur de descripteur du rapport instancié");
        return builder;
    }

    public ReportDescriptor identifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public ReportDescriptor fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ReportDescriptor fileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    /**
     * The map reference is kept as given, so later changes by the caller show through the
     * descriptor.
     */
    public ReportDescriptor parameters(Map<String, List<String>> parameters) {
        this.parameters = parameters;
        return this;
    }

    public static class Builder implements Serializable {
        private static final Logger LOGGER = Logger.getLogger(Builder.class.getName());

        private String identifier;
        private String fileType;
        private String parametersAsJson;

        /**
         * Builder fields stay unused until build copies them into a new descriptor; a builder can
         * be built more than once.
         */
        public ReportDescriptor build() {
            ReportDescriptor reportDescriptor = new ReportDescriptor();
            reportDescriptor.identifier(this.identifier);
            reportDescriptor.fileType(this.fileType);
            // A null or blank JSON string leaves parameters null. Otherwise the text is parsed
            // into a raw Map with no check that values are lists of strings: {"code":["A1"]} maps
            // "code" to a list. Malformed JSON makes fromJson throw, and the exception leaves
            // build.
            if (this.parametersAsJson != null && !this.parametersAsJson.isBlank()) {
                reportDescriptor.parameters(
                        JsonbBuilder.create().fromJson(this.parametersAsJson, Map.class)
                );
            }
            // The Builder has no fileName setter, so built descriptors always carry FILE_NAME.
            reportDescriptor.fileName(FILE_NAME);
            LOGGER.fine(String.format("Descripteur du rapport instancié : %s", reportDescriptor));
            return reportDescriptor;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder fileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder parametersAsJson(String parametersAsJson) {
            this.parametersAsJson = parametersAsJson;
            return this;
        }
    }
}
