package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

/**
 * Identifikacija poslovnog prostora kao građevine
 * 
 * 
 */
@SuppressWarnings("unused")
public class RealEstateBP {

    /**
     * Adresa lokacije poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("Address")
    @Expose
    public Address Address;
    /**
     * Identifikacija posebnog dijela imovine (nekretnina)
     * (Required)
     * 
     */
    @SerializedName("PropertyID")
    @Expose
    public PropertyID PropertyID;

}
