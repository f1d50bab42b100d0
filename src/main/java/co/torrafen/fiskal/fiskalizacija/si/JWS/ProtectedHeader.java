package co.torrafen.fiskal.fiskalizacija.si.JWS;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * Zaštićeno zaglavlje JWS-a: algoritam i podaci o certifikatu kojim je potpisano.
 */
public class ProtectedHeader {

    @SerializedName("alg")
    @Expose
    public String alg = "RS256";

    @SerializedName("subject_name")
    @Expose
    public String subject_name;

    @SerializedName("issuer_name")
    @Expose
    public String issuer_name;

    @SerializedName("serial")
    @Expose
    public BigInteger serial;
}
