package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

/**
 * Paušalna naknada
 * 
 * 
 */
@SuppressWarnings("unused")
public class FlatRateCompensation {

    /**
     * Iznos naknade
     * (Required)
     * 
     */
    @SerializedName("FlatRateAmount")
    @Expose
    public Double FlatRateAmount;
    /**
     * Osnovica za paušalnu naknadu
     * (Required)
     * 
     */
    @SerializedName("FlatRateTaxableAmount")
    @Expose
    public Double FlatRateTaxableAmount;
    /**
     * Stopa paušalne naknade
     * (Required)
     * 
     */
    @SerializedName("FlatRateRate")
    @Expose
    public Double FlatRateRate;

}
