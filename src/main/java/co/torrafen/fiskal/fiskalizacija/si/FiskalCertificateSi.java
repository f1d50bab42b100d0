/*
 * Signs and submits invoices, echo checks and business premise registrations, and reports each
 * result as an event-bus event posted on the main thread. Each request is built as JSON objects,
 * serialized by Gson and wrapped in a compact JWS. The JWS signature comes from the inherited sign
 * method, and its header names the keystore certificate. Both constructors load preferences and
 * then create a single-thread executor and the REST client, so background requests run one at a
 * time in the order they are queued. Invoice results pass through a main-looper Handler to
 * finishFiscalization before the event is posted, while premise registrations are handed to
 * PremiseRegistrationTask, which reaches the REST client through a package-level accessor.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import net.glxn.qrgen.core.image.ImageType;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.events.FiskalizacijaResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Base64URL;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;
import co.torrafen.fiskal.fiskalizacija.si.JWS.ProtectedHeader;
import co.torrafen.fiskal.fiskalizacija.si.api.FuRestClient;
import co.torrafen.fiskal.fiskalizacija.si.api.FuService;
import co.torrafen.fiskal.fiskalizacija.si.json.Header;
import co.torrafen.fiskal.fiskalizacija.si.json.Input;
import co.torrafen.fiskal.fiskalizacija.si.json.Invoice;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceIdentifier;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceRequest;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.ReferenceInvoice;
import co.torrafen.fiskal.fiskalizacija.si.json.TaxesPerSeller;
import co.torrafen.fiskal.fiskalizacija.si.json.VAT;
import co.torrafen.fiskal.util.Common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import org.joda.time.LocalDate;

import retrofit.client.OkClient;

import net.glxn.qrgen.android.QRCode;

public class FiskalCertificateSi extends FiskalCertificate {
    private static final String TAG = "FiskalCertificateSi";
    private final FiskalPreferences preferences;
    /**
     * Created in initClient during construction; invoice, echo and premise requests all go through
     * it.
     */
    private FuRestClient restClient;
    /**
     * Has one thread, so queued echo, invoice and premise requests never overlap and finish in
     * queue order.
     */
    private ExecutorService executor;

    public FiskalCertificateSi(Context context, String keyStoreName, String keyStorePassword,
                               String keyAlias, String keyAliasPassword)
            throws FiskalCertificateException, IOException {
        super(context, keyStoreName, keyStorePassword, keyAlias, keyAliasPassword);

        preferences = FiskalPreferences.getInstance(context);

        // initClient reads preferences, so the preferences assignment above must come first.
        initClient(context);
    }

    public FiskalCertificateSi(Context context, InputStream is, String keyStorePassword,
                               String keyAlias, String keyAliasPassword)
            throws FiskalCertificateException, IOException {
        super(context, is, keyStorePassword, keyAlias, keyAliasPassword);

        preferences = FiskalPreferences.getInstance(context);

        initClient(context);
    }

    /**
     * Supplies the signature algorithm name to the base class.
     */
    @Override
    protected String getSignatureAlgorithm() {
        return "SHA256withRSA";
    }

    @Override
    public String getSubject() {
        return "Z";
    }

    // Reports to the handler with what == 1 (InvoiceResponse) or what == 2 (Exception).
    private boolean submitInvoice(final Racuni racuni, final DaoSession session, final Handler handler) {
        // The request is filled field by field and is signed only once every part is built; any
        // exception on the way ends in the catch below, such as a failed validate, a non-numeric
        // tax number or an error in the response.
        final InvoiceRequest request = new InvoiceRequest();

        try {
            racuni.validate();

            Date dateTime = Calendar.getInstance().getTime();

            request.Header = new Header();
            request.Invoice = new Invoice();
            // The message ID is the stored invoice's uuid rather than a freshly generated value.
            request.Header.MessageID = racuni.getUuid();
            request.Header.DateTime = dateTime;
            // An unset preference falls back to "0"; createMessage then throws on it, so a zero
            // tax number is never sent.
            int taxNumber = Integer.parseInt(preferences.getString(R.string.key_oib_poduzetnika, "0"));
            request.Invoice.TaxNumber = taxNumber;
            request.Invoice.IssueDateTime = racuni.getDate();
            request.Invoice.numberingStructure = Invoice.NumberingStructure.B;

            request.Invoice.InvoiceIdentifier = new InvoiceIdentifier();
            request.Invoice.InvoiceIdentifier.BusinessPremiseID = racuni.getLocationCode();
            request.Invoice.InvoiceIdentifier.ElectronicDeviceID = racuni.getElectronicDeviceId();
            request.Invoice.InvoiceIdentifier.InvoiceNumber = String.valueOf(racuni.getInvoiceNumber());

            // Amounts are stored as whole hundredths, so 1250 is sent as 12.5.
            request.Invoice.InvoiceAmount = racuni.getInvoiceAmount() / 100.0d;
            request.Invoice.PaymentAmount = racuni.getTotal() / 100.0d;
            // A customer number is sent only for a partner that exists, is not of the private
            // status and has a non-empty getOib value.
            if (racuni.getPartner() != null && racuni.getPartner().getStatus() != Common.PartnerStatus.Privatni.ordinal() && !TextUtils.isEmpty(racuni.getPartner().getOib())) {
                request.Invoice.CustomerVATNumber = racuni.getPartner().getOib();
            }

            request.Invoice.TaxesPerSeller = new ArrayList<>();
            TaxesPerSeller taxesPerSeller = buildTaxesPerSeller(racuni);
            request.Invoice.TaxesPerSeller.add(taxesPerSeller);

            // A null or non-numeric operator value throws here and is reported through the handler
            // as what == 2.
            int operatorTaxNumber = Integer.parseInt(racuni.getOperateri().getOib());
            request.Invoice.OperatorTaxNumber = operatorTaxNumber;

            // The protected ID is the 32-character hex string built and signed by createMessage.
            request.Invoice.ProtectedID = createMessage(racuni, preferences);

            // A reversed invoice points back to the invoice it reverses through that invoice's
            // premise, device, number and date.
            if (racuni.getStornoRacunId() != null) {
                ReferenceInvoice referenceInvoice = new ReferenceInvoice();
                referenceInvoice.ReferenceInvoiceIdentifier = new InvoiceIdentifier();
                referenceInvoice.ReferenceInvoiceIdentifier.BusinessPremiseID = racuni.getStornoRacun().getLocationCode();
                referenceInvoice.ReferenceInvoiceIdentifier.ElectronicDeviceID = racuni.getStornoRacun().getElectronicDeviceId();
                referenceInvoice.ReferenceInvoiceIdentifier.InvoiceNumber = String.valueOf(racuni.getStornoRacun().getInvoiceNumber());
                referenceInvoice.ReferenceInvoiceIssueDateTime = racuni.getStornoRacun().getDate();
                request.Invoice.ReferenceInvoice.add(referenceInvoice);
            } else {
                request.Invoice.ReferenceInvoice = null;
            }
            request.Invoice.ReferenceSalesBook = null;

            Input input = new Input();
            input.InvoiceRequest = request;

            Jws jws = signInput(input);

            // This call blocks on the current thread, which is the executor thread when
            // doFiskalize is called from the main UI.
            InvoiceResponse invoiceResponse = restClient.sendInvoice(jws);
            // An error carried in a normal response is turned into an exception, so it takes the
            // same what == 2 path as a network failure.
            if (invoiceResponse.Error != null) {
                throw new FiskalException(invoiceResponse.Error.ErrorCode + " " + invoiceResponse.Error.ErrorMessage);
            } else {
                handler.sendMessage(handler.obtainMessage(1, invoiceResponse));
            }
        } catch (final Exception ex) {
            // The exception goes to the handler as what == 2, which posts the response event
            // carrying it on the main looper.
            handler.sendMessage(handler.obtainMessage(2, ex));
            return false;
        }
        return true;
    }

    // Decimal of the hex block padded to 39 digits, then the 8-digit number and the time, then a check digit.
    public static String computeQrCodeData(String encryptedBlock, String taxNumber, Date postedTime) {
        StringBuilder builder = new StringBuilder();
        // The hex block is read as one unsigned number; a 32-hex-digit block like the one
        // createMessage returns has at most 39 decimal digits, so the padding brings it to exactly
        // 39.
        encryptedBlock = new BigInteger(encryptedBlock, 16).toString();
        builder.append(Common.padLeft(encryptedBlock, 39, '0'));

        // A 7-digit number such as 1234567 becomes 01234567.
        builder.append(Common.padLeft(taxNumber, 8, '0'));

        // The timestamp adds twelve digits, using the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        builder.append(dateFormat.format(postedTime));

        char[] charArray = builder.toString().toCharArray();
        int s = 0;
        for (char aCharArray : charArray) {
            s += Character.digit(aCharArray, 10);
        }

        // The check digit is the digit sum modulo 10: a sum of 247 appends 7, giving 60 digits in
        // all when the parts fit their widths.
        int lastDigit = s % 10;

        builder.append(lastDigit);

        return builder.toString();
    }

    /**
     * Renders the text as a 250 by 250 PNG in memory and decodes it back into a Bitmap.
     */
    public static Bitmap createQrBitmap(String prid) {

        byte[] bytes = QRCode.from(prid)
                .withSize(250, 250)
                .to(ImageType.PNG)
                .stream()
                .toByteArray();

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Fields left null are omitted from the JSON, because signInput's Gson does not serialize
     * nulls.
     */
    private TaxesPerSeller buildTaxesPerSeller(Racuni racuni) {
        TaxesPerSeller taxesPerSeller = new TaxesPerSeller();
        taxesPerSeller.ReverseVATTaxableAmount = null;
        taxesPerSeller.FlatRateCompensation = null;
        taxesPerSeller.SellerTaxNumber = null;
        taxesPerSeller.VAT = null;

        // A VAT-registered seller reports per-rate VAT and the special amounts, and any other
        // seller reports the whole total as VAT-exempt.
        if (racuni.isVatRegistered()) {
            List<RacuniPdv> pdvItems = racuni.getPdvList();
            if (pdvItems.size() > 0) {
                for (RacuniPdv pdvItem : pdvItems) {
                    // Zero-rate entries are skipped; the list is created only for the first
                    // positive rate, so it stays null and is omitted when no rate is positive.
                    if (pdvItem.getTaxRate() > 0) {
                        VAT vat = new VAT();
                        vat.TaxRate = pdvItem.getTaxRate() / 100.0d;
                        vat.TaxableAmount = pdvItem.getBaseAmount() / 100.0d;
                        vat.TaxAmount = pdvItem.getTaxAmount() / 100.0d;
                        if (taxesPerSeller.VAT == null) {
                            taxesPerSeller.VAT = new ArrayList<>();
                        }
                        taxesPerSeller.VAT.add(vat);
                    }
                }
            }
            // A null or zero amount leaves the field unset rather than sending 0.
            if (racuni.getNontaxableAmount() != null && racuni.getNontaxableAmount() != 0) {
                taxesPerSeller.NontaxableAmount = racuni.getNontaxableAmount() / 100.0d;
            }
            if (racuni.getExemptVatAmount() != null && racuni.getExemptVatAmount() != 0) {
                taxesPerSeller.ExemptVATTaxableAmount = racuni.getExemptVatAmount() / 100.0d;
            }
            if (racuni.getSpecialTaxAmount() != null && racuni.getSpecialTaxAmount() != 0) {
                taxesPerSeller.SpecialTaxRulesAmount = racuni.getSpecialTaxAmount() / 100.0d;
            }
            if (racuni.isReverseCharge()) {
                taxesPerSeller.ReverseVATTaxableAmount = racuni.getInvoiceAmount() / 100.0d;
            }
        } else {
            // Example: a total of 4590 is sent as an exempt amount of 45.9.
            taxesPerSeller.ExemptVATTaxableAmount = racuni.getTotal() / 100.0d;
        }

        // Other taxes are the sum of both tax lists; amounts of 150 and 50 give 2.0, and a sum of
        // zero leaves the field out.
        long taxes = 0;
        List<RacuniPorezi> taxItems = racuni.getPoreziList();
        for (RacuniPorezi item : taxItems) {
            taxes += item.getTaxAmount();
        }
        List<RacuniPnp> pnpItems = racuni.getPnpList();
        for (RacuniPnp item : pnpItems) {
            taxes += item.getTaxAmount();
        }
        if (taxes != 0) {
            taxesPerSeller.OtherTaxesAmount = taxes / 100.0d;
        }

        return taxesPerSeller;
    }

    public Jws signInput(Input input) throws KeyStoreException, FiskalCertificateException {
        // The JSON text is signed exactly as produced, so changing this Gson setup changes the
        // signed payload. Dates are written without a zone; LocalDate values are written as yyyy-MM-dd.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").
                        registerTypeAdapter(LocalDate.class, new JsonSerializer<LocalDate>() {
                            @Override
                            public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
                                return new JsonPrimitive(src.toString("yyyy-MM-dd"));
                            }
                        }).
                        create();
        String jsonProtectedHeader = gson.toJson(createProtectedHeader());
        String jsonPayload = gson.toJson(input);

        Log.v(TAG, "jsonProtectedHeader " + jsonProtectedHeader);
        Log.v(TAG, "jsonPayload " + jsonPayload);

        return createJws(jsonProtectedHeader, jsonPayload);
    }

    /**
     * Builds the three-part compact form, in which each part is Base64URL-encoded and the
     * signature is computed over the UTF-8 bytes of the encoded header and payload joined by a
     * dot.
     */
    public Jws createJws(String jsonProtectedHeader, String jsonPayload) throws KeyStoreException, FiskalCertificateException {
        String base64UrlHeader = Base64URL.encode(jsonProtectedHeader.getBytes(StandardCharsets.UTF_8));
        String base64UrlPayload = Base64URL.encode(jsonPayload.getBytes(StandardCharsets.UTF_8));
        String textToSign = base64UrlHeader + "." + base64UrlPayload;
        byte[] signed = sign(textToSign.getBytes(StandardCharsets.UTF_8));

        String base64UrlSignature = Base64URL.encode(signed);

        return new Jws(base64UrlHeader + "." + base64UrlPayload + "." + base64UrlSignature);
    }

    /**
     * Copies the issuer name, subject name and serial number from the keystore certificate; a
     * KeyStoreException from getCertificate passes straight to the caller.
     */
    public ProtectedHeader createProtectedHeader() throws KeyStoreException {
        ProtectedHeader header = new ProtectedHeader();
        header.issuer_name     = getCertificate().getIssuerX500Principal().getName();
        header.subject_name    = getCertificate().getSubjectX500Principal().getName();
        header.serial          = getCertificate().getSerialNumber();

        return header;
    }

    /**
     * The demo flag defaults to true when unset. It picks the default server address and is passed
     * to MySSLTrust together with this certificate, while a stored server address preference
     * overrides the default.
     */
    void initClient(Context context)
    {
        executor = Executors.newSingleThreadExecutor();

        boolean demo = preferences.getBoolean(R.string.key_demo_cert, true);
        restClient = new FuRestClient(
                preferences.getString(R.string.key_furs_url, demo ? "https://blagajne-test.fu.gov.si:9002" : "https://blagajne.fu.gov.si:9003"),
                new OkClient(MySSLTrust.createHttpClient(demo, context, this)));
    }

    /**
     * Builds the protected ID by concatenating the tax number padded to 8 digits, the issue time,
     * the invoice number, the location code, the device ID and the amount with two decimals. The
     * string is signed, hashed with MD5 and hex-encoded to 32 lowercase characters; for example, a
     * tax number of 1234567 contributes 01234567. An unset or zero tax number throws, and any
     * signing failure is wrapped in FiskalCertificateException.
     */
    @Override
    public String createMessage(Racuni racun, FiskalPreferences prefs) throws FiskalCertificateException {
        int taxIdInt = Integer.parseInt(prefs.getString(R.string.key_oib_poduzetnika, "0"));
        if (taxIdInt == 0)
            throw new FiskalCertificateException("tax number is not set");
        String taxId = String.format("%08d", taxIdInt);
        String issueDateTime = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss").format(racun.getDate());
        long invoiceNumber = racun.getInvoiceNumber();
        String businessPrimesId = racun.getLocationCode();
        String electronicDeviceId = racun.getElectronicDeviceId();
        String invoiceAmount = String.format("%.2f", racun.getInvoiceAmount() / 100.0d);
        String strToSign = taxId + issueDateTime + invoiceNumber + businessPrimesId + electronicDeviceId + invoiceAmount;
        try {
            byte[] signedBuffer = sign(strToSign.getBytes(StandardCharsets.UTF_8));
            byte[] encoded = new Hex().encode(DigestUtils.md5(signedBuffer));
            return new String(encoded);
        } catch (Exception ex) {
            throw new FiskalCertificateException(ex);
        }
    }

    /**
     * Returns at once, and the echo runs on the executor. The result is posted on the main looper
     * as EchoResponseEventSi: true for a non-empty echo, false for an empty or null one, or
     * carrying the caught exception.
     */
    @Override
    public void sendEcho(DaoSession session) throws FiskalException {
        final Handler handler = new Handler(Looper.getMainLooper());
        final EventBus eventBus = FiskalApplicationBase.getEventBus();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final FuService.EchoResponse echoResponse = restClient.sendEcho();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(echoResponse.EchoResponse))
                                eventBus.post(new EchoResponseEventSi(false));
                            else
                                eventBus.post(new EchoResponseEventSi(true));
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new EchoResponseEventSi(ex));
                        }
                    });
                }
            };
        });
    }

    /**
     * From the main UI the submission is queued on the executor and true is returned before any
     * result exists. Otherwise it runs on the caller's thread and returns submitInvoice's result.
     * Either way, the outcome reaches the handler below on the main looper.
     */
    @Override
    protected boolean doFiskalize(boolean fromMainUi, final DaoSession session, final Racuni racuni,
                                  final RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste,
                                  final String drugaKopija) throws FiskalException {
        // A message with what == 2 carries an exception; every other what value is treated as a
        // successful InvoiceResponse.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    Exception ex = (Exception) msg.obj;
                    finishFiscalization(session, racuni, racunOdrediste, drugaKopija, ex);
                    eventBus.post(new FiskalizacijaResponseEventSi(racuni, ex));
                } else {
                    InvoiceResponse response = (InvoiceResponse) msg.obj;
                    // The invoice receives the server's unique ID and header time before
                    // finishFiscalization is called on it.
                    racuni.setJir(response.UniqueInvoiceID);
                    racuni.setVrijemeFiskalizacije(response.Header.DateTime);
                    finishFiscalization(session, racuni, racunOdrediste, drugaKopija, null);
                    eventBus.post(new FiskalizacijaResponseEventSi(racuni, null));
                }
            }
        };

        if (fromMainUi) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    submitInvoice(racuni, session, handler);
                }
            });
            return true;
        } else {
            return submitInvoice(racuni, session, handler);
        }
    }

    /**
     * True when the issuer name contains the text CN=Tax CA Test anywhere, since find matches
     * substrings.
     */
    @Override
    public boolean isDemo() throws KeyStoreException {
        String isuerName = getCertificate().getIssuerX500Principal().getName();
        Pattern p = Pattern.compile("CN=Tax CA Test");
        Matcher m = p.matcher(isuerName);
        return m.find();
    }

    /**
     * Returns the eight digits after OU= in the subject name, or null when there are none. Because
     * the leading .* is greedy, the last such OU wins; a subject containing OU=12345678 gives
     * 12345678.
     */
    @Override
    public String getOib() throws KeyStoreException {
        String subjectName = getCertificate().getSubjectX500Principal().getName();
        Pattern pattern = Pattern.compile(".*OU=(\\d{8}).*", Pattern.DOTALL);
        Matcher m = pattern.matcher(subjectName);
        if (m.matches())
            return m.group(1);
        else
            return null;
    }

    /**
     * Queues the registration behind any pending executor work; the task reports back through this
     * main-looper handler.
     */
    @Override
    public void sendPrijavaPp(final DaoSession session, final PrijavePp pp) throws FiskalException {
        final Handler handler = new Handler(Looper.getMainLooper());
        final EventBus eventBus = FiskalApplicationBase.getEventBus();

        executor.execute(new PremiseRegistrationTask(this, pp, handler, session, eventBus));
    }

    // Lets the premise registration task reach the private REST client.
    static FuRestClient getRestClient(FiskalCertificateSi certificate) {
        return certificate.restClient;
    }
}
