/*
 * Holds app-wide constants (database name, operating modes, payment-type codes, certificate file
 * names) and enums persisted by explicit id or by ordinal, plus static helpers. The central path
 * is createInvoice. It fills a Racuni header from preferences and the next sequence number. It
 * turns each Narudzbe into a RacuniStavke priced by iznosStavke, which calculateTotals also uses
 * so both agree, and collects tax bases per rate. It then computes the ZKI and stores the header,
 * items and tax rows in one transaction. The remaining helpers cover rounding, padding,
 * diacritics, stream copying, folders, connectivity and showing errors on the main thread.
 */
package co.torrafen.fiskal.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.db.RacuniStavkeBase;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Zajedničke konstante i pomoćne metode
 */
public class Common {

    public static final String DBNAME = "fiskal.db";

    // načini rada; naziv načina rada je ujedno i naziv datoteke baze (osim normalnog)
    public static final String MODE_NORMAL = "normal";
    public static final String MODE_TRAINING = "trening";
    public static final String MODE_DEMO_KAFIC = "demo_kafic";
    public static final String MODE_DEMO_FRIZER = "demo_frizer";
    public static final String MODE_DEMO_PLIN = "demo_plin";
    public static final String MODE_DEMO_AUTOPRAONA = "demo_autopraona";

    // OIB upisan u demo i trening baze, da se ništa ne šalje poreznoj upravi
    public static final String OIB_DEMO = "12345678903";

    public static final String CERTIFIKAT_FILE_NAME = "certifikat.pfx";
    public static final String MONETA_FILE_NAME = "moneta.p12";

    public static final int EULA_VERSION = 1;

    // oznake načina plaćanja kod fiskalizacije
    public static final String NACINP_TIP_GOTOVINA = "G";
    public static final String NACINP_TIP_KARTICE = "K";
    public static final String NACINP_TIP_TRANSAKCIJSKI = "T";
    public static final String NACINP_TIP_CEKOVI = "C";
    public static final String NACINP_TIP_OSTALO = "O";

    /**
     * Vrste pisača; id je vrijednost stupca PRINTERI.DRIVER
     */
    public enum DriverPrinterTip {
        /**
         * Ids are given explicitly instead of taken from ordinal(), so the stored driver value
         * does not depend on the order of the constants.
         */
        BLUETOOTH(0), GOOGLE_CLOUD(1), BIXOLON(2), ZEBRA(3), FISKALPHONE(4), USB(5), BIXOLON2(6), PCL(7), SUNMI(8);

        private final int id;

        DriverPrinterTip(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear search over all constants. An id with no constant, such as 9, yields null, so
         * callers must handle a missing driver type.
         */
        public static DriverPrinterTip fromId(int id) {
            for (DriverPrinterTip tip : values()) {
                if (tip.id == id) return tip;
            }
            return null;
        }
    }

    /**
     * Format računa NPU-a; sprema se kao ordinal
     */
    public enum FormatRacuna {
        /**
         * Because the ordinal is what gets saved, inserting or reordering constants in these enums
         * changes the meaning of existing rows.
         */
        Maloprodajni, Veleprodajni
    }

    /**
     * Status partnera; sprema se kao ordinal
     */
    public enum PartnerStatus {
        Privatni, IzvanSustavaPDV, UsustavuPDV
    }

    /**
     * Razlog oslobođenja od PDV-a porezne grupe; sprema se kao ordinal
     */
    public enum Pdv0Razlozi {
        /**
         * createInvoice compares stored reasons with these ordinals. Notused (0) and a null reason
         * both fall through to the ordinary VAT branch.
         */
        Notused, OslobodjenoPoreza, OporezivanjeMarze, NePodlijezeOporezivanju
    }

    /**
     * Rezultat izračuna ukupnog iznosa narudžbe (u centima)
     */
    public static class Totals {
        /**
         * Sum of the already rounded item amounts, in cents. It starts at 0, so an empty order
         * gives 0.
         */
        public long total;
    }

