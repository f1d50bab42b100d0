package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

/**
 * FuRestClient parses decoded JWS payloads into this envelope and reads only the member it
 * expects. Members missing from the JSON stay null.
 */
@SuppressWarnings("unused")
public class Input {

    /**
     * 
     *           zahtjev za prijavu poslovnog prostora
     * 
     */
    @SerializedName("BusinessPremiseRequest")
    @Expose
    public BusinessPremiseRequest BusinessPremiseRequest;
    /**
     * 
     *           odgovor na zahtjev za prijavu poslovnog prostora
     * 
     */
    @SerializedName("BusinessPremiseResponse")
    @Expose
    public BusinessPremiseResponse BusinessPremiseResponse;
    /**
     * 
     *           zahtjev za slanje podataka o računu
     * 
     */
    @SerializedName("InvoiceRequest")
    @Expose
    public InvoiceRequest InvoiceRequest;
    /**
     * 
     *           odgovor na zahtjev za slanje podataka o računu
     * 
     */
    @SerializedName("InvoiceResponse")
    @Expose
    public InvoiceResponse InvoiceResponse;

}
