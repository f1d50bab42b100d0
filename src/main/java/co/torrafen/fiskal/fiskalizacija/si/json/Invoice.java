package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;

/**
 * 
 *           Podaci o računu
 * 
 */
@SuppressWarnings("unused")
public class Invoice {

    /**
     * Poreski broj dobavljača
     * (Required)
     * 
     */
    @SerializedName("TaxNumber")
    @Expose
    public Integer TaxNumber;
    /**
     * Identifikacija računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceIdentifier")
    @Expose
    public InvoiceIdentifier InvoiceIdentifier;
    /**
     * Broj/matični broj poreznog obveznika kupca ili porezni broj nerezidenta kupca (ako postoji)
     * 
     */
    @SerializedName("CustomerVATNumber")
    @Expose
    public String CustomerVATNumber;
    /**
     * Poreski broj operatera prometa, u slučaju prodaje u ime i za račun obveznika
     * 
     */
    @SerializedName("OperatorTaxNumber")
    @Expose
    public Integer OperatorTaxNumber;
    /**
     * Zaštitni kod obveznika
     * (Required)
     * 
     */
    @SerializedName("ProtectedID")
    @Expose
    public String ProtectedID;
    /**
     * Datum i vrijeme izdavanja računa
     * (Required)
     * 
     */
    @SerializedName("IssueDateTime")
    @Expose
    public Date IssueDateTime;
    /**
     * Posebne napomene o računu
     * 
     */
    @SerializedName("SpecialNotes")
    @Expose
    public String SpecialNotes;
    /**
     * Oznaka da se radi o naknadno pristiglom računu
     * (Required)
     * 
     */
    @SerializedName("SubsequentSubmit")
    @Expose
    public Boolean SubsequentSubmit;
    /**
     * Iznos računa
     * (Required)
     * 
     */
    @SerializedName("InvoiceAmount")
    @Expose
    public Double InvoiceAmount;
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
     * Oznaka stranog operatera
     * 
     */
    @SerializedName("ForeignOperator")
    @Expose
    public Boolean ForeignOperator;
    /**
     * PDV i porezi po poreskom broju
     * (Required)
     * 
     */
    @SerializedName("TaxesPerSeller")
    @Expose
    public List<TaxesPerSeller> TaxesPerSeller = new ArrayList<TaxesPerSeller>();
    /**
     * Oznaka strukture brojčanog dijela identifikatora računa
     * 
     */
    @SerializedName("NumberingStructure")
    @Expose
    public NumberingStructure numberingStructure;
    /**
     * ReferenceInvoice and ReferenceSalesBook start as empty lists. A new Invoice therefore
     * serializes them as [] until entries are added.
     */
    @SerializedName("ReferenceInvoice")
    @Expose
    public List<ReferenceInvoice> ReferenceInvoice = new ArrayList<ReferenceInvoice>();
    @SerializedName("ReferenceSalesBook")
    @Expose
    public List<ReferenceSalesBook> ReferenceSalesBook = new ArrayList<ReferenceSalesBook>();

    public enum NumberingStructure {

        @SerializedName("B")
        B("B"),
        @SerializedName("C")
        C("C");
        private final String value;
        /**
         * Keyed by each constant's string value, filled once when the enum is loaded.
         */
        private static Map<String, NumberingStructure> constants = new HashMap<String, NumberingStructure>();

        static {
            for (NumberingStructure c: values()) {
                constants.put(c.value, c);
            }
        }

        private NumberingStructure(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive lookup: "b", null or any value other than "B" or "C" throws
         * IllegalArgumentException.
         */
        public static NumberingStructure fromValue(String value) {
            NumberingStructure constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

}
