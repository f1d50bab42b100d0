/*
 * Maps a Postavke settings object to and from the app's default SharedPreferences, looking up
 * every key name from string resources. One shared instance, created lazily from the application
 * context, holds the Resources and the preferences store. saveBusinessSettings and
 * saveGeneralSettings each write one group of fields through a single editor and commit it
 * synchronously. loadSettings reads both groups back, plus a few keys neither save method writes,
 * through typed getters. Each getter goes through a read helper that takes the raw value from
 * getAll() and parses its string form, so a key stored as a string, boolean or number can be read
 * as another of these types.
 */
package co.torrafen.fiskal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.torrafen.fiskal.dao.Postavke;

public class FiskalPreferences {
    public static final String BACKED_UP_INITIALLY = "BACKED_UP_INITIALLY";

    /**
     * Lazily created shared instance. It is package-visible, so code in the same package can read
     * or replace it without going through getInstance.
     */
    static FiskalPreferences instance;

    /**
     * There, and only there, we access actual preferences
     */
    private final SharedPreferences preferences;

    /**
     * Turns R.string key ids into preference key names and supplies the resource defaults used
     * when a key is absent.
     */
    private final Resources resources;

    /**
     * Private, so callers obtain instances only through getInstance.
     */
    private FiskalPreferences(final Context context) {
        this.resources = context.getResources();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the shared instance, creating it on the first call. Later calls ignore their context
     * argument entirely.
     */
    public static FiskalPreferences getInstance(final Context context) {
        if (instance == null) {
            // The application context is used so the long-lived instance holds no reference to the
            // caller's Activity or Service.
            instance = new FiskalPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Saves the business settings of the given Postavke, removing keys whose values are not set
     * (an unset sequence marker leaves the stored one)
     */
    public void saveBusinessSettings(final Postavke cis) {
        // One editor collects every change, so the whole group of business fields becomes visible
        // together at commit.
        final SharedPreferences.Editor e = preferences.edit();

        // The start date is stored as a long. Null removes the key, so loadSettings then yields 0.
        if (cis.getDatumPocetkaPrimjene() != null) {
            e.putLong(resources.getString(R.string.key_datum_pocetka_primjene), cis.getDatumPocetkaPrimjene());
        } else {
            e.remove(resources.getString(R.string.key_datum_pocetka_primjene));
        }

        if (cis.getDemoCert() != null) {
            e.putBoolean(resources.getString(R.string.key_demo_cert), cis.getDemoCert());
        } else {
            e.remove(resources.getString(R.string.key_demo_cert));
        }

        if (cis.getFiskalizacija() != null) {
            e.putBoolean(resources.getString(R.string.key_fiskalizacija), cis.getFiskalizacija());
        } else {
            e.remove(resources.getString(R.string.key_fiskalizacija));
        }

        if (cis.getOibPoduzetnika() != null) {
            e.putString(resources.getString(R.string.key_oib_poduzetnika), cis.getOibPoduzetnika());
        } else {
            e.remove(resources.getString(R.string.key_oib_poduzetnika));
        }

        if (cis.getOznakaNpu() != null) {
            e.putString(resources.getString(R.string.key_oznaka_npu), cis.getOznakaNpu());
        } else {
            e.remove(resources.getString(R.string.key_oznaka_npu));
        }

        if (cis.getOznakaPp() != null) {
            e.putString(resources.getString(R.string.key_oznaka_pp), cis.getOznakaPp());
        } else {
            e.remove(resources.getString(R.string.key_oznaka_pp));
        }

        if (cis.getOznakaPrvogRacuna() != null) {
            e.putLong(resources.getString(R.string.key_oznaka_prvog_racuna), cis.getOznakaPrvogRacuna());
        } else {
            e.remove(resources.getString(R.string.key_oznaka_prvog_racuna));
        }

        if (cis.getPdvJeUSustavu() != null) {
            e.putBoolean(resources.getString(R.string.key_pdv_je_u_sustavu), cis.getPdvJeUSustavu());
        } else {
            e.remove(resources.getString(R.string.key_pdv_je_u_sustavu));
        }

        if (cis.getR1r2() != null) {
            e.putString(resources.getString(R.string.key_r1r2), cis.getR1r2());
        } else {
            e.remove(resources.getString(R.string.key_r1r2));
        }

        // When the marker is null, loadSettings keeps returning the previously stored value, or
        // default_oznaka_sijednosti if none was ever saved.
        if (cis.getOznakaSlijednosti() != null) {
            e.putString(resources.getString(R.string.key_oznaka_slijednosti), cis.getOznakaSlijednosti());
        }

        // The company name is stored under key_tvrtka, which is the same key loadSettings reads
        // back into setNazivPoduzetnika.
        if (cis.getNazivPoduzetnika() != null) {
            e.putString(resources.getString(R.string.key_tvrtka), cis.getNazivPoduzetnika());
        } else {
            e.remove(resources.getString(R.string.key_tvrtka));
        }

        // commit() writes synchronously on the calling thread, so the values are persisted by the
        // time this method returns.
        e.commit();
    }

    /**
     * Writes the general, non-business fields of cis in one editor. Most null fields remove their
     * key. The address-type flag and the daily and period report flags instead store their
     * default, so those keys always exist after saving. Null default printers, password and
     * printer Z2 leave the stored value untouched.
     */
    public void saveGeneralSettings(final Postavke cis) {
        final SharedPreferences.Editor e = preferences.edit();

        if (cis.getValuta() != null) {
            e.putString(resources.getString(R.string.key_valuta), cis.getValuta());
        } else {
            e.remove(resources.getString(R.string.key_valuta));
        }

        if (cis.getAdresaDodatakKbr() != null) {
            e.putString(resources.getString(R.string.key_adresa_dodatak_kbr), cis.getAdresaDodatakKbr());
        } else {
            e.remove(resources.getString(R.string.key_adresa_dodatak_kbr));
        }

        // The false argument is passed as a format argument to getString, not as a fallback. A
        // resource text without format specifiers comes back unchanged. Boolean.parseBoolean then
        // yields true only for "true", ignoring case.
        if (cis.getAdresaJeFizicka() != null) {
            e.putBoolean(resources.getString(R.string.key_adresa_je_fizicka), cis.getAdresaJeFizicka());
        } else {
            e.putBoolean(resources.getString(R.string.key_adresa_je_fizicka),
                         Boolean.parseBoolean(resources.getString(R.string.default_adresa_je_fizicka, false)));
        }

        if (cis.getAdresaKbr() != null) {
            e.putString(resources.getString(R.string.key_adresa_kbr), cis.getAdresaKbr());
        } else {
            e.remove(resources.getString(R.string.key_adresa_kbr));
        }

        if (cis.getAdresaNaselje() != null) {
            e.putString(resources.getString(R.string.key_adresa_naselje), cis.getAdresaNaselje());
        } else {
            e.remove(resources.getString(R.string.key_adresa_naselje));
        }

        if (cis.getAdresaOpcina() != null) {
            e.putString(resources.getString(R.string.key_adresa_opcina), cis.getAdresaOpcina());
        } else {
            e.remove(resources.getString(R.string.key_adresa_opcina));
        }

        if (cis.getAdresaOstalo() != null) {
            e.putString(resources.getString(R.string.key_adresa_ostalo), cis.getAdresaOstalo());
        } else {
            e.remove(resources.getString(R.string.key_adresa_ostalo));
        }

        if (cis.getAdresaPtt() != null) {
            e.putString(resources.getString(R.string.key_adresa_ptt), cis.getAdresaPtt());
        } else {
            e.remove(resources.getString(R.string.key_adresa_ptt));
        }

        if (cis.getAdresaUlica() != null) {
            e.putString(resources.getString(R.string.key_adresa_ulica), cis.getAdresaUlica());
        } else {
            e.remove(resources.getString(R.string.key_adresa_ulica));
        }

        // SharedPreferences has no double type, so the value is narrowed to float. For example,
        // 12345678.9 is stored as 12345679f. getDouble later parses "1.2345679E7" back to
        // 12345679.0.
        if (cis.getAdresaBuildingNumber() != null) {
            e.putFloat(resources.getString(R.string.key_adresa_BuildingNumber), cis.getAdresaBuildingNumber().floatValue());
        } else {
            e.remove(resources.getString(R.string.key_adresa_BuildingNumber));
        }

        if (cis.getAdresaBuildingSectionNumber() != null) {
            e.putFloat(resources.getString(R.string.key_adresa_BuildingSectionNumber), cis.getAdresaBuildingSectionNumber().floatValue());
        } else {
            e.remove(resources.getString(R.string.key_adresa_BuildingSectionNumber));
        }

        if (cis.getAdresaCadastralNumber() != null) {
            e.putFloat(resources.getString(R.string.key_adresa_CadastralNumber), cis.getAdresaCadastralNumber().floatValue());
        } else {
            e.remove(resources.getString(R.string.key_adresa_CadastralNumber));
        }

        // There is no null check here. Per the SharedPreferences contract, putString with a null
        // value removes the key, which has the same effect as the branches that call remove.
        e.putString(resources.getString(R.string.key_artikli_tipke), cis.getArtikliKaoTipke());

        if (cis.getBrojStolova() != null) {
            e.putString(resources.getString(R.string.key_broj_stolova), cis.getBrojStolova());
        } else {
            e.remove(resources.getString(R.string.key_broj_stolova));
        }

        // TextUtils.isEmpty also treats "" as unset. In that case the key is removed, and
        // loadSettings falls back to "1".
        if (!TextUtils.isEmpty(cis.getBrojKopijaRacuna())) {
            e.putString(resources.getString(R.string.key_broj_kopija), cis.getBrojKopijaRacuna());
        } else {
            e.remove(resources.getString(R.string.key_broj_kopija));
        }

        if (cis.getConnectionTimeOutSec() != null) {
            e.putString(resources.getString(R.string.key_connectionTimeOutSec), cis.getConnectionTimeOutSec());
        } else {
            e.remove(resources.getString(R.string.key_connectionTimeOutSec));
        }

        // A null printer name keeps whatever printer was stored before, instead of removing it.
        if (cis.getDefaultPrinterRacuna() != null) {
            e.putString(resources.getString(R.string.key_default_printer_racuna), cis.getDefaultPrinterRacuna());
        }

        if (cis.getDefaultPrinterRacuna2() != null) {
            e.putString(resources.getString(R.string.key_default_printer_racuna2), cis.getDefaultPrinterRacuna2());
        }

        if (cis.getDnevnoArtikli() != null) {
            e.putBoolean(resources.getString(R.string.key_dnevno_artikli), cis.getDnevnoArtikli());
        } else {
            e.putBoolean(resources.getString(R.string.key_dnevno_artikli),
                         Boolean.parseBoolean(resources.getString(R.string.default_dnevno_artikli, false)));
        }

        if (cis.getDnevnoGrupe() != null) {
            e.putBoolean(resources.getString(R.string.key_dnevno_grupe), cis.getDnevnoGrupe());
        } else {
            e.putBoolean(resources.getString(R.string.key_dnevno_grupe),
                         Boolean.parseBoolean(resources.getString(R.string.default_dnevno_grupe, false)));
        }

        if (cis.getDnevnoOperateri() != null) {
            e.putBoolean(resources.getString(R.string.key_dnevno_operateri), cis.getDnevnoOperateri());
        } else {
            e.putBoolean(resources.getString(R.string.key_dnevno_operateri),
                         Boolean.parseBoolean(resources.getString(R.string.default_dnevno_operateri, false)));
        }

        if (cis.getDnevnoSati() != null) {
            e.putBoolean(resources.getString(R.string.key_dnevno_sati), cis.getDnevnoSati());
        } else {
            e.putBoolean(resources.getString(R.string.key_dnevno_sati),
                         Boolean.parseBoolean(resources.getString(R.string.default_dnevno_sati, false)));
        }

        if (cis.getEmailPoduzetnika() != null) {
            e.putString(resources.getString(R.string.key_email), cis.getEmailPoduzetnika());
        } else {
            e.remove(resources.getString(R.string.key_email));
        }

        // Unlike the report flags, this default comes from a boolean resource. loadSettings uses
        // the same resource when the key is absent.
        if (cis.getFiskalizirajTransakcijski() != null) {
            e.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske), cis.getFiskalizirajTransakcijski());
        } else {
            e.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske),
                         resources.getBoolean(R.bool.fiskaliziraj_transakcijske_default));
        }

