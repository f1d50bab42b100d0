package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * 
 *         Podaci o zbirnom računu
 * 
 */
@SuppressWarnings("unused")
public class SalesBookInvoice {

    /**
     * Poreski broj dobavljača
     * (Required)
     * 
     */
    @SerializedName("TaxNumber")
    @Expose
    public Integer TaxNumber;
    /**
     * Broj/matični broj poreznog obveznika kupca ili porezni broj nerezidenta kupca (ako postoji)
     * 
     */
    @SerializedName("CustomerVATNumber")
    @Expose
    public String CustomerVATNumber;
    /**
     * Identifikator poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("BusinessPremiseID")
    @Expose
    public String BusinessPremiseID;
    /**
     * Broj/identifikator zbirnog računa
     * (Required)
     * 
     */
    @SerializedName("SalesBookIdentifier")
    @Expose
    public ReferenceSalesBookIdentifier SalesBookIdentifier;
    /**
     * Datum izdavanja zbirnog računa
     * (Required)
     * 
     */
    @SerializedName("IssueDate")
    @Expose
    public Date IssueDate;
    /**
     * Iznos zbirnog računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceAmount")
    @Expose
    public Double InvoiceAmount;
    /**
     * Posebne napomene o računu
     * 
     */
    @SerializedName("SpecialNotes")
    @Expose
    public String SpecialNotes;
    /**
     * Iznos plaćanja
     * (Required)
     * 
     */
    @SerializedName("PaymentAmount")
    @Expose
    public Double PaymentAmount;
    /**
     * Iznos povrata
     * (Required)
     * 
     */
    @SerializedName("ReturnsAmount")
    @Expose
    public Double ReturnsAmount;
    /**
     * PDV i porezi po poreskom broju
     * (Required)
     * 
     */
    @SerializedName("TaxesPerSeller")
    @Expose
    public List<TaxesPerSeller_> TaxesPerSeller = new ArrayList<TaxesPerSeller_>();
    /**
     * These use the ReferenceSalesBook_ and ReferenceInvoice_ types but keep the same JSON keys as
     * Invoice. Both lists start empty, so they serialize as [] until filled.
     */
    @SerializedName("ReferenceSalesBook")
    @Expose
    public List<ReferenceSalesBook_> ReferenceSalesBook = new ArrayList<ReferenceSalesBook_>();
    /**
     * Entries give the issue date and identifier of each related invoice.
     */
    @SerializedName("ReferenceInvoice")
    @Expose
    public List<ReferenceInvoice_> ReferenceInvoice = new ArrayList<ReferenceInvoice_>();

}
