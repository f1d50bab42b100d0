package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import serialization.JsonField;

/**
 * Podaci o vezanim zbirnim računima
 * 
 * 
 */
@SuppressWarnings("unused")
public class ReferenceSalesBook_ {

    /**
     * Broj/identifikator zbirnog računa koji se poništava u cijelosti
     * (Required)
     * 
     */
    @SerializedName("ReferenceSalesBookIdentifier")
    @JsonField
    public ReferenceSalesBookIdentifier ReferenceSalesBookIdentifier;
    /**
     * Datum pripadnosti zbirnom računu
     * 
     */
    @SerializedName("ReferenceSalesBookIssueDate")
    @JsonField
    public Date ReferenceSalesBookIssueDate;

}
