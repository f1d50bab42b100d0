package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import serialization.JsonField;

import org.joda.time.m_2;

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
    @JsonField
    public String BusinessPremiseID;
    /**
     * Porezni broj obveznika
     * (Required)
     * 
     */
    @SerializedName("TaxNumber")
    @JsonField
    public Integer TaxNumber;
    /**
     * Identifikacija poslovnog prostora
     * (Required)
     * 
     */
    @SerializedName("BPIdentifier")
    @JsonField
    public BPIdentifier BPIdentifier;
    /**
     * Datum važenja registracije - od (aktivacija prijave)
     * 
     */
    @SerializedName("ValidityDate")
    @JsonField
    public m_2 ValidityDate;
    /**
     * Podaci o izdavatelju softvera i direktnom korisniku
     * (Required)
     * 
     */
    @SerializedName("SoftwareSupplier")
    @JsonField
    public List<SoftwareSupplier> SoftwareSupplier = new ArrayList<SoftwareSupplier>();
    /**
     * Posebne napomene o poslovnom prostoru
     * 
     */
    @SerializedName("SpecialNotes")
    @JsonField
    public String SpecialNotes;
    /**
     * Zaključna oznaka
     * 
     */
    @SerializedName("ClosingTag")
    @JsonField
    public static ClosingTag ClosingTag;

    public enum ClosingTag {

        @SerializedName("Z")
        Z("Z");
        private final String value;
        /**
         * Built once from values(), so lookup needs the exact string "Z".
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

        /**
         * Any string other than "Z", including null, throws IllegalArgumentException with the
         * given value as its message.
         */
        public static ClosingTag fromValue(String value) {
            ClosingTag constant = constants.get(value);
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
