package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * 
 *           Identifikacija računa
 * 
 */
@SuppressWarnings("unused")
public class InvoiceIdentifier {

    /**
     * Identifikator poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("BusinessPremiseID")
    @JsonField
    public String BusinessPremiseID;
    /**
     * Oznaka elektroničkog uređaja
     * (Required)
     * 
     */
    @SerializedName("ElectronicDeviceID")
    @JsonField
    public String ElectronicDeviceID;
    /**
     * Broj računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceNumber")
    @JsonField
    public String InvoiceNumber;

}
