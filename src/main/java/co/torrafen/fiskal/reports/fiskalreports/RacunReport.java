/*
 * Builds one receipt as a list of printable report lines and, separately, as plain SMS text.
 * buildLines refreshes the receipt, then appends in order: the header, the title, the customer
 * block, an item table built by the nested StavkeReport, discounts, totals and the tax table,
 * notes, payment and operator lines, fiscal codes with an optional QR code, any card-terminal
 * slips and the footer. The item table fills a shared vatNotes map that asteriskNoteLines reads
 * afterwards, so items must be built before the notes. Money values arrive as long hundredths and
 * are divided by 100 before formatting.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Moneta;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.db.RacuniPoreziBase;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;
import co.torrafen.fiskal.reports.ReportLineQR;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Common.FormatRacuna;
import co.torrafen.fiskal.util.Common.PartnerStatus;
import co.torrafen.fiskal.util.Common.Pdv0Razlozi;
import co.torrafen.fiskal.versions.Flavours;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Report for a single Racuni; all builders read the same receipt plus the three values fixed in
 * the constructor, so a fresh instance is needed if the partner or VAT status of the receipt
 * changes.
 */
public class RacunReport extends ReportBase {

	/**
	 * The receipt every builder reads; buildLines and buildSmsText call refresh() on it before
	 * reading, so changes stored since construction are picked up.
	 */
	private final Racuni racun2;
	/**
	 * Fixed at construction: the receipt's own date on the first print (print count 0), otherwise
	 * the moment the report was created, so a reprint carries the reprint time.
	 */
	private final Date receiptDate;
	/**
	 * Shared formatter for amounts and percentages in the default locale, always exactly two
	 * decimals with grouping, e.g. 1234.5 becomes "1,234.50" in an English locale.
	 */
	private final NumberFormat numberFormat;
	/**
	 * Computed once; it switches prices between net and gross, changes where totals sit relative
	 * to the tax table, enables the R-2 marker and makes buildSmsText refuse the receipt.
	 */
	private final boolean isBusinessPartner;

	public RacunReport(Resources resources, FiskalPreferences preferences, Racuni racun) {
		// The title is the template title when a template exists, else the default title string,
		// followed by a space and the receipt number; receiptHeaderLines prints it as the first
		// line.
		super(resources, preferences, (racun.getReceiptTemplate() == null ? resources.getString(R.string.RacunReport_format_racun_naslov) : racun.getReceiptTemplate().getTitle()) + " " + racun.buildNumber());
		this.racun2 = racun;
		// A print count of 0 means this is the first print, so the stored receipt date is kept.
		if (racun.getPrintCount() == 0) {
			receiptDate = racun.getDate();
		} else {
			receiptDate = Calendar.getInstance().getTime();
		}
		// Minimum and maximum fraction digits are both 2, so values are padded or rounded to
		// cents.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setGroupingUsed(true);

		// Short-circuit order matters: getStatus is only called after the partner is known to be
		// non-null, and a seller outside VAT never counts as having a business partner.
		isBusinessPartner = racun.isVatRegistered() && racun.getPartner() != null && racun.getPartner().getStatus() != PartnerStatus.Privatni.ordinal();
	}

