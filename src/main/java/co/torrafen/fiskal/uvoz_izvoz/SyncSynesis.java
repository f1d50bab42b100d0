package co.torrafen.fiskal.uvoz_izvoz;

import android.database.Cursor;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.dao.AbstractDao;

public class SyncSynesis extends SyncData {


	/**
	 * dohvaca broj kao String uz zadani broj znamenki uz zadano vodece nule , koristi se kod Synesis fiksne sirine zapisa
	 * @param broj broj koji se zapisuje
	 * @param ukupnoZnamenki sirina zapisa
	 * @return broj s vodecim nulama
	 * throws IllegalArgumentException if more digits than ukupnoZnamenki has been passed in broj
	 */
	private static String formatNumber(long broj, int ukupnoZnamenki) {
		// A number wider than the field comes out longer, and the check below turns that into an
		// exception. A minus sign takes one of the places, so -5 in width 10 gives "-000000005".
		// Example: 308 in width 10 gives "0000000308", and 12345678901 in width 10 throws.
		String ret = String.format("%0" + ukupnoZnamenki + "d", broj);
		if (ret.length() > ukupnoZnamenki) {
			throw new IllegalArgumentException(String.format(FiskalApplicationBase.getStringResource(R.string.errBroj_je_prevelik_1d_max_znamenki_2d), broj, ukupnoZnamenki));
		}
		return ret;
	}

	public SyncSynesis(DaoSession daoSession) {
		super(daoSession);
	}

	@Override
	public String baseFileName() {
		return "Itemcash";
	}

	@Override
	public String fileExtension() {
		return ".txt";
	}

	@Override
	public String mimeType() {
		return "text/plain";
	}

	public final static String CHARSET_SYNESIS = "windows-1250";

