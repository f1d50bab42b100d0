package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public String SerialNumber;
    /**
     * Broj zbirnog računa
     * (Required)
     * 
     */
    @SerializedName("SetNumber")
    @Expose
    public String SetNumber;
    /**
     * Broj računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceNumber")
    @Expose
    public String InvoiceNumber;

}
