/*
 * Gson model for the identification of a business premise, holding an optional building
 * description and a required premise type limited to A, B or C. Gson writes the enum through its
 * @SerializedName values. fromValue offers a separate lookup from the text value, using a map
 * filled once when the class loads.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;

/**
 * Identifikacija poslovnog prostora
 * 
 * 
 */
@SuppressWarnings("unused")
public class BPIdentifier {

    /**
     * Identifikacija poslovnog prostora kao građevine
     * 
     */
    @SerializedName("RealEstateBP")
    @Expose
    public RealEstateBP RealEstateBP;
    /**
     * Oznaka vrste poslovnog prostora (A, B ili C)
     * (Required)
     * 
     */
    @SerializedName("PremiseType")
    @Expose
    public PremiseTypeEnum PremiseType;

    public enum PremiseTypeEnum {

        @SerializedName("A")
        A("A"),
        @SerializedName("B")
        B("B"),
        @SerializedName("C")
        C("C");
        private final String value;
        /**
         * Filled once in the static block below from each constant's value, so each fromValue call
         * is a single map lookup.
         */
        private static Map<String, PremiseTypeEnum> constants = new HashMap<String, PremiseTypeEnum>();

        static {
            for (PremiseTypeEnum c: values()) {
                constants.put(c.value, c);
            }
        }

        private PremiseTypeEnum(String value) {
            this.value = value;
        }

        public static PremiseTypeEnum fromValue(String value) {
            PremiseTypeEnum constant = constants.get(value);
            if (constant == null) {
                // Unknown text such as "D", or null, throws IllegalArgumentException with that
                // text as its message.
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