	@Override
	public void exportData(Z closingReport, OutputStream outputStream ) throws IOException, UnsupportedCharsetException {

		OutputStreamWriter fstream = new OutputStreamWriter(outputStream, Charset.forName(CHARSET_SYNESIS));

		// zaglavlje - datum dana i broj Z izvjestaja
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		String Datum = sdf.format(closingReport.getZaDatum());
		// Header is 8 date digits followed by 7 id digits, so id 42 gives "0000042".
		String broj_Z_izvjestaja = String.format("%07d", closingReport.getId().longValue());

		String zaglavlje = Datum + broj_Z_izvjestaja;

		fstream.append(zaglavlje);
		fstream.append("\r\n");

		// Amounts are summed per group of rate, unit, code, name, list price and reason, so one
		// article sold at two list prices yields two lines. Each row is rounded before summing.
		// Rates are in hundredths of a percent (2500 is 25%), which is why they are divided by 100
		// twice. With 25% and no PNP, VAT is a fifth of the gross: 125.00 gives 25.00. The
		// discount combines item and bill percentages as 1-(1-a)(1-b), so 10% and 5% give 14.5%.
		final Cursor fetchRacuniData = daoSession.getDatabase().rawQuery(
				"select  racuni_stavke.STOPA_PDV,artikli.jmj,artikli.sifra,artikli.naziv, racuni_stavke.list_cijena cijena_sa_pdv,racuni_stavke.pdv0razlog,sum(racuni_stavke.kolicina) kolicina,sum(round( racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos_sa_pdv, "
				+ "sum(round( racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.povratna_naknada)/100.0 / "
				+ "(1+racuni_stavke.STOPA_PDV/100.0/100.0+racuni_stavke.STOPA_PNP/100.0/100.0)*racuni_stavke.STOPA_PDV/100.0/100.0 )) iznos_pdv, "
				+ "sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 +"
				+ "racuni_stavke.kolicina*racuni_stavke.cijena* (1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta from "
				+ "(( racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id ) join racuni on (racuni._id = racuni_stavke.ID_RACUNI)) "
				+ "left join z on (racuni.id_Z = z._id) where z._id="+ closingReport.getId() + " "
				+ "group by racuni_stavke.STOPA_PDV, artikli.jmj, artikli.sifra, artikli.naziv, racuni_stavke.list_cijena, racuni_stavke.pdv0razlog "
				+ "order by naziv "
				, null);

		// skeniraj sve preuzete rekorde i ucitaj data

		while (fetchRacuniData.moveToNext()) {

			long Stopa = fetchRacuniData.getLong(0);
			String JM = fetchRacuniData.getString(1);
			if (JM == null) JM = "";
			String PLU = fetchRacuniData.getString(2);
			if (PLU == null) PLU = "";
			String Naziv = fetchRacuniData.getString(3);
			if (Naziv == null) Naziv = "";
			long CijenaSaPDV = fetchRacuniData.getLong(4);

			// A null reason counts as Notused and so maps to 1.
			int pdv0razlog = fetchRacuniData.isNull(5) ? Common.Pdv0Razlozi.Notused.ordinal() : fetchRacuniData.getInt(5);
			// mapiraj pdv0razlog u sysnesis razlog 1 - podlijezu,2 - oslobodjeno,3 - ne podlijezu
			int pdv0razlog2 = pdv0razlog == Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal() ? 3 :
					pdv0razlog == Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal() ? 2:1;

			// Scales the summed quantity by 10 to give four implied decimals, so 1500 becomes
			// 15000.
			long Kolicina = fetchRacuniData.getLong(6) * 10; // kolicina koju saljemo je u jedinicama - 10^4
			long IznosSaPDV = fetchRacuniData.getLong(7);
			long IznosPDV = fetchRacuniData.getLong(8);
			long IznosPopust = fetchRacuniData.getLong(9);

			// A longer code would be cut by %-13.13s without notice, so it is rejected instead.
			if(PLU.length()>13) throw new IndexOutOfBoundsException(FiskalApplicationBase.getStringResource(R.string.errSifra_artikla_za_synesis_ne_smije_biti_duza_od_13_znakova));

			// The five spaces after the KPD digit fill columns 98 to 102, so the rate lands at 103
			// to 106. Name and unit are cut to 25 and 5 characters without an error.
			String itemCash = String.format("%-13.13s%-25.25s%-5.5s%1d%s%s%s%s%s%1d     %s",
					PLU, // 1:13 alfanumerička 13              PLU ili Barkod (ovisno da li se prodaje na osnovu šifre ili barkoda. Za svaki artikl u datoteci se mora nalaziti minimalno Barkod ili PLU obvezno upisan)
					Naziv, // 14:38 alfanumeric 25            Naziv artikla
					JM, //39:43 alfanumeric 5                 JM (ako je kolicina u artiklu decimalna onda mora imati "Kol" , u suprotnom "Kom"
					1, // 44:44 numerički 1                  Knjiženje (prazno=promet u ; 1= promet u & izvanredna eksp. ;     2= promet u & norm. Eksp. ;   3= povrat
					formatNumber(Kolicina,10), // 45:54 numerički 10 Kolicina množenja na 10^4 

					formatNumber(CijenaSaPDV,10), //  55:64 numerički 10 Cijena sa PDV-om  x .01  ( npr. za cijenu 3.08 EUR treba staviti 0000000308 -> 8 cifara i 2 pretpostavljena decimala)
					formatNumber(IznosSaPDV,12), // 65:76 numerički 12  Iznos (Iznos = Kolicina * Cijena) (ne može biti negativan broj)

					formatNumber(IznosPDV,10), // 77:86 numerički 10 Iznos PDV-a
					formatNumber(IznosPopust,10), // 87:96 numerički 10 // Iznos popusta (može biti negativan broj)
					pdv0razlog2,// 97:97   numerički 1              KPD (1 - podlijezu, 2 - oslobodjeno, 3 - ne podlijezu)

					formatNumber(Stopa,4) //103:106 numerički 4                 Stopa PDV x .01 (npr. 2500 za 25%)

					);

			fstream.append(itemCash);
			fstream.append("\r\n");

		}

		fetchRacuniData.close();
		fstream.close();

	}

