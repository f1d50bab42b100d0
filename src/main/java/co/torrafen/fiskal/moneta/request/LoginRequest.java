/*
 * Posts to Login; without setPin the Login element is empty, and setPin returns this for chaining.
 */
package co.torrafen.fiskal.moneta.request;

/**
 * Prijava blagajne; PIN je neobavezan.
 */
public class LoginRequest extends MonetaRequest {
    private String pin;

    public LoginRequest setPin(String pin) {
        this.pin = pin;
        return this;
    }

    @Override
    protected void writeContent(StringBuilder sb) {
        element(sb, "Pin", pin);
    }
}
