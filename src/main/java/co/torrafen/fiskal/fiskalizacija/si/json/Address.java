package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public String Street;
    /**
     * Kućni broj
     * (Required)
     * 
     */
    @SerializedName("HouseNumber")
    @Expose
    public String HouseNumber;
    /**
     * Kućni broj - dodatak (npr. A, B, 1/1, 1/2 i slično)
     * 
     */
    @SerializedName("HouseNumberAdditional")
    @Expose
    public String HouseNumberAdditional;
    /**
     * Naselje
     * 
     */
    @SerializedName("Community")
    @Expose
    public String Community;
    /**
     * Grad
     * (Required)
     * 
     */
    @SerializedName("City")
    @Expose
    public String City;
    /**
     * Poštanski ulazni broj
     * (Required)
     * 
     */
    @SerializedName("PostalCode")
    @Expose
    public String PostalCode;

}
