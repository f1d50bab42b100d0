package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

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
    @JsonField
    public BusinessPremiseRequest BusinessPremiseRequest;
    /**
     * 
     *           odgovor na zahtjev za prijavu poslovnog prostora
     * 
     */
    @SerializedName("BusinessPremiseResponse")
    @JsonField
    public BusinessPremiseResponse BusinessPremiseResponse;
    /**
     * 
     *           zahtjev za slanje podataka o računu
     * 
     */
    @SerializedName("InvoiceRequest")
    @JsonField
    public InvoiceRequest InvoiceRequest;
    /**
     * 
     *           odgovor na zahtjev za slanje podataka o računu
     * 
     */
    @SerializedName("InvoiceResponse")
    @JsonField
    public InvoiceResponse InvoiceResponse;

}
