package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public Double TaxRate;
    /**
     * Osnovica koja se plaća po stopi u postotku
     * (Required)
     * 
     */
    @SerializedName("TaxableAmount")
    @Expose
    public Double TaxableAmount;
    /**
     * Iznos poreza
     * (Required)
     * 
     */
    @SerializedName("TaxAmount")
    @Expose
    public Double TaxAmount;

}
