package co.torrafen.fiskal;

import co.torrafen.fiskal.versions.Flavours;

/**
 * Automatski generiran fajl. Postavke se podešavaju u build.gradle fajlu
 * 
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.torrafen.fiskal.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "infositHr";
  public static final int VERSION_CODE = 110100;
  public static final String VERSION_NAME = "1.101";
  // Fields from product flavor: infositHr
  public static final String FLAVOR_partner = "infosit";
  public static final String FLAVOR_country = "hr";
  public static final Flavours.Price PRICE = Flavours.Price.pro;
}
