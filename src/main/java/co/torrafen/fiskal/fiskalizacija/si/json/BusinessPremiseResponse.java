package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

/**
 * 
 *           odgovor na zahtjev za prijavu/odjavu poslovnog prostora
 * 
 */
@SuppressWarnings("unused")
public class BusinessPremiseResponse {

    /**
     * Zaglavlje (identifikacija) odgovora
     * (Required)
     * 
     */
    @SerializedName("Header")
    @Expose
    public Header Header;
    /**
     * Moguća greška na zahtjevu
     * 
     */
    @SerializedName("Error")
    @Expose
    public Error Error;

}
