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

import p4.l0_2;

import r7.a_2;

public class UvozGDsettings<T,K> extends UvozGD<T,K> {

    private final FiskalPreferences preferences;

    @Override
    public void importRows() throws Exception {
        // All rows fill this one fresh Postavke, so settings missing from the sheet keep its
        // defaults. If a key appears twice, its last non-empty value wins.
        Postavke postavka = new Postavke();
        postavka.setImported(true);

        // No header row is skipped here, and a row whose key matches no property changes nothing.
        for (List<Object> row : rows.c()) {
            try {
                applySetting(row, postavka);
            }
            catch (Exception ert) {
                // Settings errors carry no row number.
                errors.add(new GdGreska(null, ert.getMessage()));
            }
        }

        // Any failing row aborts before anything is saved, so a partly valid sheet changes no
        // settings at all.
        if (errors.size()>0) {
            throw new UvozGdException(errors);
        }

        // In demo mode, a sheet without a password gets the demo certificate password, encrypted
        // the same way as an imported one.
        if (FiskalApplicationBase.mCountry.isDemo() &&
                TextUtils.isEmpty(postavka.getPassword()))
        {
            postavka.setPassword(
                    SimpleProtector.encrypt(
                            FiskalApplicationBase.getString(R.string.password_demo_cert)));
        }

        preferences.saveGeneralSettings(postavka);
        // Business settings are written only while fiskalizacija is off, and an absent flag counts
        // as off. General settings are always written.
        if (!preferences.getBoolean(R.string.key_fiskalizacija, false)) {
            preferences.saveBusinessSettings(postavka);
        }
    }

