package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * VAT rate
 * 
 * (Required)
 * 
 */
@SuppressWarnings("unused")
public class VAT {

    /**
     * PDV stopa u postotku decimalnim zarezom
     * (Required)
     * 
     */
    @SerializedName("TaxRate")
    @JsonField
    public Double TaxRate;
    /**
     * Osnovica koja se plaća po stopi u postotku
     * (Required)
     * 
     */
    @SerializedName("TaxableAmount")
    @JsonField
    public Double TaxableAmount;
    /**
     * Iznos poreza
     * (Required)
     * 
     */
    @SerializedName("TaxAmount")
    @JsonField
    public Double TaxAmount;

}
