/*
 * Concrete application class that uses FiskalApplicationBase's startup behavior unchanged.
 */
package co.torrafen.fiskal;

public class FiskalPhoneApplication extends FiskalApplicationBase {
}
