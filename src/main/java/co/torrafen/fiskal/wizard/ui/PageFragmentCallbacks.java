package co.torrafen.fiskal.wizard.ui;

import co.torrafen.fiskal.wizard.model.Page;

/**
 * Aktivnost čarobnjaka daje fragmentima stranicu po njezinom ključu.
 */
public interface PageFragmentCallbacks {
    Page findPage(String key);
}