	@Override
	public void readImport(InputStream inputStream, boolean dodaj) throws IOException, UnsupportedCharsetException {
		DeleteStoMozes ddl = new DeleteStoMozes(daoSession);

		// Articles go first because they depend on tax groups and groups. All of this happens
		// before any line is read, so a file rejected at its first line still leaves these
		// deletions done.
		ddl.deleteArtikli(dodaj); // za svaki slucaj brisi artikle koji ovise,
		ddl.deletePorezneGrupe(dodaj);
		ddl.deleteGrupe(dodaj); // mogu se i grupe

		// Clears cached entities so that later loads read the database as it is after the
		// deletions.
		daoSession.clear();

		Log.v("FiskalPhone", "u\u010ditavam Synesis artikle");

		final InputStreamReader fstream = new InputStreamReader(inputStream, Charset.forName(CHARSET_SYNESIS));
		BufferedReader br = new BufferedReader(fstream);
		// Read File Line By Line

		int rbr = 0;

		final AbstractDao<Artikli, Long> artikliDao = daoSession.getArtikliDao();

		// superscan format (bez stanja) i hashmatch format (sa stanjem u zadnjih 6 znamenki)
		final Pattern p3 = Pattern.compile("(.{13})(.{25})(.{5})(-\\d{9}|\\d{10})([1-3])([1-5])(.{5})(\\d{4})([1-5])$");
		final Pattern p5 = Pattern.compile("(.{13})(.{25})(.{5})(-\\d{9}|\\d{10})([1-3])([1-5])(.{5})(\\d{4})([1-3])(\\d{6})$");

		Pattern pOz = null;

		boolean samo4=false; // true za superscan format, false za hashmatch

		String strLine;
		while ((strLine = br.readLine()) != null) {

			rbr++;

			// format se odredjuje po prvoj liniji
			if (pOz == null) {

				if (p3.matcher(strLine).matches()) {
					pOz = p3;
					samo4 = true;
				} else if (p5.matcher(strLine).matches()) {

					pOz = p5;
					samo4 = false;
				} else {
					throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNeispravna_linija_u_ulaznoj_datoteci_) + " " + rbr + " " + (strLine));
				}
			}

			Artikli artikli = parseArticle(samo4, pOz, strLine, rbr);
			
