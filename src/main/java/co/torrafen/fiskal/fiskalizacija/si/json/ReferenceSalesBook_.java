package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import com.google.gson.annotations.Expose;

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
    @Expose
    public ReferenceSalesBookIdentifier ReferenceSalesBookIdentifier;
    /**
     * Datum pripadnosti zbirnom računu
     * 
     */
    @SerializedName("ReferenceSalesBookIssueDate")
    @Expose
    public Date ReferenceSalesBookIssueDate;

}
