package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * Broj/identifikator zbirnog računa koji se poništava u cijelosti
 * 
 * 
 */
@SuppressWarnings("unused")
public class ReferenceSalesBookIdentifier {

    /**
     * Oznaka prodajnog objekta
     * (Required)
     * 
     */
    @SerializedName("SerialNumber")
    @JsonField
    public String SerialNumber;
    /**
     * Broj zbirnog računa
     * (Required)
     * 
     */
    @SerializedName("SetNumber")
    @JsonField
    public String SetNumber;
    /**
     * Broj računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceNumber")
    @JsonField
    public String InvoiceNumber;

}
