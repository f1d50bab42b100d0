/*
 * Imports application settings from a sheet in which each row holds one key and its value.
 * importRows feeds every row into applySetting, which fills one shared Postavke marked as
 * imported. Failing rows are gathered into errors, and if any occurred the exception is thrown
 * before anything is saved. Otherwise a demo password may be filled in first. General settings are
 * then always saved through FiskalPreferences, while business settings are saved only while the
 * fiskalizacija preference is off.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.dao.PostavkeDao;
import co.torrafen.fiskal.util.SimpleProtector;

import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

/**
 * The DAO type parameters are only passed on to UvozGD; the parsed settings are handed to
 * FiskalPreferences.
 */
public class UvozGDsettings<T,K> extends UvozGD<T,K> {

    /**
     * Where the imported settings go; set once in the constructor and used only after all rows
     * have been read.
     */
    private final FiskalPreferences preferences;

    @Override
    public void importRows() throws Exception {
        // One object collects every row, so a key that appears twice keeps the later row's
        // non-empty value.
        Postavke postavka = new Postavke();
        postavka.setImported(true);

        // No row is skipped as a header, so the first row also goes through applySetting and takes
        // effect only if its key matches a property name.
        for (List<Object> row : rows.getValues()) {
            try {
                applySetting(row, postavka);
            }
            catch (Exception ert) {
                // Settings errors carry no row number; the message alone identifies the problem.
                errors.add(new GdGreska(null, ert.getMessage()));
            }
        }

        // Any error stops the import before saving, so a partly valid sheet changes no settings
        // through this method.
        if (errors.size()>0) {
            throw new UvozGdException(errors);
        }

        // In demo mode a sheet without a password still gets one: the demo certificate password
        // from resources, encrypted the same way as an imported password.
        if (FiskalApplicationBase.mCountry.isDemoMode() &&
                TextUtils.isEmpty(postavka.getPassword()))
        {
            postavka.setPassword(
                    SimpleProtector.encrypt(
                            FiskalApplicationBase.getStringResource(R.string.password_demo_cert)));
        }

        // General settings are saved first and in every case.
        preferences.saveGeneralSettings(postavka);
        // The flag reads as false when unset; once fiskalizacija is on, the business settings from
        // the sheet are left unsaved.
        if (!preferences.getBoolean(R.string.key_fiskalizacija, false)) {
            preferences.saveBusinessSettings(postavka);
        }
    }

