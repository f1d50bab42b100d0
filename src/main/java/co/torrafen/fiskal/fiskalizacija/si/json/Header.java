package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import com.google.gson.annotations.Expose;

/**
 * 
 *           Zaglavlje (mora biti na svakom zahtjevu ili odgovoru)
 * 
 */
@SuppressWarnings("unused")
public class Header {

    /**
     * Oznaka poruke
     * (Required)
     * 
     */
    @SerializedName("MessageID")
    @Expose
    public String MessageID;
    /**
     * Datum i vrijeme slanja zahtjeva
     * (Required)
     * 
     */
    @SerializedName("DateTime")
    @Expose
    public Date DateTime;

}
