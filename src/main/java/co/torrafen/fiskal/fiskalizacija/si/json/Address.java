package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * Adresa lokacije poslovnog prostora
 * 
 * 
 */
@SuppressWarnings("unused")
public class Address {

    /**
     * Ulica (Naziv i oznaka ulice)
     * 
     */
    @SerializedName("Street")
    @JsonField
    public String Street;
    /**
     * Kućni broj
     * (Required)
     * 
     */
    @SerializedName("HouseNumber")
    @JsonField
    public String HouseNumber;
    /**
     * Kućni broj - dodatak (npr. A, B, 1/1, 1/2 i slično)
     * 
     */
    @SerializedName("HouseNumberAdditional")
    @JsonField
    public String HouseNumberAdditional;
    /**
     * Naselje
     * 
     */
    @SerializedName("Community")
    @JsonField
    public String Community;
    /**
     * Grad
     * (Required)
     * 
     */
    @SerializedName("City")
    @JsonField
    public String City;
    /**
     * Poštanski ulazni broj
     * (Required)
     * 
     */
    @SerializedName("PostalCode")
    @JsonField
    public String PostalCode;

}
