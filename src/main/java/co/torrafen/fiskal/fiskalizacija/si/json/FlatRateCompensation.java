package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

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
    @JsonField
    public Double FlatRateAmount;
    /**
     * Osnovica za paušalnu naknadu
     * (Required)
     * 
     */
    @SerializedName("FlatRateTaxableAmount")
    @JsonField
    public Double FlatRateTaxableAmount;
    /**
     * Stopa paušalne naknade
     * (Required)
     * 
     */
    @SerializedName("FlatRateRate")
    @JsonField
    public Double FlatRateRate;

}
