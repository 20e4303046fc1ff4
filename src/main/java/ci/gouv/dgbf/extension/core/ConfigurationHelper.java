package ci.gouv.dgbf.extension.core;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.config.ConfigProvider;

/**
 * Cette classe expose des fonctionnalites permettant de lire les proprietes de
 * configuration de l'application (MicroProfile Config).
 */

@ApplicationScoped
public class ConfigurationHelper implements Serializable {

    /**
     * Cette methode permet d'obtenir la valeur d'une propriete de configuration.
     * 
     * @param type         le type de la valeur.
     * @param name         le nom de la propriete.
     * @param defaultValue la valeur retournee si la propriete n'est pas definie.
     * @return La valeur de la propriete, ou la valeur par defaut.
     */

    public <T> T getValue(Class<T> type, String name, T defaultValue) {
        // A missing property gives defaultValue, which may be null; a property that is set but
        // cannot be converted to type throws rather than falling back.
        return ConfigProvider.getConfig().getOptionalValue(name, type).orElse(defaultValue);
    }
}