			artikliDao.update(artikli);

		}

		br.close();
		fstream.close(); // zatvori
		inputStream.close();

	}

	protected Artikli parseArticle(boolean samo4, Pattern pOz, String strLine, int rbr) {
		String naziv;
		String sifra;
		String jm;
		long vpc;
		int pdvPosto;
		long stanjeSaDec3;
		int stopaPnp;
		int kategorija;
		int kategorija2;
		String kategorija30;

		Artikli artikl = null;
		final Matcher matcher = pOz.matcher(strLine);
		if (matcher.matches()) {

			sifra = matcher.group(1).trim();
			naziv = matcher.group(2).trim();
			jm = matcher.group(3).trim();

			vpc = Long.parseLong(matcher.group(4));
			kategorija = Integer.parseInt(matcher.group(5)); // ne koristi se
			kategorija2 = Integer.parseInt(matcher.group(6));
			kategorija30 = matcher.group(7); //5 znamenki

			pdvPosto = Integer.parseInt(matcher.group(8)); // 4 znamenke

			if (samo4) {
				// A final digit of 1 gives no PNP, and any other digit gives a PNP rate of 3000.
				// Export writes 1 exactly when the PNP rate is 0.
				stopaPnp = Integer.parseInt(matcher.group(9)) == 1 ? 0 : 3000;
				stanjeSaDec3 = 0; // superscan format ne nosi stanje
			} else {
				Integer.parseInt(matcher.group(9)); //1 je cijena, 2 je cijena sa zalihama
				stanjeSaDec3 = Long.parseLong(matcher.group(10)); //sa tri decimale
				stopaPnp = 0;
			}

			// The article is looked up by code. Barcode, description and note are cleared, and the
			// line number becomes its ordinal.
			artikl = super.findOrCreateArticle(sifra);
			artikl.setBarkod(null);
			artikl.setOpis(null);
			artikl.setCijena(vpc);
			artikl.setPovratnaNaknada(0);
			artikl.setJmj(jm);
			artikl.setNaziv(naziv);
			artikl.setNapomena(null);
			artikl.setRedniBroj(rbr);
			artikl.setDeleted(false);
			artikl.setStanje(stanjeSaDec3);

			// Only KPD 2 and 3 carry a zero-VAT reason, and other values leave it null.
			artikl.setIdPorezneGrupe(findOrCreateTaxGroup(null, pdvPosto, stopaPnp,
					kategorija2 == 2 ? Integer.valueOf(Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal()) :
					kategorija2 == 3 ? Integer.valueOf(Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) : null));

                    /* update grupe */
			Long grupaIdIz = artikl.getIdGrupe();
			// Any group an imported article refers to is set undeleted and active again.
			Grupe grupaIz = daoSession.getGrupeDao().load(grupaIdIz);
			if(grupaIz!=null) {
				grupaIz.setDeleted(false);
				grupaIz.setAktivna(true);
				daoSession.update(grupaIz);
			}

		} else {
			throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNeispravna_linija_u_ulaznoj_datoteci_) + " " + rbr + " " + strLine);
		}
		return artikl;
	}

	public void exportArticles(OutputStream outputStream, boolean samo4) throws IOException, UnsupportedCharsetException {

		List<Artikli> artikliList = daoSession.getArtikliDao().queryBuilder()
				.where(ArtikliDao.Properties.Deleted.notEq(true))
				.list();
		OutputStreamWriter fstream = new OutputStreamWriter(outputStream, Charset.forName(CHARSET_SYNESIS));

		for(Artikli a :artikliList) {

			String jm = a.getJmj()==null?"":a.getJmj();
			String plu = String.valueOf(a.getSifra());
			String naziv = a.getNaziv()==null?"":a.getNaziv();
			long cijena = a.getCijena();
			// Every article needs a tax group here, and its id must fit in five digits.
			int stopa = a.getPorezneGrupe().getStopaPdv();


			// mapiraj pdv0razlog u sysnesis razlog 1 - podlijezu,2 - oslobodjeno,3 - ne podlijezu
			Integer pdv0razlog = a.getPorezneGrupe().getPdv0razlog(); // ako nije postavljeno, kpd se odredjuje po stopi
			final int kpd; //1-25%, 2-0%,, 3-0% ne podlijezu, 4- 10%, 5- 5%
			// A set reason overrides the rate, and margin taxation is written as KPD 2 too.
			// Without a reason, only 500, 1000 and 2500 are accepted.
			if(pdv0razlog!=null && pdv0razlog!=Common.Pdv0Razlozi.Notused.ordinal()) {
				if(pdv0razlog == Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) kpd=3;
				else if(pdv0razlog == Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal() || pdv0razlog == Common.Pdv0Razlozi.OporezivanjeMarze.ordinal())kpd=2;
				else throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNepoznat_razlog_neoporezivanja) + pdv0razlog);
			} else switch(stopa) {
				case 500: kpd=5;break;
				case 1000: kpd=4;break;
				case 2500: kpd=1;break;
				default: throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNepoznata_stopa_pdv_za_sysnesis)+stopa+" "+a.getNaziv());
			}

			int barcode = a.getPorezneGrupe().getStopaPnp()==0?1:2;
			int izvOtp = a.getStanje()==0?1:2;
			long vpcStanje = a.getStanje(); // u tisucinkama

			// This part is 64 characters, and the tail adds 1 or 7. That gives lines of 65 or 71
			// characters, the lengths the import patterns expect.
			String itemCash = String.format("%-13.13s%-25.25s%-5.5s%s%1d%1d%s%s",
					plu, // 1:13 alfanumerička 13              PLU ili Barkod (ovisno da li se prodaje na osnovu šifre ili barkoda. Za svaki artikl u datoteci se mora nalaziti minimalno Barkod ili PLU obvezno upisan)
					naziv, // 14:38 alfanumeric 25            Naziv artikla
					jm, //39:43 alfanumeric 5                 JM (ako je kolicina u artiklu decimalna onda mora imati "Kol" , u suprotnom "Kom"
					formatNumber(cijena,10), //  44:53 numerički 10 Cijena sa PDV-om  x .01  ( npr. za cijenu 3.08 EUR treba staviti 0000000308 -> 8 cifara i 2 pretpostavljena decimala)
					1, // 54:54 numerički 1                  Knjiženje (prazno=promet u ; 1= promet u & izvanredna eksp. ;     2= promet u & norm. Eksp. ;   3= povrat
					kpd,// 55:55   numerički 1              KPD (1-25%, 2-0%,, 3-0% ne podlijezu, 4- 10%, 5- 5%)
					formatNumber(a.getPorezneGrupe().getId().longValue(),5), // 56:60 numerički 5 id porezne grupe

					formatNumber(stopa,4) //61:64 numerički 4                 Stopa PDV x .01 (npr. 2500 za 25%)
					);

			fstream.append(itemCash);
			// ima 2 formata hashomat i superscan

			if(samo4) {
				String superScan = String.format("%1d",barcode);
				fstream.append(superScan);
			} else {
				// Stock must fit six characters, or formatNumber throws.
				String hashMatch = String.format("%1d%s",izvOtp,formatNumber(vpcStanje,6));
				fstream.append(hashMatch);

			}
			// Records here end with a bare CR, while exportData uses CRLF.
			fstream.append("\r");
		}

		fstream.close();
	}

}