        // A null password leaves the stored password in place.
        if (cis.getPassword() != null) {
            e.putString(resources.getString(R.string.key_password), cis.getPassword());
        }

        if (cis.getPeriodArtikli() != null) {
            e.putBoolean(resources.getString(R.string.key_period_artikli), cis.getPeriodArtikli());
        } else {
            e.putBoolean(resources.getString(R.string.key_period_artikli),
                         Boolean.parseBoolean(resources.getString(R.string.default_period_artikli, false)));
        }

        if (cis.getPeriodGrupe() != null) {
            e.putBoolean(resources.getString(R.string.key_period_grupe), cis.getPeriodGrupe());
        } else {
            e.putBoolean(resources.getString(R.string.key_period_grupe),
                         Boolean.parseBoolean(resources.getString(R.string.default_period_grupe, false)));
        }

        if (cis.getPeriodOperateri() != null) {
            e.putBoolean(resources.getString(R.string.key_period_operateri), cis.getPeriodOperateri());
        } else {
            e.putBoolean(resources.getString(R.string.key_period_operateri),
                         Boolean.parseBoolean(resources.getString(R.string.default_period_operateri, false)));
        }

        if (cis.getPeriodSati() != null) {
            e.putBoolean(resources.getString(R.string.key_period_sati), cis.getPeriodSati());
        } else {
            e.putBoolean(resources.getString(R.string.key_period_sati),
                         Boolean.parseBoolean(resources.getString(R.string.default_period_sati, false)));
        }

