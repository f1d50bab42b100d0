package co.torrafen.fiskal.wizard.model;

/**
 * Prima obavijesti modela čarobnjaka: promjenu podataka jedne stranice i promjenu popisa stranica.
 */
public interface ModelCallbacks {
    void onPageModified(Page page);

    void reloadPages();
}
