package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public Header Header;
    /**
     * Podaci o poslovnom prostoru
     * (Required)
     * 
     */
    @SerializedName("BusinessPremise")
    @Expose
    public BusinessPremise BusinessPremise;

}
