/*
 * Report kinds whose ordinals are sent in Intent extras, so their declaration order matters.
 */
package co.torrafen.fiskal.reports;

public enum enumIzvjestaj {
    X,
    Z,
    periodicki,
    dnevni_promet,
    zalihe
}
