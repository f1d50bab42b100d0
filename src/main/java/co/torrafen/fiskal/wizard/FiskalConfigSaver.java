package co.torrafen.fiskal.wizard;

import co.torrafen.fiskal.FiskalPreferences;

/**
 * Stranica čarobnjaka koja na kraju sprema svoje podatke u postavke.
 */
public interface FiskalConfigSaver {
    void savePreferences(FiskalPreferences prefs) throws Exception;
}
