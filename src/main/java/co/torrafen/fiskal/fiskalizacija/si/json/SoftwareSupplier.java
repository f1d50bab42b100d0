package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * 
 *         Podaci o izdavatelju softvera i direktnom korisniku
 * 
 */
@SuppressWarnings("unused")
public class SoftwareSupplier {

    /**
     * Naziv stranog proizvođača ili posrednika
     * 
     */
    @SerializedName("NameForeign")
    @JsonField
    public String NameForeign;
    /**
     * Porezni broj izdavatelja
     * 
     */
    @SerializedName("TaxNumber")
    @JsonField
    public Integer TaxNumber;

}
