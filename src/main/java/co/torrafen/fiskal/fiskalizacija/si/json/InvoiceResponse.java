package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * 
 *           odgovor na zahtjev za slanje podataka o računu
 * 
 */
@SuppressWarnings("unused")
public class InvoiceResponse {

    /**
     * Zaglavlje (identifikacija) odgovora
     * (Required)
     * 
     */
    @SerializedName("Header")
    @JsonField
    public Header Header;
    /**
     * Jedinstvena identifikacija računa
     * 
     */
    @SerializedName("UniqueInvoiceID")
    @JsonField
    public String UniqueInvoiceID;
    /**
     * Moguća greška na zahtjevu
     * 
     */
    @SerializedName("Error")
    @JsonField
    public Error Error;
}
