package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * Identifikacija posebnog dijela imovine (nekretnina)
 * 
 * 
 */
@SuppressWarnings("unused")
public class PropertyID {

    /**
     * Katastarska općina i broj parcele
     * (Required)
     * 
     */
    @SerializedName("CadastralNumber")
    @JsonField
    public Double CadastralNumber;
    /**
     * Broj zgrade
     * (Required)
     * 
     */
    @SerializedName("BuildingNumber")
    @JsonField
    public Double BuildingNumber;
    /**
     * Dio zgrade
     * (Required)
     * 
     */
    @SerializedName("BuildingSectionNumber")
    @JsonField
    public Double BuildingSectionNumber;

}
