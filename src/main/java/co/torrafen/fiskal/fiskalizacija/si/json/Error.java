package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import serialization.JsonField;

/**
 * Greška na zahtjevu - ne postoji ako je sve u redu
 * 
 * 
 */
@SuppressWarnings("unused")
public class Error {

    /**
     * Oznaka greške
     * (Required)
     * 
     */
    @SerializedName("ErrorCode")
    @JsonField
    public String ErrorCode;
    /**
     * Tekst greške (kratki opis)
     * 
     */
    @SerializedName("ErrorMessage")
    @JsonField
    public String ErrorMessage;

}
