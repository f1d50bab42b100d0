package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;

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
    @Expose
    public String ErrorCode;
    /**
     * Tekst greške (kratki opis)
     * 
     */
    @SerializedName("ErrorMessage")
    @Expose
    public String ErrorMessage;

}
