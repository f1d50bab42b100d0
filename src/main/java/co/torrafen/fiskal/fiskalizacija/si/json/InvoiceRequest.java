package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public Header Header;
    /**
     * Podaci o pravom računu ili zbiru računa; uvijek se šalje samo jedan od definiranih načina
     * (Required)
     * 
     */
    @SerializedName("Invoice")
    @Expose
    public Invoice Invoice;
    /**
     * Podaci o zbirnom računu
     * 
     */
    @SerializedName("SalesBookInvoice")
    @Expose
    public SalesBookInvoice SalesBookInvoice;

}
