package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public String BusinessPremiseID;
    /**
     * Oznaka elektroničkog uređaja
     * (Required)
     * 
     */
    @SerializedName("ElectronicDeviceID")
    @Expose
    public String ElectronicDeviceID;
    /**
     * Broj računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceNumber")
    @Expose
    public String InvoiceNumber;

}