    Postavke applySetting(List<Object> row, Postavke postavka) throws Exception{
        String key = getCellValue(row, "id").trim();
        String naziv = getCellValue(row, "opis").trim();

        String val = getCellValue(row, "vrijednost").trim();
        // An empty value skips the row, leaving that setting at its default in the new Postavke.
        if (!TextUtils.isEmpty(val)) {

            // Keys are compared with each property's e without regard to case. Unknown keys are
            // ignored without an error.
            if (PostavkeDao.Properties.Adresa_dodatak_kbr.e.equalsIgnoreCase(key)) {
                postavka.setAdresaDodatakKbr(val);
            }
            else if (PostavkeDao.Properties.Adresa_je_fizicka.e.equalsIgnoreCase(key)) {
                // Flags are true only for exactly "1"; "true", "yes" or "0" all give false.
                postavka.setAdresaJeFizicka("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Adresa_kbr.e.equalsIgnoreCase(key)) {
                postavka.setAdresaKbr(val);
            }
            else if (PostavkeDao.Properties.Adresa_naselje.e.equalsIgnoreCase(key)) {
                postavka.setAdresaNaselje(val);
            }
            else if (PostavkeDao.Properties.Adresa_opcina.e.equalsIgnoreCase(key)) {
                postavka.setAdresaOpcina(val);
            }
            else if (PostavkeDao.Properties.Adresa_ostalo.e.equalsIgnoreCase(key)) {
                postavka.setAdresaOstalo(val);
            }
            else if (PostavkeDao.Properties.Adresa_ptt.e.equalsIgnoreCase(key)) {
                postavka.setAdresaPtt(val);
            }
            else if (PostavkeDao.Properties.Adresa_ulica.e.equalsIgnoreCase(key)) {
                postavka.setAdresaUlica(val);
            }
            else if (PostavkeDao.Properties.Artikli_kao_tipke.e.equalsIgnoreCase(key)) {
                postavka.setArtikliKaoTipke(val);
            }
            else if (PostavkeDao.Properties.Adresa_BuildingNumber.e.equalsIgnoreCase(key)) {
                postavka.setAdresaBuildingNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Adresa_BuildingSectionNumber.e.equalsIgnoreCase(key)) {
                postavka.setAdresaBuildingSectionNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Adresa_CadastralNumber.e.equalsIgnoreCase(key)) {
                postavka.setAdresaCadastralNumber(parseDouble(val));
            }
            else if (PostavkeDao.Properties.Broj_kopija_racuna.e.equalsIgnoreCase(key)) {
                postavka.setBrojKopijaRacuna(val);
            }
            else if (PostavkeDao.Properties.Broj_stolova.e.equalsIgnoreCase(key)) {
                postavka.setBrojStolova(val);
            }
            else if (PostavkeDao.Properties.ConnectionTimeOutSec.e.equalsIgnoreCase(key)) {
                postavka.setConnectionTimeOutSec(val);
            }
            else if (PostavkeDao.Properties.Datum_pocetka_primjene.e.equalsIgnoreCase(key)) {
                postavka.setDatumPocetkaPrimjene(parseLong(val));
            }
            else if (PostavkeDao.Properties.Dnevno_artikli.e.equalsIgnoreCase(key)) {
                postavka.setDnevnoArtikli("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_grupe.e.equalsIgnoreCase(key)) {
                postavka.setDnevnoGrupe("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_operateri.e.equalsIgnoreCase(key)) {
                postavka.setDnevnoOperateri("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Dnevno_sati.e.equalsIgnoreCase(key)) {
                postavka.setDnevnoSati("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.EmailPoduzetnika.e.equalsIgnoreCase(key)) {
                postavka.setEmailPoduzetnika(val);
            }
            else if (PostavkeDao.Properties.FiskalizirajTransakcijski.e.equalsIgnoreCase(key)) {
                postavka.setFiskalizirajTransakcijski("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Oib_poduzetnika.e.equalsIgnoreCase(key)) {
                postavka.setOibPoduzetnika((val));
            }
            else if (PostavkeDao.Properties.Oznaka_npu.e.equalsIgnoreCase(key)) {
                postavka.setOznakaNpu(val);
            }
            else if (PostavkeDao.Properties.Oznaka_pp.e.equalsIgnoreCase(key)) {
                postavka.setOznakaPp(val);
            }
            else if (PostavkeDao.Properties.Oznaka_prvog_racuna.e.equalsIgnoreCase(key)) {
                postavka.setOznakaPrvogRacuna(parseLong(val));
            }
            else if (PostavkeDao.Properties.Password.e.equalsIgnoreCase(key)) {
                // The password is stored only in its SimpleProtector-encrypted form.
                postavka.setPassword(SimpleProtector.encrypt(val));
            }
            else if (PostavkeDao.Properties.Pdv_je_u_sustavu.e.equalsIgnoreCase(key)) {
                postavka.setPdvJeUSustavu("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_artikli.e.equalsIgnoreCase(key)) {
                postavka.setPeriodArtikli("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_grupe.e.equalsIgnoreCase(key)) {
                postavka.setPeriodGrupe("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_operateri.e.equalsIgnoreCase(key)) {
                postavka.setPeriodOperateri("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.Period_sati.e.equalsIgnoreCase(key)) {
                postavka.setPeriodSati("1".equalsIgnoreCase(val));
            }
            else if (PostavkeDao.Properties.R1r2.e.equalsIgnoreCase(key)) {
                postavka.setR1r2(val);
            }
            else if (PostavkeDao.Properties.Racun_footer.e.equalsIgnoreCase(key)) {
                postavka.setRacunFooter(val);
            }
            else if (PostavkeDao.Properties.Radni_nalog_footer.e.equalsIgnoreCase(key)) {
                postavka.setRadniNalogFooter(val);
            }
            else if (PostavkeDao.Properties.Radni_nalog_naslov.e.equalsIgnoreCase(key)) {
                postavka.setRadniNalogNaslov(val);
            }
            else if (PostavkeDao.Properties.Racun_header.e.equalsIgnoreCase(key)) {
                postavka.setRacunHeader(val);
            }
            else if (PostavkeDao.Properties.Radno_vrijeme.e.equalsIgnoreCase(key)) {
                postavka.setRadnoVrijeme(val);
            }
            else if (PostavkeDao.Properties.SocketTimeoutSec.e.equalsIgnoreCase(key)) {
                postavka.setSocketTimeoutSec(val);
            }
            else if (PostavkeDao.Properties.SortiranjeArtikala.e.equalsIgnoreCase(key)) {
                postavka.setSortiranjeArtikala((int) parseLong(val));
            }
            else if (PostavkeDao.Properties.Zmobitel1.e.equalsIgnoreCase(key)) {
                postavka.setZmobitel1(val);
            }
            else if (PostavkeDao.Properties.Zemails.e.equalsIgnoreCase(key)) {
                postavka.setZemails(val);
            }
            else if (PostavkeDao.Properties.Naziv_poduzetnika.e.equalsIgnoreCase(key)) {
                postavka.setNazivPoduzetnika(val);
            }
        }

        // Every row is logged, whether it matched or not, and the password value is masked as
        // "***".
        Log.v("FiskalPhone","Postavka "+ naziv+" "+
                (PostavkeDao.Properties.Password.e.equalsIgnoreCase(key) ? "***" : val));
        return postavka;
    }

    public UvozGDsettings(a_2<T, K> dao, l0_2 rows, FiskalPreferences fiskalPrefs) {
        super(dao, rows);
        preferences = fiskalPrefs;
    }

}
