package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * 
 *           zahtjev za prijavu poslovnog prostora
 * 
 */
@SuppressWarnings("unused")
public class BusinessPremiseRequest {

    /**
     * Zaglavlje (identifikacija) zahtjeva
     * (Required)
     * 
     */
    @SerializedName("Header")
    @JsonField
    public Header Header;
    /**
     * Podaci o poslovnom prostoru
     * (Required)
     * 
     */
    @SerializedName("BusinessPremise")
    @JsonField
    public BusinessPremise BusinessPremise;

}
