/*
 * Checks that the ReportDescriptor builder keeps the identifier and the file type, parses a JSON
 * object of names mapped to lists into the parameters map, and sets the file name to "etat" when
 * none is given.
 */
package ci.gouv.dgbf.extension.report.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReportDescriptorTest {

    @Test
    void describe() {
        ReportDescriptor reportDescriptor = ReportDescriptor.newBuilder()
                .identifier("reports/budget/execution")
                .fileType("pdf")
                .parametersAsJson("{\"annee\":[\"2024\"]}")
                .build();
        assertEquals("reports/budget/execution", reportDescriptor.identifier);
        assertEquals("pdf", reportDescriptor.fileType);
        assertEquals(Map.of("annee", List.of("2024")), reportDescriptor.parameters);
        assertEquals("etat", reportDescriptor.fileName);

        // A blank JSON string counts as no parameters at all, so the map stays null instead of
        // empty.
        assertNull(ReportDescriptor.newBuilder().identifier("r").fileType("pdf").parametersAsJson(" ").build().parameters);
    }
}
