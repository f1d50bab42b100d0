/*
 * Gson model for one business premise record. FuRestClient builds Gson with
 * excludeFieldsWithoutExposeAnnotation, so only fields marked @Expose are written or read. The
 * SoftwareSupplier list starts empty rather than null, so callers can add entries directly.
 * ClosingTag has a single constant, Z, which Gson writes as "Z" through its @SerializedName.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;

import org.joda.time.LocalDate;

/**
 * 
 *         Podaci o poslovnom prostoru
 * 
 */
@SuppressWarnings("unused")
public class BusinessPremise {

    /**
     * Identifikator poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("BusinessPremiseID")
    @Expose
    public String BusinessPremiseID;
    /**
     * Porezni broj obveznika
     * (Required)
     * 
     */
    @SerializedName("TaxNumber")
    @Expose
    public Integer TaxNumber;
    /**
     * Identifikacija poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("BPIdentifier")
    @Expose
    public BPIdentifier BPIdentifier;
    /**
     * Datum važenja registracije - od (aktivacija prijave)
     * 
     */
    @SerializedName("ValidityDate")
    @Expose
    public LocalDate ValidityDate;
    /**
     * Podaci o izdavatelju softvera i direktnom korisniku
     * (Required)
     * 
     */
    @SerializedName("SoftwareSupplier")
    @Expose
    public List<SoftwareSupplier> SoftwareSupplier = new ArrayList<SoftwareSupplier>();
    /**
     * Posebne napomene o poslovnom prostoru
     * 
     */
    @SerializedName("SpecialNotes")
    @Expose
    public String SpecialNotes;
    /**
     * Zaključna oznaka
     * 
     */
    @SerializedName("ClosingTag")
    @Expose
    public ClosingTag closingTag;

    /**
     * With only one constant, the tag is either "Z" or absent: Gson skips null fields by default,
     * so leaving closingTag null leaves it out of the JSON.
     */
    public enum ClosingTag {

        @SerializedName("Z")
        Z("Z");
        private final String value;
        /**
         * Built once from each constant's value, so fromValue lookups are map gets.
         */
        private static Map<String, ClosingTag> constants = new HashMap<String, ClosingTag>();

        static {
            for (ClosingTag c: values()) {
                constants.put(c.value, c);
            }
        }

        private ClosingTag(String value) {
            this.value = value;
        }

        public static ClosingTag fromValue(String value) {
            ClosingTag constant = constants.get(value);
            if (constant == null) {
                // Any text other than "Z", including null, throws IllegalArgumentException.
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        public String toString() {
            // Returns the wire value, so string concatenation yields "Z" rather than the constant
            // name.
            return this.value;
        }

    }

}
