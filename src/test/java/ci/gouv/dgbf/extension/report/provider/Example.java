package ci.gouv.dgbf.extension.report.provider;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.enterprise.inject.se.SeContainer;
import javax.enterprise.inject.se.SeContainerInitializer;

/**
 * Exemple : une application qui obtient le binaire d'un etat par ReportProvider,
 * dans un conteneur CDI (Weld SE).
 * <p>
 * Arguments : identifiant, type de fichier, parametres en JSON (facultatif).
 * </p>
 */

public class Example {

    public static void main(String[] args) throws Exception {
        // Closing the container also runs when writing the file fails.
        try (SeContainer container = SeContainerInitializer.newInstance().initialize()) {
            ReportProvider reportProvider = container.select(ReportProvider.class).get();
            ReportDescriptor reportDescriptor = ReportDescriptor.newBuilder()
                    .identifier(args[0])
                    .fileType(args[1])
                    .parametersAsJson(args.length > 2 ? args[2] : null)
                    .build();
            byte[] bytes = reportProvider.getBytes(reportDescriptor);
            // A failed request, such as a 404 or an unreachable server, yields null rather than an
            // exception.
            if (bytes == null) {
                System.out.println("Aucun contenu n'a été obtenu.");
                return;
            }
            // The file goes to the working directory and replaces any existing one, e.g.
            // "etat.pdf".
            Path file = Path.of(String.format("%s.%s", reportDescriptor.fileName, reportDescriptor.fileType));
            Files.write(file, bytes);
            System.out.println(String.format("%s octets écrits dans %s", bytes.length, file));
        }
    }
}
