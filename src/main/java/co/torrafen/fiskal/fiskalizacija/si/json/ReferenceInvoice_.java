package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import com.google.gson.annotations.Expose;

/**
 * Podaci o vezanim računima (za zbirni račun)
 * 
 * 
 */
@SuppressWarnings("unused")
public class ReferenceInvoice_ {

    /**
     * Datum i vrijeme izdavanja vezanog računa
     * (Required)
     * 
     */
    @SerializedName("ReferenceInvoiceIssueDateTime")
    @Expose
    public Date ReferenceInvoiceIssueDateTime;
    /**
     * Identifikacija računa
     * (Required)
     * 
     */
    @SerializedName("ReferenceInvoiceIdentifier")
    @Expose
    public InvoiceIdentifier ReferenceInvoiceIdentifier;

}
