package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public Header Header;
    /**
     * Jedinstvena identifikacija računa
     * 
     */
    @SerializedName("UniqueInvoiceID")
    @Expose
    public String UniqueInvoiceID;
    /**
     * Moguća greška na zahtjevu
     * 
     */
    @SerializedName("Error")
    @Expose
    public Error Error;
}
