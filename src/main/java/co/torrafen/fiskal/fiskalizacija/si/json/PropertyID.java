package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public Double CadastralNumber;
    /**
     * Broj zgrade
     * (Required)
     * 
     */
    @SerializedName("BuildingNumber")
    @Expose
    public Double BuildingNumber;
    /**
     * Dio zgrade
     * (Required)
     * 
     */
    @SerializedName("BuildingSectionNumber")
    @Expose
    public Double BuildingSectionNumber;

}
