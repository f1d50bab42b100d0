package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonField;

/**
 * PDV i porezi po poreskom broju (za zbirni račun)
 * 
 * (Required)
 * 
 */
@SuppressWarnings("unused")
public class TaxesPerSeller_ {

    /**
     * Porezni broj prodavaoca
     * (Required)
     * 
     */
    @SerializedName("SellerTaxNumber")
    @JsonField
    public Integer SellerTaxNumber;
    /**
     * Oslobođene isporuke bez prava na odbitak PDV-a
     * (Required)
     * 
     */
    @SerializedName("ExemptVATTaxableAmount")
    @JsonField
    public Double ExemptVATTaxebleAmount;
    /**
     * VAT rate
     * (Required)
     * 
     */
    @SerializedName("VAT")
    @JsonField
    public List<VAT> VAT = new ArrayList<VAT>();
    /**
     * Porezi i prihodi koji nisu PDV
     * (Required)
     * 
     */
    @SerializedName("OtherTaxesAmount")
    @JsonField
    public Double OtherTaxesAmount;
    /**
     * Iznos po posebnim pravilima oporezivanja
     * (Required)
     * 
     */
    @SerializedName("SpecialTaxRulesAmount")
    @JsonField
    public Double SpecialTaxRulesAmount;
    /**
     * Paušalna naknada
     * (Required)
     * 
     */
    @SerializedName("FlatRateCompensation")
    @JsonField
    public List<FlatRateCompensation> FlatRateCompensation = new ArrayList<FlatRateCompensation>();
    /**
     * Neoporezovane isporuke
     * (Required)
     * 
     */
    @SerializedName("NontaxableAmount")
    @JsonField
    public Double NontaxableAmount;
    /**
     * Osnovica za obrnutu obvezu PDV-a
     * (Required)
     * 
     */
    @SerializedName("ReverseVATTaxableAmount")
    @JsonField
    public Double ReverseVATTaxableAmount;

}