        if (cis.getRadniNalogNaslov() != null) {
            e.putString(resources.getString(R.string.key_radni_nalog_naslov), cis.getRadniNalogNaslov());
        } else {
            e.remove(resources.getString(R.string.key_radni_nalog_naslov));
        }

        if (cis.getRadniNalogFooter() != null) {
            e.putString(resources.getString(R.string.key_radni_nalog_footer), cis.getRadniNalogFooter());
        } else {
            e.remove(resources.getString(R.string.key_radni_nalog_footer));
        }

        if (cis.getRacunFooter() != null) {
            e.putString(resources.getString(R.string.key_racun_footer), cis.getRacunFooter());
        } else {
            e.remove(resources.getString(R.string.key_racun_footer));
        }

        if (cis.getRacunHeader() != null) {
            e.putString(resources.getString(R.string.key_racun_header), cis.getRacunHeader());
        } else {
            e.remove(resources.getString(R.string.key_racun_header));
        }

        if (cis.getRadnoVrijeme() != null) {
            e.putString(resources.getString(R.string.key_radno_vrijeme), cis.getRadnoVrijeme());
        } else {
            e.remove(resources.getString(R.string.key_radno_vrijeme));
        }

        if (cis.getSocketTimeoutSec() != null) {
            e.putString(resources.getString(R.string.key_socketTimeoutSec), cis.getSocketTimeoutSec());
        } else {
            e.remove(resources.getString(R.string.key_socketTimeoutSec));
        }

