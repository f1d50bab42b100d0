package co.torrafen.fiskal.fiskalizacija.si.JWS;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tijelo zahtjeva i odgovora FURS servisa: kompaktni JWS u polju "token".
 */
public class Jws {

    @SerializedName("token")
    @Expose
    private String token;

    public Jws(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
