package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public String NameForeign;
    /**
     * Porezni broj izdavatelja
     * 
     */
    @SerializedName("TaxNumber")
    @Expose
    public Integer TaxNumber;

}