        // Stored as a string because loadSettings parses it with Integer.parseInt from
        // getStringRes. For example, 2 is stored as "2".
        if (cis.getSortiranjeArtikala() != null) {
            e.putString(resources.getString(R.string.key_artikli_sort), String.valueOf(cis.getSortiranjeArtikala()));
        } else {
            e.remove(resources.getString(R.string.key_artikli_sort));
        }

        if (cis.getZmobitel1() != null) {
            e.putString(resources.getString(R.string.key_mobitel_z1), cis.getZmobitel1());
        } else {
            e.remove(resources.getString(R.string.key_mobitel_z1));
        }

        if (cis.getZemails() != null) {
            e.putString(resources.getString(R.string.key_mail_z1), cis.getZemails());
        } else {
            e.remove(resources.getString(R.string.key_mail_z1));
        }

        // A null Z2 printer keeps the stored one.
        if (cis.getPrinterZ2() != null) {
            e.putString(resources.getString(R.string.key_printer_z2), cis.getPrinterZ2());
        }

        // Synchronous commit, as in saveBusinessSettings.
        e.commit();
    }

    /**
     * Gets preferences from SharedPreferences store
     *
     * @param result instance to fill, a new one is created when null
     * @return the filled instance
     */
    public Postavke loadSettings(Postavke result) {
        // Passing null asks for a new object. Otherwise the caller's instance is overwritten field
        // by field and returned.
        if (result == null) {
            result = new Postavke();
        }

        // Text fields fall back to "" when unset. Only the email, password, printer Z2, Z1
        // contacts and refresh token fall back to null.
        result.setValuta(getString(R.string.key_valuta, ""));
        result.setAdresaDodatakKbr(getString(R.string.key_adresa_dodatak_kbr, ""));
        // The default is parsed from the same string resource that saveGeneralSettings writes when
        // the flag is null.
        result.setAdresaJeFizicka(getBooleanRes(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka));
        result.setAdresaKbr(getString(R.string.key_adresa_kbr, ""));
        result.setAdresaNaselje(getString(R.string.key_adresa_naselje, ""));
        result.setAdresaOpcina(getString(R.string.key_adresa_opcina, ""));
        result.setAdresaOstalo(getString(R.string.key_adresa_ostalo, ""));
        result.setAdresaPtt(getString(R.string.key_adresa_ptt, ""));
        result.setAdresaUlica(getString(R.string.key_adresa_ulica, ""));
        result.setArtikliKaoTipke(getString(R.string.key_artikli_tipke, ""));
        // getDouble accepts whatever type is stored. For example, a stored 3.0f becomes "3.0" and
        // then 3.0, and a stored "" returns 0.
        result.setAdresaBuildingNumber(getDouble(R.string.key_adresa_BuildingNumber, 0));
        result.setAdresaBuildingSectionNumber(getDouble(R.string.key_adresa_BuildingSectionNumber, 0));
        result.setAdresaCadastralNumber(getDouble(R.string.key_adresa_CadastralNumber, 0));
        // The table count is kept as a string, with "0" when unset.
        result.setBrojStolova(getString(R.string.key_broj_stolova, "0"));
        result.setBrojKopijaRacuna(getString(R.string.key_broj_kopija, "1"));
        result.setConnectionTimeOutSec(getStringRes(R.string.key_connectionTimeOutSec, R.string.default_connectionTimeOutSec));
        // Passing 0 as the default resource id selects the literal default 0 in getLongRes instead
        // of a resource lookup.
        result.setDatumPocetkaPrimjene(getLongRes(R.string.key_datum_pocetka_primjene, 0));
        result.setDefaultPrinterRacuna(getString(R.string.key_default_printer_racuna, ""));
        result.setDefaultPrinterRacuna2(getString(R.string.key_default_printer_racuna2, ""));
        result.setDemoCert(getBoolean(R.string.key_demo_cert, true));
        result.setDnevnoArtikli(getBoolean(R.string.key_dnevno_artikli, false));
        result.setDnevnoGrupe(getBoolean(R.string.key_dnevno_grupe, false));
        result.setDnevnoOperateri(getBoolean(R.string.key_dnevno_operateri, false));
        result.setDnevnoSati(getBoolean(R.string.key_dnevno_sati, false));
        result.setEmailPoduzetnika(getString(R.string.key_email, null));
        result.setFiskalizacija(getBoolean(R.string.key_fiskalizacija, false));
        // Uses the same boolean resource default that saveGeneralSettings stores for a null value.
        result.setFiskalizirajTransakcijski(getBoolean(R.string.key_fiskaliziraj_transakcijske, resources.getBoolean(R.bool.fiskaliziraj_transakcijske_default)));
        result.setNazivPoduzetnika(getString(R.string.key_tvrtka, ""));
        result.setOibPoduzetnika(getString(R.string.key_oib_poduzetnika, ""));
        // getOznakaNpu supplies "1" when the key is unset.
        result.setOznakaNpu(getOznakaNpu());
        result.setOznakaPp(getString(R.string.key_oznaka_pp, "1"));
        // The first invoice mark defaults to 1.
        result.setOznakaPrvogRacuna(getLong(R.string.key_oznaka_prvog_racuna, 1L));
        result.setOznakaSlijednosti(getStringRes(R.string.key_oznaka_slijednosti, R.string.default_oznaka_sijednosti));
        result.setPassword(getString(R.string.key_password, null));
        result.setPdvJeUSustavu(getBoolean(R.string.key_pdv_je_u_sustavu, false));
        result.setPeriodArtikli(getBoolean(R.string.key_period_artikli, false));
        result.setPeriodGrupe(getBoolean(R.string.key_period_grupe, false));
        result.setPeriodOperateri(getBoolean(R.string.key_period_operateri, false));
        result.setPeriodSati(getBoolean(R.string.key_period_sati, false));
        result.setRadniNalogNaslov(getString(R.string.key_radni_nalog_naslov, ""));
        result.setRadniNalogFooter(getString(R.string.key_radni_nalog_footer, ""));
        result.setRacunFooter(getString(R.string.key_racun_footer, ""));
        result.setRacunHeader(getString(R.string.key_racun_header, ""));
        result.setRadnoVrijeme(getString(R.string.key_radno_vrijeme, ""));
        result.setR1r2(getStringRes(R.string.key_r1r2, R.string.default_r1r2));
        result.setSocketTimeoutSec(getStringRes(R.string.key_socketTimeoutSec, R.string.default_socketTimeoutSec));
        // Integer.parseInt throws NumberFormatException if the stored value or the resource
        // default is not an integer string.
        result.setSortiranjeArtikala(Integer.parseInt(getStringRes(R.string.key_artikli_sort, R.string.default_artikli_sort)));
        result.setPrinterZ2(getString(R.string.key_printer_z2, null));
        result.setZmobitel1(getString(R.string.key_mobitel_z1, null));
        result.setZemails(getString(R.string.key_mail_z1, null));
        // Neither save method writes these last three keys. They are only set through the
        // single-key save methods.
        result.setGoogleLogin(getBoolean(R.string.key_google_login, false));
        result.setRefreshToken(getString(R.string.key_refresh_token, null));
        result.setExpirationTime(getLongRes(R.string.key_expiration_time, 0));

        return result;
    }

    /**
     * Reads a boolean whose default lives in a string resource. Only the text "true" (ignoring
     * case) gives a true default.
     */
    public boolean getBooleanRes(final int keyRes, final int defaultValueRes) {
        return readBoolean(resources.getString(keyRes), Boolean.parseBoolean(resources.getString(defaultValueRes)));
    }

    /**
     * The raw value is read from getAll() instead of getBoolean, so a value stored as the string
     * "true" reads as true. Any other stored value, such as Integer 1 or "yes", reads as false.
     */
    protected boolean readBoolean(final String key, final boolean defaultValue) {
        final Object value = preferences.getAll().get(key);
        if (value == null) return defaultValue;
        return Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * An empty string is treated like a missing key and returns the default. Any other non-numeric
     * string throws NumberFormatException.
     */
    protected double readDouble(final String key, final double defaultValue) {
        final Object value = preferences.getAll().get(key);
        if (value == null || "".equals(value)) return defaultValue;
        return Double.parseDouble(String.valueOf(value));
    }

    /**
     * A defaultValueRes of 0 means there is no default resource, and the default is then 0. Any
     * other id must name an integer string.
     */
    public int getIntRes(final int keyRes, final int defaultValueRes) {
        final int defaultValue;
        if (defaultValueRes == 0) {
            defaultValue = 0;
        } else {
            defaultValue = Integer.parseInt(resources.getString(defaultValueRes));
        }
        return readInt(resources.getString(keyRes), defaultValue);
    }

    /**
     * The value is parsed from its string form. A stored float such as 3.0f gives "3.0", and a
     * long outside the int range also fails; both throw NumberFormatException.
     */
    protected int readInt(final String key, final int defaultValue) {
        final Object value = preferences.getAll().get(key);
        if (value == null) return defaultValue;
        return Integer.parseInt(String.valueOf(value));
    }

    /**
     * Uses the same zero-id rule as getIntRes, but parses the resource default as a long.
     */
    public long getLongRes(final int keyRes, final int defaultValueRes) {
        final long defaultValue;
        if (defaultValueRes == 0) {
            defaultValue = 0;
        } else {
            defaultValue = Long.parseLong(resources.getString(defaultValueRes));
        }
        return readLong(resources.getString(keyRes), defaultValue);
    }

    /**
     * A stored Integer 5 reads as 5L. A stored float or boolean throws NumberFormatException.
     */
    protected long readLong(final String key, final long defaultValue) {
        final Object value = preferences.getAll().get(key);
        if (value == null) return defaultValue;
        return Long.parseLong(String.valueOf(value));
    }

    /**
     * Non-string values are converted with String.valueOf. For example, Boolean true gives "true"
     * and Float 2.5f gives "2.5".
     */
    protected String readString(final String key, final String defaultValue) {
        final Object value = preferences.getAll().get(key);
        if (value == null) return defaultValue;
        return String.valueOf(value);
    }

    /**
     * Each single-key save method opens its own editor and commits synchronously, so one call
     * writes to disk once.
     */
    public void saveBoolean(final int keyRes, final boolean value) {
        final SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(resources.getString(keyRes), value);
        e.commit();
    }

    /**
     * Narrowed to float because SharedPreferences has no double type, so precision beyond about
     * seven significant digits is lost.
     */
    public void saveDouble(final int keyRes, final double value) {
        final SharedPreferences.Editor e = preferences.edit();
        e.putFloat(resources.getString(keyRes), (float) value);
        e.commit();
    }

    public void saveInt(final int keyRes, final int value) {
        final SharedPreferences.Editor e = preferences.edit();
        e.putInt(resources.getString(keyRes), value);
        e.commit();
    }

    public void saveLong(final int keyRes, final long value) {
        final SharedPreferences.Editor e = preferences.edit();
        e.putLong(resources.getString(keyRes), value);
        e.commit();
    }

    public void saveString(final int keyRes, final String value) {
        final SharedPreferences.Editor e = preferences.edit();
        e.putString(resources.getString(keyRes), value);
        e.commit();
    }

    /**
     * Removes one key with its own synchronous commit. Later getters then return their defaults.
     */
    public void removeKey(final int keyRes) {
        final SharedPreferences.Editor e = preferences.edit();
        e.remove(resources.getString(keyRes));
        e.commit();
    }

    public void setBackedUpInitially(final boolean backedUpInitially) {
        saveBoolean(R.string.key_backed_up_initially, backedUpInitially);
    }

    public void setOznakaNpu(final String value) {
        saveString(R.string.key_oznaka_npu, value);
    }

    /**
     * Checks whether the key is present without reading it. This separates "never stored" from
     * "stored with the default value".
     */
    public boolean containsKey(final int keyRes) {
        return preferences.contains(resources.getString(keyRes));
    }

    public boolean isBackedUpInitially() {
        return getBoolean(R.string.key_backed_up_initially, false);
    }

    public boolean getBoolean(final int keyRes, final boolean defaultValue) {
        return readBoolean(resources.getString(keyRes), defaultValue);
    }

    public double getDouble(final int keyRes, final double defaultValue) {
        return readDouble(resources.getString(keyRes), defaultValue);
    }

    public int getInt(final int keyRes, final int defaultValue) {
        return readInt(resources.getString(keyRes), defaultValue);
    }

    public long getLong(final int keyRes, final long defaultValue) {
        return readLong(resources.getString(keyRes), defaultValue);
    }

    /**
     * The default "1" applies when the key is unset. loadSettings relies on this for the Npu mark.
     */
    public String getOznakaNpu() {
        return getString(R.string.key_oznaka_npu, "1");
    }

    /**
     * Gives raw access to the store. Writes made through it bypass the resource-key helpers above.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Both the key and its default come from string resources.
     */
    public String getStringRes(final int keyRes, final int defaultValueRes) {
        return readString(resources.getString(keyRes), resources.getString(defaultValueRes));
    }

    public String getString(final int keyRes, final String defaultValue) {
        return readString(resources.getString(keyRes), defaultValue);
    }
}
