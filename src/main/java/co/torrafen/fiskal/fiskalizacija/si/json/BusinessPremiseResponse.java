package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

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
    @JsonField
    public Header Header;
    /**
     * Moguća greška na zahtjevu
     * 
     */
    @SerializedName("Error")
    @JsonField
    public Error Error;

}
