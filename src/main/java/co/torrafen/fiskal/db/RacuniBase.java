/*
 * Holds shared receipt logic over a number part, location code, year, items and partner that a
 * subclass supplies. It builds the receipt number and a short label, and sums item prices into
 * cached totals. The totals fields hold whatever the last calculateTotals call produced and start
 * at 0, so the getters must follow a calculateTotals call once items change.
 */
package co.torrafen.fiskal.db;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base klasa
 *
 */
public abstract class RacuniBase {
    long totalPrice = 0l;
    long totalBasePrice = 0l;

    private final NumberFormat formatter;

    public RacuniBase() {
        this.formatter = NumberFormat.getNumberInstance();
        this.formatter.setMinimumFractionDigits(2);
        this.formatter.setMaximumFractionDigits(2);
        this.formatter.setGroupingUsed(true);
    }

    /**
     * Broj racuna
     *
     * @return
     */
    public String buildNumber(){

        // For Slovenia the order is location-number-year, e.g. P1-12-Y, and for other countries it
        // is Y/P1/12. Only the number part is trimmed.
        return FiskalApplicationBase.flavourCountry == Flavours.Country.si ?
                getLocationCode() + "-" + getNumberPart().trim() + "-" + getYear() :
                getYear() + "/" + getLocationCode() + "/" + getNumberPart().trim();
    }

    /**
     * Napravi label za link na receipt
     *
     * @return
     */
    public String buildReceiptLabel() {
        // The short partner name is used when present, and the full name when it is empty.
        String s = getPartner().getKratkiNaziv();
        if (TextUtils.isEmpty(s)) {
            s = getPartner().getNaziv(); // ostavljamo default na cijelo ime
        }

        String brRac = getNumberPart();
        String loc = getLocationCode();

        // od oznake poslovnog prostora uzima se samo zavrsni brojcani dio
        final String regex = "[0-9]+$";

        // The trailing digits of the location code are kept: location PP12 with number part 7
        // gives 127. With no trailing digits, only the number part is used.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(loc);
        final String brojcaniDio = matcher.find() ? matcher.group(0) : null;

        if (brojcaniDio != null) {
            loc = brojcaniDio + brRac;
        } else {
            loc = brRac;
        }

        final String godina = String.valueOf(getYear());
        // Slovenia gets the SI00 prefix. The label reads name, year, then location digits and
        // number, e.g. Name-Y-127.
        return (FiskalApplicationBase.flavourCountry == Flavours.Country.si ? "SI00 " : "") +
                s + "-" + godina + "-" + loc;
    }

    /**
     * Izracunaj ukupne svote
     */
    public void calculateTotals( ) {
        // Totals are reset first so repeated calls don't count items twice.
        this.totalPrice = 0l;
        this.totalBasePrice = 0l;

        for (RacuniStavke i : getItems()) {
            // For each item the value is quantity × (unit price − rebate) × (1 − discount %) +
            // quantity × rebate, so the discount never reduces the rebate part. Each item is
            // rounded to a long before summing.
            this.totalPrice += Common.roundToLong(i.getQuantity() * ((i.getUnitPrice() / 100.0) - (i.getRebate() / 100.0)) * (1.0 - (i.getDiscountPercent() / 100.0))  + i.getQuantity() * (i.getRebate() / 100.0));
            // The same formula is applied to the tax-free base price instead of the unit price.
            this.totalBasePrice += Common.roundToLong(i.getQuantity() * (i.getBasePrice() - (i.getRebate() / 100.0)) * (1.0 - (i.getDiscountPercent() / 100.0)) + i.getQuantity() * (i.getRebate() / 100.0));
        }
    }

    public long getTotalBasePrice() {
        return this.totalBasePrice;
    }

    public long getTotalPrice() {
        return this.totalPrice;
    }

    /**
     * Broj racuna za prikaz u poljima
     *
     * @return
     */
    public abstract String getNumberPart();

    /**
     * Broj poslovnog prostora
     *
     * @return
     */
    public abstract String getLocationCode();


    public abstract Long getYear();


    public abstract List<RacuniStavke> getItems();

    public abstract Partneri getPartner();
}
