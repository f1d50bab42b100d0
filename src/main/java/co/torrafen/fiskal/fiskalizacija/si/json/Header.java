package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import serialization.JsonField;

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
    @JsonField
    public String MessageID;
    /**
     * Datum i vrijeme slanja zahtjeva
     * (Required)
     * 
     */
    @SerializedName("DateTime")
    @JsonField
    public Date DateTime;

}