    /**
     * Ukupni iznos stavki narudžbe u centima. Popust stavke i rabat se ne primjenjuju na
     * povratnu naknadu artikla.
     *
     * @param stavke stavke narudžbe
     * @param rabat popust cijele narudžbe u postotcima
     */
    public static Totals calculateTotals(List<Narudzbe> stavke, double rabat) throws FiskalException {
        Totals totals = new Totals();
        for (Narudzbe n : stavke) {
            Artikli artikl = n.getArticle();
            // A missing article aborts the whole calculation with its id in the message, whereas
            // createInvoice tolerates a null article and treats its deposit as 0.
            if (artikl == null) {
                throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errNepoznatiArtikl) + " " + n.getIdArtikli());
            }
            // The deposit is taken from the article, not the order line, and is kept outside both
            // discounts by iznosStavke.
            double naknada = artikl.getPovratnaNaknada();
            totals.total += iznosStavke(n, naknada, rabat);
        }
        return totals;
    }

    /** Iznos stavke u centima: popust stavke i rabat (u postotcima) ne umanjuju povratnu naknadu. */
    private static long iznosStavke(Narudzbe n, double naknada, double rabat) {
        // Quantity is stored times 100. Only the part of the price above the deposit is
        // discounted, and the deposit is added back at full value. Example: quantity 200 (2
        // pieces), price 1000, deposit 10, item discount 10 %, no rabat: (990 × 0.9 + 10) = 901,
        // times 200 = 180200, divided by 100 = 1802 cents.
        return roundToLong(n.getKolicina() * ((n.getUnitPrice() - naknada) * (1.0 - n.getDiscountPercent() / 100.0) * (1.0 - rabat / 100.0) + naknada) / 100.0);
    }

    /**
     * Izrada računa iz stavki narudžbe: zaglavlje sa sljedećim brojem za NPU, stavke računa,
     * porezi po stopama (PDV, PNP) i oslobođeni iznosi te zaštitni kod izdavatelja (ZKI).
     * Iznosi su u centima, količine i stope puta 100.
     *
     * @param popustPosto popust cijelog računa u postotcima
     * @param oznakaNpu oznaka naplatnog uređaja
     * @param storno račun je storno računa idStorniranogRacuna
     * @return spremljeni račun
     */
    public static Racuni createInvoice(Context context, FiskalCertificate certificate, final DaoSession session,
                                       List<Narudzbe> stavke, Long idOperatera, long idNaciniPlacanja,
                                       Date datumVrijeme, Long idPartnera, double popustPosto,
                                       Integer rokPlacanja, String oznakaNpu, boolean storno,
                                       FormatRacuna format, Long idMoneta, Long idStorniranogRacuna,
                                       Boolean reverseCharge, String napomena) throws FiskalCertificate.FiskalCertificateException {
        FiskalPreferences prefs = FiskalPreferences.getInstance(context);

        final Racuni racun = new Racuni();
        racun.setDate(datumVrijeme);
        // The business premises code falls back to 1 when the preference is not set.
        racun.setLocationCode(prefs.getString(R.string.key_oznaka_pp, "1"));
        racun.setElectronicDeviceId(oznakaNpu);
        // Only the first matching device is linked. If none exists, the invoice keeps just the
        // device code.
        List<Npu> npu = session.getNpuDao().queryBuilder().where(NpuDao.Properties.OznakaNpu.eq(oznakaNpu)).limit(1).list();
        if (npu.size() > 0) {
            racun.setNpu(npu.get(0));
        }
        // Continues the numbering for this device and year, starting from the configured first
        // number (default 1). Date.getYear() returns the year minus 1900, and that is the value
        // passed.
        racun.setInvoiceNumber(FiskalCertificate.nextSequenceNumber(session,
                prefs.getLong(R.string.key_oznaka_prvog_racuna, 1L), oznakaNpu, datumVrijeme.getYear()));
        racun.setDiscountPercent(popustPosto);
        racun.setVatRegistered(prefs.getBoolean(R.string.key_pdv_je_u_sustavu, false));
        // All non-digits are stripped, so a value like "R1" becomes 1, and a value without digits
        // becomes 0 instead of making parseInt throw.
        String r1r2 = prefs.getStringRes(R.string.key_r1r2, R.string.default_r1r2).replaceAll("[^0-9]", "");
        racun.setInvoiceType(r1r2.isEmpty() ? 0 : Integer.parseInt(r1r2));
        racun.setFormat(format.ordinal());
        // A null payment term is stored as 0 days, and below a null reverse-charge flag is stored
        // as false.
        racun.setPaymentDueDays(rokPlacanja == null ? 0 : rokPlacanja);
        racun.setReverseCharge(Boolean.TRUE.equals(reverseCharge));
        racun.setNapomena(napomena);
        racun.setPaymentMethodId(idNaciniPlacanja);
        racun.setIdPartneri(idPartnera);
        racun.setOperaterId(idOperatera);
        racun.setIdMoneta(idMoneta);
        racun.setStornoRacunId(idStorniranogRacuna);
        // Each invoice gets a fresh random UUID, independent of its sequence number.
        racun.setUuid(UUID.randomUUID().toString());
        racun.setFiskaliziran(false);

        final List<RacuniStavke> stavkeRacuna = new ArrayList<>();
        // osnovice po stopi poreza
        final Map<Integer, Double> pdvOsnovice = new TreeMap<>();
        final Map<Integer, Double> pnpOsnovice = new TreeMap<>();
        double oslobodjeno = 0, marza = 0, nePodlijeze = 0;
        long ukupno = 0;
        long redniBroj = 1;
        // computeBaseValue expects the invoice discount as a fraction (10 % gives 0.1), while
        // iznosStavke below receives the plain percentage popustPosto.
        double rabat = popustPosto / 100.0;

        for (Narudzbe n : stavke) {
            Artikli artikl = n.getArticle();
            // The order line's own tax group takes precedence over the article's. With neither,
            // both rates are 0 and there is no exemption reason.
            PorezneGrupe porezi = n.getPorezneGrupe() != null ? n.getPorezneGrupe()
                    : (artikl != null ? artikl.getPorezneGrupe() : null);
            // The deposit is subtracted from the price for the tax base but is still included in
            // the item amount.
            long naknada = artikl != null ? artikl.getPovratnaNaknada() : 0;
            int stopaPdv = porezi != null ? porezi.getStopaPdv() : 0;
            int stopaPnp = porezi != null ? porezi.getStopaPnp() : 0;
            Integer pdv0razlog = porezi != null ? porezi.getPdv0razlog() : null;

            // Quantities are stored times 100, so 250 means 2.5 units. Rates are stored times 100
            // as well, so below a VAT rate of 2500 becomes 0.25.
            double kolicina = n.getKolicina() / 100.0;
            double osnovica = RacuniStavkeBase.computeBaseValue(kolicina, n.getUnitPrice() - naknada, 0,
                    stopaPdv / 10000.0, stopaPnp / 10000.0, n.getDiscountPercent() / 100.0, rabat);
            // The item amount is computed exactly as in calculateTotals, so for orders whose
            // articles all exist the invoice total equals the order total.
            long iznos = iznosStavke(n, naknada, popustPosto);
            ukupno += iznos;

            // Each base lands in exactly one bucket. An exemption reason moves it into the exempt,
            // margin or non-taxable sum. Otherwise it is added to its VAT rate, including rate 0
            // when no reason is given.
            if (pdv0razlog != null && pdv0razlog == Pdv0Razlozi.OslobodjenoPoreza.ordinal()) {
                oslobodjeno += osnovica;
            } else if (pdv0razlog != null && pdv0razlog == Pdv0Razlozi.OporezivanjeMarze.ordinal()) {
                marza += osnovica;
            } else if (pdv0razlog != null && pdv0razlog == Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) {
                nePodlijeze += osnovica;
            } else {
                pdvOsnovice.put(stopaPdv, (pdvOsnovice.containsKey(stopaPdv) ? pdvOsnovice.get(stopaPdv) : 0) + osnovica);
            }
            // PNP is summed independently of the VAT branch, so an exempt item can still
            // contribute to a PNP base. Items with PNP rate 0 add nothing.
            if (stopaPnp != 0) {
                pnpOsnovice.put(stopaPnp, (pnpOsnovice.containsKey(stopaPnp) ? pnpOsnovice.get(stopaPnp) : 0) + osnovica);
            }

            RacuniStavke stavka = new RacuniStavke();
            // Items are numbered from 1 in the order of the input list.
            stavka.setRedniBroj(redniBroj++);
            stavka.setKolicina(n.getKolicina());
            stavka.setUnitPrice(n.getUnitPrice());
            // Without an article, the list price falls back to the sold unit price, and name, code
            // and unit stay null.
            stavka.setListCijena(artikl != null ? artikl.getCijena() : n.getUnitPrice());
            stavka.setPopustPosto(n.getDiscountPercent());
            stavka.setPovratnaNaknada(naknada);
            stavka.setStopaPdv(stopaPdv);
            stavka.setStopaPnp(stopaPnp);
            stavka.setPdv0razlog(pdv0razlog);
            stavka.setIznos(iznos);
            stavka.setArtikliId(n.getIdArtikli());
            stavka.setPorezneGrupeId(porezi != null ? porezi.getId() : null);
            stavka.setNaziv(artikl != null ? artikl.getNaziv() : null);
            stavka.setSifra(artikl != null ? artikl.getSifra() : null);
            stavka.setJedinica(artikl != null ? artikl.getJmj() : null);
            stavka.setOpis(n.getNote());
            stavkeRacuna.add(stavka);
        }

        // Invoice amount and total are the sum of the already rounded item amounts, not a rounding
        // of the summed bases.
        racun.setInvoiceAmount(ukupno);
        racun.setTotal(ukupno);
        // A sum of zero is stored as null rather than 0, so the field is absent instead of zero.
        racun.setExemptVatAmount(oslobodjeno != 0 ? roundToLong(oslobodjeno) : null);
        racun.setSpecialTaxAmount(marza != 0 ? roundToLong(marza) : null);
        racun.setNontaxableAmount(nePodlijeze != 0 ? roundToLong(nePodlijeze) : null);

        // zaštitni kod izdavatelja
        racun.setZki(certificate.createMessage(racun, prefs));

        // The transaction starts only after the ZKI has been computed from the filled header, so
        // an exception from createMessage leaves nothing stored. Inside it, the header is inserted
        // first so its generated id can be set on every item and tax row.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                session.getRacuniDao().insert(racun);
                for (RacuniStavke stavka : stavkeRacuna) {
                    stavka.setRacuniId(racun.getId());
                    session.getRacuniStavkeDao().insert(stavka);
                }
                // VAT rows are written only when the seller is in the VAT system, while PNP rows
                // below are written regardless.
                if (racun.isVatRegistered()) {
                    for (Map.Entry<Integer, Double> e : pdvOsnovice.entrySet()) {
                        session.getRacuniPdvDao().insert(new RacuniPdv(null, roundToLong(e.getValue()), e.getKey(), racun.getId()));
                    }
                }
                for (Map.Entry<Integer, Double> e : pnpOsnovice.entrySet()) {
                    session.getRacuniPnpDao().insert(new RacuniPnp(null, roundToLong(e.getValue()), e.getKey(), racun.getId()));
                }
            }
        });

        return racun;
    }

    public static double roundToCents(double value) {
        // Example: 1.006 becomes 100.6, rounds to 101, and gives 1.01.
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Math.round rounds halves toward positive infinity, so 2.5 gives 3 but -2.5 gives -2. round
     * below behaves identically.
     */
    public static long roundToLong(double value) {
        return Math.round(value);
    }

    public static long round(double value) {
        return Math.round(value);
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static double roundTo(double value, int decimalPlaces) {
        // Example: 3.14159 with 2 places uses factor 100; 314.159 rounds to 314, giving 3.14.
        double factor = Math.pow(10, decimalPlaces);
        return Math.round(value * factor) / factor;
    }

    public static String padLeft(String value, int length, char padChar) {
        StringBuilder sb = new StringBuilder();
        // Only pads up to length, so a value that is already as long or longer comes back
        // unchanged, never truncated. Example: "42", 5, '0' gives "00042".
        for (int i = value.length(); i < length; i++) {
            sb.append(padChar);
        }
        return sb.append(value).toString();
    }

    /**
     * Uklanja dijakritičke znakove: "Šđčćž" daje "Sdccz".
     */
    public static String removeDiacritics(String text) {
        if (text == null) return null;
        // NFD splits letters such as š into a base letter plus a combining mark, which \p{M}
        // removes. đ and Đ have no decomposition, so they are mapped by hand.
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.replace('đ', 'd').replace('Đ', 'D');
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // For a non-empty buffer, read returns at least one byte or -1, so the loop ends at end of
        // stream. Both streams are left open for the caller to close.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    /**
     * Direktorij za privremene datoteke koje se šalju ili ispisuju (files/uploads)
     */
    public static File getUploadsFolder(Context context) {
        // Created on first use under the app's private files directory.
        File folder = new File(context.getFilesDir(), "uploads");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both report false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSmsAppAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // True when some installed app can handle an smsto: intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Prikazuje poruku greške korisniku (na glavnoj niti) i zapisuje je u log.
     */
    public static void showError(final Context context, final Exception e) {
        // Logging happens on the calling thread. The toast is posted to the main looper, so this
        // method can be called from background threads.
        Log.e("FiskalPhone", "greška", e);
        // Falls back to toString when the exception has no message, so the toast never shows null.
        final String message = e.getMessage() != null ? e.getMessage() : e.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Neočekivana greška: bilježi se za izvještaj o rušenju i prikazuje korisniku.
     */
    public static void handleException(Context context, Exception e) {
        // The exception is recorded for crash reports before it is shown, and display still
        // happens on the main thread via showError.
        FirebaseCrashlytics.getInstance().recordException(e);
        showError(context, e);
    }
}