	/**
	 * Card-terminal slip lines; buildLines only calls this when getMoneta() is non-null. The
	 * values are printed in a fixed order with a blank line first.
	 */
	private List<ReportLineBase> monetaLines() {

		List<ReportLineBase> dataLines = new LinkedList<>();
		Moneta moneta = racun2.getMoneta();

		dataLines.add(new ReportLineCrta(' '));
		dataLines.add(new ReportDataLine(new ReportLineItem("MONETA TRANSAKCIJA", ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		dataLines.add(new ReportDataLine(new ReportLineItem(moneta.getIssuerName(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

		// The last-access time is formatted in the country locale with medium date and time
		// styles.
		String dateTimeMoneta = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(moneta.getLastAccess());
		dataLines.add(new ReportDataLine(new ReportLineItem(dateTimeMoneta, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		dataLines.add(new ReportLineCrta('-'));
		dataLines.add(new ReportDataLine(new ReportLineItem("MPN: " + moneta.getMpCode(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		// Two items on one data line, both left-aligned, so the card number and card type share a
		// row.
		dataLines.add(new ReportDataLine(new ReportLineItem("VCN: " + moneta.getVcn(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem("CN: " + moneta.getCardType(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		dataLines.add(new ReportLineCrta('-'));
		dataLines.add(new ReportDataLine(new ReportLineItem("TID: " + moneta.getTid(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		dataLines.add(new ReportDataLine(new ReportLineItem("ACQ: " + moneta.getAcquirerName(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		dataLines.add(new ReportDataLine(new ReportLineItem("REF: " + moneta.getReferenceId(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		dataLines.add(new ReportDataLine(new ReportLineItem("ZNESEK: " + moneta.getAmount(), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		dataLines.add(new ReportDataLine(new ReportLineItem("STATUS: " + moneta.getStatus(), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));

		return dataLines;
	}

	/**
	 * Returns an empty list when the receipt has no partner. Otherwise it adds the name, an
	 * optional address, a tax number for non-private partners, and a due date plus payment
	 * reference only for transaction-type payments.
	 */
	private List<ReportLineBase> customerLines() {
		List<ReportLineBase> customerLines = new LinkedList<>();

		if (racun2.getPartner() == null) {
			return customerLines;
		}

		customerLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kupac), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		// Width equals the trimmed text length, so the item takes exactly as much room as its
		// text.
		customerLines.add(new ReportDataLine(new ReportLineItem(racun2.getPartner().getNaziv().trim(), racun2.getPartner().getNaziv().trim().length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		if (!TextUtils.isEmpty(racun2.getPartner().getAdresa())) {
			customerLines.add(new ReportDataLine(new ReportLineItem(racun2.getPartner().getAdresa().trim(), racun2.getPartner().getAdresa().trim().length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}
		// Private customers get no tax-number line.
		if (racun2.getPartner().getStatus() != PartnerStatus.Privatni.ordinal()) {
			// The country prefix flag is true only for partners with UsustavuPDV status.
			String oibKupca = FiskalApplicationBase.mCountry.addCountryPrefix(racun2.getPartner().getOib(), racun2.getPartner().getStatus() == PartnerStatus.UsustavuPDV.ordinal());
			customerLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_oib) + " " + oibKupca, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}
		// Case-insensitive match on the payment method's code; a null method skips the block, but
		// the method's getOznakaf must then be non-null.
		if (racun2.getPaymentMethod() != null && racun2.getPaymentMethod().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI)) {
			// Due date = receipt date + paymentDueDays, with Calendar rolling into the next month,
			// e.g. 15 March + 30 days gives 14 April.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(racun2.getDate());
			calendar.add(Calendar.DAY_OF_MONTH, racun2.getPaymentDueDays());
			customerLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_valuta_placanja) + ": " + SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(calendar.getTime()), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
			customerLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_poziv_na_broj) + ": " + racun2.buildReceiptLabel(), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		}

		return customerLines;
	}

	/**
	 * Slip for a web card payment; the stored JSON is parsed with Gson into WsPayResponse and
	 * printed label left, value right. buildLines only calls this when the WsPay data is non-null.
	 */
	private Collection<? extends ReportLineBase> wsPayLines() {
		List<ReportLineBase> wsPayLines = new LinkedList<>();

		NarudzbaActivity.WsPayResponse wsPayResponse = new Gson().fromJson(racun2.getWsPayData(), NarudzbaActivity.WsPayResponse.class);
		wsPayLines.add(new ReportLineCrta(' '));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("WWW.WSPAY.INFO", ReportLineItem.Alignement.center, ReportLineItem.Style.h2)));
		// A 16-wide left label followed by a right-aligned value; the same layout is used by most
		// rows below.
		wsPayLines.add(new ReportDataLine(new ReportLineItem("TERMINAL:", 16, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(wsPayResponse.tid, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("TRGOVAC:", 16, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(wsPayResponse.mid, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem(wsPayResponse.cardType, ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));

		wsPayLines.add(new ReportDataLine(new ReportLineItem(wsPayResponse.maskedPan, ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("PRODAJA", ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("BROJ RA\u010cUNA:" + wsPayResponse.shoppingCartId, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

		// The date-time text is split on a dot followed by whitespace, e.g. "01.02.2023. 10:15:00"
		// gives "01.02.2023" and "10:15:00". Any exception, such as fewer than two parts, falls
		// back to one combined line; if only index 1 fails, the date line has already been added
		// before the fallback line.
		try {
			String[] dateTimeSplit = TextUtils.split(wsPayResponse.dateTime, "\\.\\s+");
			wsPayLines.add(new ReportDataLine(new ReportLineItem("DATUM:", 6, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(dateTimeSplit[0], ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			wsPayLines.add(new ReportDataLine(new ReportLineItem("VRIJEME:", 8, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(dateTimeSplit[1], ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
		} catch (Exception e) {
			wsPayLines.add(new ReportDataLine(new ReportLineItem("DATUM I VRIJEME:" + wsPayResponse.dateTime, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}

		wsPayLines.add(new ReportDataLine(new ReportLineItem("STAN:", 5, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(wsPayResponse.stan, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("BROJ ODOBRENJA:", 16, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem(wsPayResponse.approvalCode, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
		// The amount is printed as the raw string from the response, not through numberFormat.
		wsPayLines.add(new ReportDataLine(new ReportLineItem("Iznos:", 16, ReportLineItem.Alignement.left, ReportLineItem.Style.bold), new ReportLineItem(wsPayResponse.totalAmount, ReportLineItem.Alignement.right, ReportLineItem.Style.bold)));
		wsPayLines.add(new ReportDataLine(new ReportLineItem("ODOBRENO", ReportLineItem.Alignement.center, ReportLineItem.Style.h2)));
		wsPayLines.add(new ReportLineCrta(' '));

		return wsPayLines;
	}

	/**
	 *
	 * @param pdvLines
	 * @return [pdvSum, baseSum]
	 */
	private long[] addTaxLines(List<? extends RacuniPoreziBase> pdvLines, List<ReportDataLine> rows) {
		long pdvAmountSum = 0, baseSum = 0;
		for (RacuniPoreziBase pdv : pdvLines) {
			String naziv = "";
			if (pdv instanceof RacuniPdv) {
				naziv = resources.getString(R.string.RacunReport_pdv_naziv);
			} else if (pdv instanceof RacuniPnp) {
				naziv = resources.getString(R.string.RacunReport_pnp_naziv);
			} else if (pdv instanceof RacuniPorezi) {
				naziv = ((RacuniPorezi) pdv).getNaziv();
			}
			// The tax rate is stored in hundredths of a percent, e.g. 2500 / 100 = 25.00, printed
			// as "25.00%".
			String percentage = numberFormat.format(Common.roundToCents(pdv.getTaxRate() / 100f)) + "%";
			long pdvAmount = pdv.getTaxAmount();
			// Column widths 7, 6, 10 and 9 match the heading row in taxTableLines, for 32
			// characters in total.
			rows.add(new ReportDataLine(
					new ReportLineItem(naziv, 7, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
					new ReportLineItem(percentage, 6, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItemDecimal(pdv.getBaseAmount() / 100.0, 2, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItemDecimal(pdvAmount / 100.0, 2, 9, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
			));
			// Sums stay in long hundredths, so adding many rows does not accumulate rounding
			// error.
			pdvAmountSum += pdvAmount;
			baseSum += pdv.getBaseAmount();
		}
		return new long[] {pdvAmountSum, baseSum};
	}

	/**
	 * Tax summary table. It is empty when there are no PNP rows, no other tax rows, and either no
	 * VAT rows or the seller is outside VAT. Otherwise: a heading, VAT rows (VAT-registered
	 * sellers only), PNP rows, other tax rows, and the total tax.
	 */
	private List<ReportLineBase> taxTableLines() {
		List<ReportLineBase> taxReports = new LinkedList<>();

		List<RacuniPdv> racunPdvs = racun2.getPdvList();
		List<RacuniPnp> racunPnps = racun2.getPnpList();
		List<RacuniPorezi> racunPorezis = racun2.getPoreziList();

		// Same condition, negated, as the one that guards the SMS tax block in buildSmsText.
		if (racunPnps.size() <= 0 && racunPorezis.size() <= 0 && (racunPdvs.size() <= 0 || !racun2.isVatRegistered())) {
			return taxReports;
		}

		taxReports.add(new ReportDataLine(
				new ReportLineItem(resources.getString(R.string.RacunReport_porez), 7, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
				new ReportLineItem(resources.getString(R.string.RacunReport_stopa), 6, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
				new ReportLineItem(resources.getString(R.string.RacunReport_osnovica), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
				new ReportLineItem(resources.getString(R.string.RacunReport_iznos_poreza), 9, ReportLineItem.Alignement.right, ReportLineItem.Style.normal))
		);
		taxReports.add(new ReportLineCrta('-'));

		// Only tax amounts are totalled here; the base sums returned by addTaxLines are ignored.
		long pdvSum = 0;

		// addTaxLines needs a List<ReportDataLine>, so rows go into a temporary list that is then
		// copied over. The list is replaced before each later call; reusing it would copy earlier
		// rows a second time.
		LinkedList<ReportDataLine> tmpLines = new LinkedList<>();

		if (racun2.isVatRegistered()) {
			pdvSum += addTaxLines(racunPdvs, tmpLines)[0];
			taxReports.addAll(tmpLines);
		}

		tmpLines = new LinkedList<>();
		pdvSum += addTaxLines(racunPnps, tmpLines)[0];
		taxReports.addAll(tmpLines);

		tmpLines = new LinkedList<>();
		pdvSum += addTaxLines(racunPorezis, tmpLines)[0];
		taxReports.addAll(tmpLines);

		taxReports.add(new ReportLineCrta('-'));
		// The 22-wide label plus the 10-wide value line up under the last two columns of the
		// 32-wide table.
		taxReports.add(new ReportDataLine(
				new ReportLineItem(resources.getString(R.string.RacunReport_ukupno_poreza), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
				new ReportLineItemDecimal(pdvSum / 100.0, 2, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

		return taxReports;
	}

	@Override
	protected List<ReportLineBase> buildFooter(long millis) {
		List<ReportLineBase> footerLines = super.buildFooter(millis);

		if (racun2.getReceiptTemplate() != null && racun2.getReceiptTemplate().getFooterText() != null) {
			int i = 0;
			for (String line : racun2.getReceiptTemplate().getFooterText().split("[\r\n]+")) {
				ReportLineItem reportLineItem = new ReportLineItem(line.trim(), line.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
				footerLines.add(i++, new ReportDataLine(reportLineItem));
			}
		}

		return footerLines;
	}

	@Override
	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> headerLines = super.buildHeader(isPdvRegistered);

		if (racun2.getReceiptTemplate() != null && racun2.getReceiptTemplate().getHeaderText() != null) {
			for (String line : racun2.getReceiptTemplate().getHeaderText().split("[\r\n]+")) {
				ReportLineItem reportLineItem = new ReportLineItem(line.trim(), line.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
				headerLines.add(new ReportDataLine(reportLineItem));
			}
		}

		return headerLines;
	}

	@Override
	public List<ReportLineBase> buildLines() {
		List<ReportLineBase> reportLines = new LinkedList<>();
		// Reloads the receipt so every builder below sees current items, taxes and fiscal codes.
		racun2.refresh();

		// The base header may be null, hence the guard.
		List<ReportLineBase> headerLines = buildHeader(racun2.isVatRegistered());
		if (headerLines != null) {
			reportLines.addAll(headerLines);
		}
		reportLines.add(new ReportLineCrta(' '));

		reportLines.addAll(receiptHeaderLines());

		reportLines.addAll(customerLines());

		// Filled as a side effect of building the item rows, with at most one note per tax group.
		HashMap<Long, String> vatNotes = new HashMap<>();
		// getFormat is used as an index into FormatRacuna.values(); the item report has no title
		// of its own.
		reportLines.addAll(new StavkeReport(racun2, vatNotes, resources, preferences, null, FormatRacuna.values()[racun2.getFormat()]).buildLines());

		reportLines.add(new ReportLineCrta('-'));

		reportLines.addAll(discountLines());
		// Layout by case: private customer: total, blank, tax table. Business partner with reverse
		// charge: total, then tax table. Business partner otherwise: tax table, then total.
		if (!isBusinessPartner) { // za privatne potrosace korak preko sumarnog poreza
			reportLines.addAll(totalLines());
			reportLines.add(new ReportLineCrta(' '));
		}
		if (racun2.isReverseCharge()) {
			if (isBusinessPartner) {
				reportLines.addAll(totalLines());
			}
			reportLines.addAll(taxTableLines());
		} else {
			reportLines.addAll(taxTableLines());
			if (isBusinessPartner) {
				reportLines.addAll(totalLines());
			}
		}

		reportLines.add(new ReportLineCrta(' '));

		reportLines.addAll(asteriskNoteLines(vatNotes));

		reportLines.addAll(returnFeeLines());

		reportLines.addAll(calculationNoteLines());

		reportLines.addAll(paymentMethodLines());

		reportLines.addAll(operatorLines());

		// Sellers outside VAT print the configured description, or the default resource text when
		// the preference is absent.
		if (!racun2.isVatRegistered()) {
			String noVatDescription = preferences.getString(R.string.key_no_vat_description, null);
			if (noVatDescription == null) {
				noVatDescription = resources.getString(R.string.RacunReport_receipt_poduzetnik_nije_u_sustavuNew);
			}
			reportLines.add(new ReportDataLine(new ReportLineItem(noVatDescription, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}

		reportLines.addAll(fiscalizationLines());

		// Card slips come after the fiscal codes and before the footer; a receipt can carry both
		// kinds.
		if (racun2.getMoneta() != null) {
			reportLines.addAll(monetaLines());
		}
		if (racun2.getWsPayData() != null) {
			reportLines.addAll(wsPayLines());
		}

		// The footer is given the receipt's own timestamp, not receiptDate.
		List<ReportLineBase> footerLines = buildFooter(racun2.getDate().getTime());
		if (footerLines != null) {
			reportLines.addAll(footerLines);
		}

		return reportLines;
	}

	/**
	 * Printed only when the discount percent differs from zero by more than 1e-6. The subtotal is
	 * the base price for business partners and the gross price otherwise. The absolute discount
	 * line appears only for private customers.
	 */
	public List<ReportLineBase> discountLines() {
		List<ReportLineBase> discountLines = new LinkedList<>();

		if (Math.abs(racun2.getDiscountPercent()) > 1e-6) {
			double medjuzbroj = isBusinessPartner ? racun2.getTotalBasePrice() : racun2.getTotalPrice();
			medjuzbroj /= 100;
			discountLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_medjuzbroj), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItemDecimal(medjuzbroj, 2, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

			discountLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_popust_posto), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem("-" + numberFormat.format(racun2.getDiscountPercent()) + "%", 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

			if (!isBusinessPartner) {
				// Absolute discount = (subtotal − return fee) × percent / 100, rounded to cents,
				// e.g. (100.00 − 0.50) × 10 / 100 = 9.95, printed as "-9.95".
				String discountApsAmount = numberFormat.format(Common.roundToCents((medjuzbroj - racun2.getReturnFee() / 100.) * racun2.getDiscountPercent() / 100));
				discountLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_popust_aps), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItem("-" + discountApsAmount, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			}
		}

		return discountLines;
	}

	/**
	 * Single line; when the payment method cannot be resolved, a placeholder string joined with
	 * the raw method id is printed instead.
	 */
	public List<ReportLineBase> paymentMethodLines() {
		List<ReportLineBase> paymentMethodLines = new LinkedList<>();
		NaciniPlacanja naciniPlacanja = racun2.getPaymentMethod();

		String naziv_placanja = naciniPlacanja != null ? naciniPlacanja.getOznaka() : resources.getString(R.string.RacunReport_nacin_placanja_placeholder) + racun2.getPaymentMethodId();
		paymentMethodLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_vrsta_placanja) + " " + naziv_placanja, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		return paymentMethodLines;
	}

	/**
	 * First line: the bold title, a 3-wide right-aligned "R-2" marker (business partner with
	 * invoice type 2 only), and a copy number when the country shows copies and the receipt was
	 * printed before. In countries that require a second signature, cancellations add the original
	 * receipt's number and date and an optional refund reason.
	 */
	public List<ReportLineBase> receiptHeaderLines() {
		List<ReportLineBase> recLines = new LinkedList<>();

		String rRacun = isBusinessPartner && racun2.getInvoiceType() == 2 ? "R-2" : "";
		ReportLineItem reportLineItem1 = new ReportLineItem(title, title.length(), Alignement.left, Style.bold);
		ReportLineItem reportLineItem2 = new ReportLineItem(rRacun, 3, Alignement.right, Style.bold);
		if (FiskalApplicationBase.mCountry.showsCopyNumber() && racun2.getPrintCount() > 0) {
			// The trailing space keeps the copy text apart from the next item.
			String kopia = resources.getString(R.string.RacunReport_kopija) + " " + racun2.getPrintCount() + " ";
			ReportLineItem reportLineItem3 = new ReportLineItem(kopia, kopia.length(), Alignement.left, Style.italic);
			recLines.add(new ReportDataLine(reportLineItem1, reportLineItem2, reportLineItem3));
		} else {
			recLines.add(new ReportDataLine(reportLineItem1, reportLineItem2));
		}

		if (FiskalApplicationBase.mCountry.requiresSecondSignature()) {
			// The referenced receipt is loaded through getStornoRacun for its number and date,
			// formatted in the country locale with short styles.
			if (racun2.getStornoRacunId() != null) {
				recLines.add(new ReportDataLine(
						new ReportLineItem(resources.getString(R.string.rpt_storno_racuna) + ":", Alignement.left, Style.italic)));
				recLines.add(new ReportDataLine(
						new ReportLineItem(racun2.getStornoRacun().buildNumber() + ", " + SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale()).format(racun2.getStornoRacun().getDate()), Alignement.left, Style.italic)));
				if (!TextUtils.isEmpty(racun2.getNapomena())) {
					recLines.add(new ReportDataLine((new ReportLineItem(resources.getString(R.string.rpt_refund_reason) + ": " + racun2.getNapomena(), Alignement.left, Style.italic))));
				}
			}

		}

		return recLines;
	}

	/**
	 * Uses the same condition as the R-2 marker in receiptHeaderLines, so the note and the marker
	 * appear together.
	 */
	public List<ReportLineBase> calculationNoteLines() {
		List<ReportLineBase> calculationNoteLines = new LinkedList<>();

		if (isBusinessPartner && racun2.getInvoiceType() == 2) {
			calculationNoteLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_obracun_prema_naplacenoj_naknadi), Alignement.left, Style.normal)));
		}

		return calculationNoteLines;
	}

	/**
	 * Falls back to a placeholder string joined with the raw operator id when the operator cannot
	 * be resolved.
	 */
	public List<ReportLineBase> operatorLines() {
		List<ReportLineBase> operatorLines = new LinkedList<>();

		Operateri operater = racun2.getOperateri();
		String oznaka_operatera = operater != null ? operater.getOznaka() : resources.getString(R.string.RacunReport_operater_placeholder) + racun2.getOperaterId();
		operatorLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_operater) + " " + oznaka_operatera, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

		return operatorLines;
	}

	/**
	 * One italic "*" note per tax group collected while the item rows were built, printed only for
	 * VAT-registered sellers. HashMap iteration gives no fixed order, so the note order need not
	 * follow the item order.
	 */
	public List<ReportLineBase> asteriskNoteLines(HashMap<Long, String> vatNotes) {
		List<ReportLineBase> notes = new LinkedList<>();

		if (racun2.isVatRegistered()) {
			for (Long grupeId : vatNotes.keySet()) {
				// The note item's width is its own length, so long notes are not cut to a column.
				notes.add(new ReportDataLine(new ReportLineItem("*", 2, ReportLineItem.Alignement.left, ReportLineItem.Style.italic), new ReportLineItem(vatNotes.get(grupeId), vatNotes.get(grupeId).length(), ReportLineItem.Alignement.left, ReportLineItem.Style.italic).withBold(true)));
			}
		}

		return notes;
	}

	/**
	 * Empty unless a return fee is set; the fee in hundredths is formatted to two decimals and
	 * substituted into a format string resource.
	 */
	public List<ReportLineBase> returnFeeLines() {
		List<ReportLineBase> returnFeeLines = new LinkedList<>();

		if (racun2.getReturnFee() != 0L) {
			String povratna_naknada = numberFormat.format(Common.roundToCents(racun2.getReturnFee() / 100.));
			povratna_naknada = String.format(resources.getString(R.string.RacunReport_format_receipt_povratna_naknada), povratna_naknada);
			returnFeeLines.add(new ReportDataLine(new ReportLineItem(povratna_naknada, povratna_naknada.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}

		return returnFeeLines;
	}

	/**
	 * Appends one slash-separated SMS tax row ending in "\n\r"; rate 2500, base 10000 and tax 2500
	 * give "name/25.00%/100.00/25.00" in an English locale.
	 */
	public void appendTaxRow(StringBuilder sb, String nazivPoreza, RacuniPoreziBase poreziBase) {
		String stopa = numberFormat.format(Common.roundToCents(poreziBase.getTaxRate() / 100.)) + "%";
		String neto = numberFormat.format(Common.roundToCents(poreziBase.getBaseAmount() / 100.));
		String pdv = numberFormat.format(Common.roundToCents(poreziBase.getTaxAmount() / 100.));

		sb.append(nazivPoreza).append('/').append(stopa).append('/').append(neto).append('/').append(pdv).append("\n\r");
	}

	/**
	 * Amount-due block. isCroatiaAfter2023 on the receipt date decides whether the EUR label comes
	 * first. A second currency is either converted from the total with eurConversionRate or taken
	 * from the stored second-currency total.
	 */
	public List<ReportLineBase> totalLines() {
		List<ReportLineBase> totalLines = new LinkedList<>();

		boolean godina2023 = isCroatiaAfter2023(racun2.getDate());

		String euro = resources.getString(R.string.RacunReport_za_platiti_valuta2, "EUR");
		String kuna = resources.getString(R.string.RacunReport_za_platiti);

		String firstLabel = godina2023 ? euro : kuna;
		String secondLabel = !godina2023 ? euro : kuna;

		// The 16-wide label plus the 16-wide amount fill a 32-character line.
		totalLines.add(new ReportDataLine(new ReportLineItem(firstLabel, 16, ReportLineItem.Alignement.left, ReportLineItem.Style.h2), new ReportLineItemDecimal(racun2.getTotal() / 100., 2, 16, ReportLineItem.Alignement.right, ReportLineItem.Style.h2)));
		// Reverse-charge receipts add a blank line and the reverse-charge note directly under the
		// amount.
		if (racun2.isReverseCharge()) {
			totalLines.add(new ReportLineCrta(' '));
			final String reverse_charge = resources.getString(R.string.Racunreport_reverse_charge);
			totalLines.add(new ReportDataLine(new ReportLineItem(reverse_charge, reverse_charge.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
		}
		if (!TextUtils.isEmpty(racun2.getSecondCurrency())) {
			// The conversion path needs the Croatian flavour and a second currency equal to
			// "EURO", ignoring case; any other currency uses the stored total.
			if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr && "EURO".compareToIgnoreCase(racun2.getSecondCurrency()) == 0) {
				float m = eurConversionRate;
				double converted = racun2.getTotal() / 100.;
				// Multiply when the first currency is EUR, divide otherwise, e.g. 753.45 / 7.5345
				// = 100.00.
				converted = godina2023 ? converted * m : converted / m;
				totalLines.add(new ReportDataLine(new ReportLineItem(secondLabel, 16, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItemDecimal(Common.roundToCents(converted), 2, 16, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
				// The rate is printed with five decimals, right-aligned across the full
				// 32-character width.
				totalLines.add(new ReportDataLine(new ReportLineItem(String.format("(Te\u010daj EUR: %.05f)", m), 32, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			} else {
				totalLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_za_platiti_valuta2, racun2.getSecondCurrency()), 16, ReportLineItem.Alignement.left, ReportLineItem.Style.normal), new ReportLineItemDecimal(racun2.getSecondCurrencyTotal() / 100., 2, 16, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			}
		}

		return totalLines;
	}

	/**
	 * Fiscal code lines appear only when fiscalization is active for the country and the receipt
	 * counts as fiscalized. Transaction-type payments are skipped when the preference to fiscalize
	 * them is off.
	 */
	public List<ReportLineBase> fiscalizationLines() {
		List<ReportLineBase> fiscalizationLines = new LinkedList<>();
		if (FiskalApplicationBase.mCountry.isFiscalizationActive()) {
			// The whole block is skipped when three things hold: the payment is transaction-type,
			// its code matches ignoring case, and the preference (defaulting to the boolean
			// resource) is false.
			if (!(racun2.getPaymentMethod() != null && racun2.getPaymentMethod().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) && preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, resources.getBoolean(R.bool.fiskaliziraj_transakcijske_default)) == false)) {

				if (isFiscalized(racun2)) {
					String jir = racun2.getJir();
					// isFiscalized also accepts the fiscalized flag without a JIR, and a JIR with
					// the flag false, so both cases print the "unavailable" text.
					if (jir == null || !racun2.getFiskaliziran()) {
						jir = resources.getString(R.string.RacunReport_nedostupan);
					}
					String zki = FiskalApplicationBase.getStringResource(R.string.RacunReport_zki) + racun2.getZki();
					jir = FiskalApplicationBase.getStringResource(R.string.RacunReport_jir) + jir;
					String zkiJir;
					// Slovenian receipts put the JIR first; all other flavours put the ZKI first.
					if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
						zkiJir = jir + " " + zki;
					} else {
						zkiJir = zki + " " + jir;
					}
					fiscalizationLines.add(new ReportDataLine(new ReportLineItem(zkiJir, zkiJir.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

					if (FiskalApplicationBase.flavourCountry.equals(Flavours.Country.si)) {
						// The QR data is computed from the ZKI, the seller tax number preference
						// (default "?") and the receipt date.
						String oib = preferences.getString(R.string.key_oib_poduzetnika, "?");
						String qrCode = FiskalCertificateSi.computeQrCodeData(racun2.getZki(), oib, racun2.getDate());
						fiscalizationLines.add(new ReportLineQR(qrCode));
					}
					if (FiskalApplicationBase.flavourCountry.equals(Flavours.Country.hr)) {
						// Croatian receipts print a QR code only when getPrintQr is true;
						// otherwise, and for other flavours, a blank line is added instead.
						if (racun2.getPrintQr() != null && racun2.getPrintQr()) {
							fiscalizationLines.add(new ReportLineQR(FiskalCertificateHr.getQrCodeData(racun2)));
						} else {
							fiscalizationLines.add(new ReportLineCrta(' '));
						}
					} else {
						fiscalizationLines.add(new ReportLineCrta(' '));
					}
				}
			}
		}

		return fiscalizationLines;
	}

	/**
	 * Plain-text receipt for SMS, with every line ending in "\n\r". It throws
	 * IllegalStateException for wholesale-format receipts and for business partners before reading
	 * anything else, then refreshes the receipt.
	 */
	public String buildSmsText() throws IllegalArgumentException {
		StringBuilder sb = new StringBuilder();

		preferences.getBoolean(R.string.key_hrvatska, true);
		if (FormatRacuna.values()[racun2.getFormat()] == FormatRacuna.Veleprodajni) {
			throw new IllegalStateException(FiskalApplicationBase.getStringResource(R.string.errVeleprodajni_racun_se_ne_moze_poslati_sms_om));
		}
		if (isBusinessPartner) {
			throw new IllegalStateException(FiskalApplicationBase.getStringResource(R.string.errR_1_r_2_racun_se_ne_moze_poslati_sms_om));
		}

		// Reloaded only after both checks pass.
		racun2.refresh();
		// naslov racuna
		sb.append(resources.getString(R.string.RacunReport_format_racun_naslov) + " " + racun2.buildNumber());
		sb.append("\n\r");
		// stavke racuna
		HashMap<Long, String> stopePorezaBilj = new HashMap<>();
		// Each item line reads quantity label, "X", price after discount, name and an optional
		// note.
		for (RacuniStavke stavka : racun2.getItems()) {
			sb.append(stavka.getFormattedItemLabel());
			sb.append('X');
			sb.append(stavka.getFormattedPriceAfterDiscount());
			sb.append(' ');
			sb.append(stavka.getArticleName());
			if (stavka.getNote() != null) {
				sb.append(String.format(" %s", stavka.getNote()));
			}
			sb.append("\n\r");
		}
		// Unlike discountLines, the subtotal here is always the gross total price, because
		// business partners never reach this point.
		if (Math.abs(racun2.getDiscountPercent()) > 1e-6/* popust */) {
			sb.append(resources.getString(R.string.RacunReport_medjuzbroj));
			sb.append(" ");
			sb.append(numberFormat.format(Common.roundToCents(racun2.getTotalPrice() / 100.))); // medjuzbroj
			sb.append(" ");
			sb.append(resources.getString(R.string.RacunReport_popust_posto));
			sb.append(" ");
			sb.append("-" + numberFormat.format(racun2.getDiscountPercent()) + "%");
			sb.append("\n\r");
		}
		if (racun2.getReturnFee() != 0) { // povratna naknada
			String povratna_naknada = numberFormat.format(Common.roundToCents(racun2.getReturnFee() / 100.));
			povratna_naknada = String.format(resources.getString(R.string.RacunReport_format_receipt_povratna_naknada), povratna_naknada);
			sb.append(povratna_naknada);
			sb.append("\n\r");
		}
		// nacin placanja
		NaciniPlacanja naciniPlacanja = racun2.getPaymentMethod();
		// The payment method name is shown in parentheses after the amount due.
		String naziv_placanja = naciniPlacanja != null ? naciniPlacanja.getOznaka() : resources.getString(R.string.RacunReport_nacin_placanja_placeholder) + racun2.getPaymentMethodId();
		// prodajna cijena
		sb.append(resources.getString(R.string.RacunReport_za_platiti));
		sb.append(' ');
		sb.append(numberFormat.format(Common.roundToCents(racun2.getTotal() / 100.)));
		sb.append(" (");
		sb.append(naziv_placanja);
		sb.append(')');
		sb.append("\n\r\n\r");
		// ukupni porez
		List<RacuniPdv> pdvs = racun2.getPdvList();
		List<RacuniPnp> pnpsList = racun2.getPnpList();
		List<RacuniPorezi> poreziList = racun2.getPoreziList();

		// Same condition as taxTableLines, so the SMS and the printed receipt list taxes in the
		// same cases.
		if (pnpsList.size() > 0 || poreziList.size() > 0 || (pdvs.size() > 0 && racun2.isVatRegistered())) {
			sb.append(resources.getString(R.string.RacunReport_porez));
			sb.append('/');
			sb.append(resources.getString(R.string.RacunReport_stopa));
			sb.append('/');
			sb.append(resources.getString(R.string.RacunReport_osnovica));
			sb.append('/');
			sb.append(resources.getString(R.string.RacunReport_iznos_poreza));
			sb.append("\n\r");

			// Total tax in hundredths, summed in the same VAT, PNP, other order as the printed
			// table.
			long ukupniPorez = 0;
			if (racun2.isVatRegistered()) {
				for (RacuniPdv pdv : pdvs) {
					appendTaxRow(sb, resources.getString(R.string.RacunReport_pdv_naziv), pdv);
					ukupniPorez += pdv.getTaxAmount();
				}
			}
			for (RacuniPnp pnp : pnpsList) {
				appendTaxRow(sb, resources.getString(R.string.RacunReport_pnp_naziv), pnp);
				ukupniPorez += pnp.getTaxAmount();
			}
			for (RacuniPorezi porez : poreziList) {
				appendTaxRow(sb, porez.getNaziv(), porez);
				ukupniPorez += porez.getTaxAmount();
			}

			String ukupnoPdv = numberFormat.format(Common.roundToCents(ukupniPorez / 100.));
			sb.append(resources.getString(R.string.RacunReport_ukupno_poreza));
			sb.append(' ');
			sb.append(ukupnoPdv);
			sb.append("\n\r\n\r");
		}

		// vat notes
		if (!racun2.isVatRegistered()) {
			String noVatDescription = preferences.getString(R.string.key_no_vat_description, null);
			if (noVatDescription == null) {
				noVatDescription = resources.getString(R.string.RacunReport_receipt_poduzetnik_nije_u_sustavuNew);
			}
			sb.append(noVatDescription);
			sb.append("\n\r");
		} else {
			for (Long grupeId : stopePorezaBilj.keySet()) {
				sb.append(String.format("* %s", stopePorezaBilj.get(grupeId)));
			}
			if (stopePorezaBilj.size() > 0) {
				sb.append("\n\r");
			}
		}
		// vrijeme
		sb.append(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(racun2.getDate()));
		sb.append("\n\r");
		// operater
		Operateri operater = racun2.getOperateri();
		String oznaka_operatera = operater != null ? operater.getOznaka() : resources.getString(R.string.RacunReport_operater_placeholder) + racun2.getOperaterId();
		sb.append(resources.getString(R.string.RacunReport_operater) + oznaka_operatera);
		sb.append("\n\r");
		// jir
		if (isFiscalized(racun2) && !(racun2.getPaymentMethod() != null && racun2.getPaymentMethod().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) && preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, this.resources.getBoolean(R.bool.fiskaliziraj_transakcijske_default)) == false)) {
			String jir = racun2.getJir();
			if (jir == null || !racun2.getFiskaliziran()) {
				jir = resources.getString(R.string.RacunReport_nedostupan);
			}

			sb.append(FiskalApplicationBase.getStringResource(R.string.RacunReport_zki));
			sb.append(racun2.getZki());
			sb.append("\n\r");
			sb.append(FiskalApplicationBase.getStringResource(R.string.RacunReport_jir));
			sb.append(jir);
			sb.append("\n\r");
		}
		// header, footer
		String receiptHeader = preferences.getString(R.string.key_racun_header, "");
		// With limit -1, empty parts are kept. Each part is followed by a space, so multi-line
		// header text becomes one line, e.g. "A\r\nB" gives "A  B ".
		for (String headerParts : receiptHeader.split("[\r\n]", -1)) {
			sb.append(headerParts);
			sb.append(' ');
		}
		// The seller tax number defaults to "?" when the preference is missing.
		String oib_poduzetnika = preferences.getString(R.string.key_oib_poduzetnika, "?");
		sb.append(resources.getString(R.string.RacunReport_oib) + ": " + oib_poduzetnika);
		sb.append("\n\r");

		String receiptFooter = preferences.getString(R.string.key_racun_footer, "");
		// The footer is flattened the same way as the header before the final line break.
		for (String footerParts : receiptFooter.split("[\n\r]", -1)) {
			sb.append(footerParts);
			sb.append(' ');
		}
		sb.append("\n\r");
		// In demo mode a test marker is appended without a trailing line break.
		if (FiskalApplicationBase.mCountry.isDemoMode()) {
			sb.append("***");
			sb.append(resources.getString(R.string.RacunReport_test));
			sb.append("***");
		}

		return sb.toString();
	}

	/**
	 * True when either a JIR is present or the fiscalized flag is set.
	 */
	private boolean isFiscalized(Racuni racun) {
		return racun.getJir() != null || racun.getFiskaliziran();
	}

	public Date getReceiptDate() {
		return receiptDate;
	}

	public Racuni getRacun() {
		return racun2;
	}

	/**
	 * Item table for a receipt: headings chosen by format, one row group per item, and no footer
	 * of its own. While building the rows it records a zero-rate note per tax group in the
	 * caller's vatNotes map.
	 */
	public static class StavkeReport extends Report {

		/**
		 * Map owned by the caller and changed here, keyed by tax group id; RacunReport reads it
		 * after the rows are built.
		 */
		private final HashMap<Long, String> vatNotes;
		private final Racuni racun;
		private final FormatRacuna format;
		/**
		 * Same rule as the outer report: VAT-registered seller, partner present, partner not
		 * private.
		 */
		private final boolean isBusinessPartner;

		public StavkeReport(Racuni racun, HashMap<Long, String> vatNotes, Resources resources, FiskalPreferences preferences, String title, FormatRacuna format) {
			super(resources, preferences, title);
			this.vatNotes = vatNotes;
			this.racun = racun;
			this.format = format;
			this.isBusinessPartner = racun.isVatRegistered() && racun.getPartner() != null && racun.getPartner().getStatus() != PartnerStatus.Privatni.ordinal();
		}

		/**
		 * Retail rows: name with an optional note in parentheses next to a right-aligned quantity,
		 * then rate, price and total, then an optional discount line. Business partners see base
		 * price and net total; others see unit and gross amounts.
		 */
		private void addRetailItem(List<ReportDataLine> reportDataLines, RacuniStavke stavka, String stopa) {
			StringBuilder articleBuilder = new StringBuilder(stavka.getArticleName());
			if (!TextUtils.isEmpty(stavka.getNote())) {
				articleBuilder.append(" (");
				articleBuilder.append(stavka.getNote());
				articleBuilder.append(")");
			}
			// A width of the label length + 1 leaves one space between the name and the quantity.
			reportDataLines.add(new ReportDataLine(
					new ReportLineItem(articleBuilder.toString(), articleBuilder.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedItemLabel(), stavka.getFormattedItemLabel().length() + 1, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
			));

			String price = isBusinessPartner ? stavka.getFormattedBasePrice() : stavka.getFormattedUnitPrice();
			String total = isBusinessPartner ? stavka.getFormattedNetTotal() : stavka.getFormattedGrossAmount();
			// Sellers outside VAT print a blank rate column.
			stopa = racun.isVatRegistered() ? stopa : "";

			reportDataLines.add(new ReportDataLine(
					new ReportLineItem(stopa, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(price, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(total, 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
			));
			// The discount line is added only when the item's percent differs from zero by more
			// than 1e-6; the amount getter depends on isBusinessPartner.
			if (Math.abs(stavka.getDiscountPercent()) > 1e-6/* popust */) {
				reportDataLines.add(new ReportDataLine(
						new ReportLineItem(resources.getString(R.string.RacunReport_popust_aps) + " " + stavka.getFormattedDiscountPercent(), 20, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(isBusinessPartner ? stavka.getFormattedMarginTax() : stavka.getFormattedDiscountTax(), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
				));
			}
		}

		/**
		 * Wholesale rows: the article code directly followed by the name and optional note, then
		 * quantity, prices, discount and net base, then rate, tax and total. Under reverse charge
		 * the tax amount and total columns are blank.
		 */
		private void addWholesaleItem(List<ReportDataLine> reportDataLines, RacuniStavke stavka, String stopa) {
			StringBuilder articleBuilder = new StringBuilder(stavka.getArticleCode());
			articleBuilder.append(stavka.getArticleName());

			if (!TextUtils.isEmpty(stavka.getNote())) {
				articleBuilder.append(" (");
				articleBuilder.append(stavka.getNote());
				articleBuilder.append(")");
			}

			boolean reverseCharge = racun.isReverseCharge();
			reportDataLines.add(new ReportDataLine(
					new ReportLineItem(articleBuilder.toString(), articleBuilder.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)
			));

			reportDataLines.add(new ReportDataLine(
					new ReportLineItem(stavka.getFormattedItemLabel(), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedBasePrice(), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedNetTotal(), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedDiscountPercent(), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedDiscount(), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(stavka.getFormattedNetBase(), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
			));
			reportDataLines.add(new ReportDataLine(
					new ReportLineItem(stopa, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(reverseCharge ? "" : stavka.getFormattedTaxAmount(), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
					new ReportLineItem(!reverseCharge ? stavka.getFormattedTotal() : "", 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
			));
		}

		@Override
		protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
			List<ReportLineBase> tableLines = new LinkedList<>();

			boolean reverseCharge = racun.isReverseCharge();

			if (format == FormatRacuna.Veleprodajni) {
				tableLines.add(new ReportDataLine(
						new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
				tableLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_rabat_posto), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_iznos_rabata), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_ukupno), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
				tableLines.add(new ReportDataLine(
						new ReportLineItem(resources.getString(R.string.RacunReport_pdv_oznaka), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(reverseCharge ? "" : resources.getString(R.string.RacunReport_iznos_pdva), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(!reverseCharge ? resources.getString(R.string.RacunReport_iznos_sa_pdv) : "", 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			} else {
				tableLines.add(new ReportDataLine(
						new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
				// The rate heading is blank for sellers outside VAT, matching the blank rate cells
				// in addRetailItem.
				String pdvDesc = racun.isVatRegistered() ? resources.getString(R.string.RacunReport_pdv) : "";
				tableLines.add(new ReportDataLine(
						new ReportLineItem(pdvDesc, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
						new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
			}
			tableLines.add(new ReportLineCrta('-'));

			return tableLines;
		}

		@Override
		public List<ReportDataLine> getDataLines() {
			List<ReportDataLine> reportDataLines = new LinkedList<>();

			for (RacuniStavke stavka : racun.getItems()) {
				String stopa = "";

				PorezneGrupe porezneGrupe = stavka.getPorezneGrupe();
				if (porezneGrupe != null && porezneGrupe.getPdv0razlog() != null) {
					stopa = "*";
					// The first item of a group creates the note; later items of the same group
					// only print "*".
					if (!vatNotes.containsKey(porezneGrupe.getId())) {
						String stopeNote = "";
						// The note is the reason text plus a space and the group name; a reason
						// matching none of the three values leaves just the space and the name.
						if (porezneGrupe.getPdv0razlog() == Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) {
							stopeNote = resources.getString(R.string.RacunReport_ne_podlijeze_oporezivanju);
						} else if (porezneGrupe.getPdv0razlog() == Pdv0Razlozi.OslobodjenoPoreza.ordinal()) {
							stopeNote = resources.getString(R.string.RacunReport_oslobodjeno_pdv_a);
						} else if (porezneGrupe.getPdv0razlog() == Pdv0Razlozi.OporezivanjeMarze.ordinal()) {
							stopeNote = resources.getString(R.string.RacunReport_oporezivo_prema_posebnom_postupku);
						}
						stopeNote += " " + porezneGrupe.getNaziv();
						vatNotes.put(porezneGrupe.getId(), stopeNote);
					}
				} else {
					stopa = stavka.getFormattedTaxRate();
				}

				if (format == FormatRacuna.Veleprodajni) {
					addWholesaleItem(reportDataLines, stavka, stopa);
				} else {
					addRetailItem(reportDataLines, stavka, stopa);
				}
			}

			return reportDataLines;
		}

		@Override
		protected List<ReportLineBase> buildFooter(long timeMillis) {
			return null;
		}
	}
}
