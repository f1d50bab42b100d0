/*
 * Holds a single public static, non-final string value shared across the application.
 */
package co.torrafen.fiskal;

public class Config {

  public static String PASSWORD_DEMO_MOJ = "735f00a1a0b10393ea74ff4b6612b95386bf2b305ebd202d48";

}
