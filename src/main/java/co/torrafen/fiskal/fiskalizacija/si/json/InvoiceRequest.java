package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * 
 *           zahtjev za slanje podataka o računu
 * 
 */
@SuppressWarnings("unused")
public class InvoiceRequest {

    /**
     * Zaglavlje (identifikacija) zahtjeva
     * (Required)
     * 
     */
    @SerializedName("Header")
    @JsonField
    public Header Header;
    /**
     * Podaci o pravom računu ili zbiru računa; uvijek se šalje samo jedan od definiranih načina
     * (Required)
     * 
     */
    @SerializedName("Invoice")
    @JsonField
    public Invoice Invoice;
    /**
     * Podaci o zbirnom računu
     * 
     */
    @SerializedName("SalesBookInvoice")
    @JsonField
    public SalesBookInvoice SalesBookInvoice;

}
