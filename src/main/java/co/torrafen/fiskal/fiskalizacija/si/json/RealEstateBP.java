package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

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
    @JsonField
    public Address Address;
    /**
     * Identifikacija posebnog dijela imovine (nekretnina)
     * (Required)
     * 
     */
    @SerializedName("PropertyID")
    @JsonField
    public PropertyID PropertyID;

}
