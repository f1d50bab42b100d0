package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * PDV i porezi po poreskom broju
 * 
 * (Required)
 * 
 */
@SuppressWarnings("unused")
public class TaxesPerSeller {

    /**
     * Porezni broj prodavaoca
     * (Required)
     * 
     */
    @SerializedName("SellerTaxNumber")
    @Expose
    public Integer SellerTaxNumber;
    /**
     * Oslobođene isporuke bez prava na odbitak PDV-a
     * (Required)
     * 
     */
    @SerializedName("ExemptVATTaxableAmount")
    @Expose
    public Double ExemptVATTaxableAmount;
    /**
     * VAT rate
     * (Required)
     * 
     */
    @SerializedName("VAT")
    @Expose
    public List<VAT> VAT = new ArrayList<VAT>();
    /**
     * Porezi i prihodi koji nisu PDV
     * (Required)
     * 
     */
    @SerializedName("OtherTaxesAmount")
    @Expose
    public Double OtherTaxesAmount;
    /**
     * Iznos po posebnim pravilima oporezivanja
     * (Required)
     * 
     */
    @SerializedName("SpecialTaxRulesAmount")
    @Expose
    public Double SpecialTaxRulesAmount;
    /**
     * Paušalna naknada
     * (Required)
     * 
     */
    @SerializedName("FlatRateCompensation")
    @Expose
    public List<FlatRateCompensation> FlatRateCompensation = new ArrayList<FlatRateCompensation>();
    /**
     * Neoporezovane isporuke
     * (Required)
     * 
     */
    @SerializedName("NontaxableAmount")
    @Expose
    public Double NontaxableAmount;
    /**
     * Osnovica za obrnutu obvezu PDV-a
     * (Required)
     * 
     */
    @SerializedName("ReverseVATTaxableAmount")
    @Expose
    public Double ReverseVATTaxableAmount;

}