    /**
     * Reads one row by the column names "id", "opis" and "vrijednost", trims each and copies the
     * value into the matching Postavke field. The object passed in is returned, so the calls
     * accumulate into the same instance.
     */
    Postavke applySetting(List<Object> row, Postavke postavka) throws Exception{
        String key = getCellValue(row, "id").trim();
        String naziv = getCellValue(row, "opis").trim();

        String val = getCellValue(row, "vrijednost").trim();
        // An empty value leaves the field as it was, so a blank cell neither clears a setting nor
        // raises an error.
        if (!TextUtils.isEmpty(val)) {

            // Keys are compared with each property's columnName without regard to case. Unknown keys are
            // ignored without an error.
            if (PostavkeDao.Properties.Adresa_dodatak_kbr.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaDodatakKbr(val);
            }
            else if (PostavkeDao.Properties.Adresa_je_fizicka.columnName.equalsIgnoreCase(key)) {
                // Flags are true only for exactly "1"; "true", "yes" and "0" all give false.
                postavka.setAdresaJeFizicka("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Adresa_kbr.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaKbr(val);
            }
            else if (PostavkeDao.Properties.Adresa_naselje.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaNaselje(val);
            }
            else if (PostavkeDao.Properties.Adresa_opcina.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaOpcina(val);
            }
            else if (PostavkeDao.Properties.Adresa_ostalo.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaOstalo(val);
            }
            else if (PostavkeDao.Properties.Adresa_ptt.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaPtt(val);
            }
            else if (PostavkeDao.Properties.Adresa_ulica.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaUlica(val);
            }
            else if (PostavkeDao.Properties.Artikli_kao_tipke.columnName.equalsIgnoreCase(key)) {
                postavka.setArtikliKaoTipke(val);
            }
            else if (PostavkeDao.Properties.Adresa_BuildingNumber.columnName.equalsIgnoreCase(key)) {
                // Building, section and cadastral numbers are parsed as doubles; any exception
                // from parsing reaches importRows and becomes an error for that row.
                postavka.setAdresaBuildingNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Adresa_BuildingSectionNumber.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaBuildingSectionNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Adresa_CadastralNumber.columnName.equalsIgnoreCase(key)) {
                postavka.setAdresaCadastralNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Broj_kopija_racuna.columnName.equalsIgnoreCase(key)) {
                postavka.setBrojKopijaRacuna(val);
            }
            else if (PostavkeDao.Properties.Broj_stolova.columnName.equalsIgnoreCase(key)) {
                postavka.setBrojStolova(val);
            }
            else if (PostavkeDao.Properties.ConnectionTimeOutSec.columnName.equalsIgnoreCase(key)) {
                postavka.setConnectionTimeOutSec(val);
            }
            else if (PostavkeDao.Properties.Datum_pocetka_primjene.columnName.equalsIgnoreCase(key)) {
                // The start date is stored as the long read from the cell, with no date-format
                // conversion here.
                postavka.setDatumPocetkaPrimjene(parseLong(val));
            }
            else if (PostavkeDao.Properties.Dnevno_artikli.columnName.equalsIgnoreCase(key)) {
                postavka.setDnevnoArtikli("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_grupe.columnName.equalsIgnoreCase(key)) {
                postavka.setDnevnoGrupe("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_operateri.columnName.equalsIgnoreCase(key)) {
                postavka.setDnevnoOperateri("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_sati.columnName.equalsIgnoreCase(key)) {
                postavka.setDnevnoSati("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.EmailPoduzetnika.columnName.equalsIgnoreCase(key)) {
                postavka.setEmailPoduzetnika(val);
            }
            else if (PostavkeDao.Properties.FiskalizirajTransakcijski.columnName.equalsIgnoreCase(key)) {
                postavka.setFiskalizirajTransakcijski("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Oib_poduzetnika.columnName.equalsIgnoreCase(key)) {
                postavka.setOibPoduzetnika((val));
            }
            else if (PostavkeDao.Properties.Oznaka_npu.columnName.equalsIgnoreCase(key)) {
                postavka.setOznakaNpu(val);
            }
            else if (PostavkeDao.Properties.Oznaka_pp.columnName.equalsIgnoreCase(key)) {
                postavka.setOznakaPp(val);
            }
            else if (PostavkeDao.Properties.Oznaka_prvog_racuna.columnName.equalsIgnoreCase(key)) {
                // The first receipt label is parsed as a number, unlike the other label fields,
                // which keep the text as given.
                postavka.setOznakaPrvogRacuna(parseLong(val));
            }
            else if (PostavkeDao.Properties.Password.columnName.equalsIgnoreCase(key)) {
                // The password is kept only in encrypted form, matching what importRows does for
                // the demo password.
                postavka.setPassword(SimpleProtector.encrypt(val));
            }
            else if (PostavkeDao.Properties.Pdv_je_u_sustavu.columnName.equalsIgnoreCase(key)) {
                postavka.setPdvJeUSustavu("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_artikli.columnName.equalsIgnoreCase(key)) {
                postavka.setPeriodArtikli("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_grupe.columnName.equalsIgnoreCase(key)) {
                postavka.setPeriodGrupe("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_operateri.columnName.equalsIgnoreCase(key)) {
                postavka.setPeriodOperateri("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_sati.columnName.equalsIgnoreCase(key)) {
                postavka.setPeriodSati("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.R1r2.columnName.equalsIgnoreCase(key)) {
                postavka.setR1r2(val);
            }
            else if (PostavkeDao.Properties.Racun_footer.columnName.equalsIgnoreCase(key)) {
                postavka.setRacunFooter(val);
            }
            else if (PostavkeDao.Properties.Radni_nalog_footer.columnName.equalsIgnoreCase(key)) {
                postavka.setRadniNalogFooter(val);
            }
            else if (PostavkeDao.Properties.Radni_nalog_naslov.columnName.equalsIgnoreCase(key)) {
                postavka.setRadniNalogNaslov(val);
            }
            else if (PostavkeDao.Properties.Racun_header.columnName.equalsIgnoreCase(key)) {
                postavka.setRacunHeader(val);
            }
            else if (PostavkeDao.Properties.Radno_vrijeme.columnName.equalsIgnoreCase(key)) {
                postavka.setRadnoVrijeme(val);
            }
            else if (PostavkeDao.Properties.SocketTimeoutSec.columnName.equalsIgnoreCase(key)) {
                postavka.setSocketTimeoutSec(val);
            }
            else if (PostavkeDao.Properties.SortiranjeArtikala.columnName.equalsIgnoreCase(key)) {
                // Sorting is read as a long and narrowed to int.
                postavka.setSortiranjeArtikala((int) parseLong(val));
            }
            else if (PostavkeDao.Properties.Zmobitel1.columnName.equalsIgnoreCase(key)) {
                postavka.setZmobitel1(val);
            }
            else if (PostavkeDao.Properties.Zemails.columnName.equalsIgnoreCase(key)) {
                postavka.setZemails(val);
            }
            else if (PostavkeDao.Properties.Naziv_poduzetnika.columnName.equalsIgnoreCase(key)) {
                postavka.setNazivPoduzetnika(val);
            }
        }

        // The log shows the description rather than the key, and masks the value when the key is
        // the password column.
        Log.v("FiskalPhone","Postavka "+ naziv+" "+
                (PostavkeDao.Properties.Password.columnName.equalsIgnoreCase(key) ? "***" : val));
        return postavka;
    }

    public UvozGDsettings(AbstractDao<T, K> dao, ValueRange rows, FiskalPreferences fiskalPrefs) {
        super(dao, rows);
        preferences = fiskalPrefs;
    }

}
