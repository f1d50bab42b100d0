/*
 * Builds a Retrofit client for the fiscalization SOAP service and offers blocking and callback
 * versions of three calls: registering business premises, sending an invoice and sending an echo.
 * The mode string chosen at construction sets the default endpoint host. Through isProduction it
 * also decides whether each call goes to the production or the test method of CisService. Requests
 * are serialized by CisPersister, and server errors become FiskalException with the service's own
 * error text when that text can be parsed.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.FaultEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoRequestEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoResponseEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovorEnvelope;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.converter.ConversionException;
import retrofit.converter.SimpleXMLConverter;

public class CisRestClient {

    /**
     * Marker for the mode argument only; it declares no retention and no values, so nothing checks
     * that callers pass one of the two constants below.
     */
    @interface Mode {}

    public static final String MODE_PRODUCTION = "prod";
    public static final String MODE_TEST = "test";

    private final CisService service;
    private final String mode;

    private static final int XML_INDENT = 0;

    /**
     * mode must not be null, because the endpoint choice calls equals on it; client is handed
     * straight to Retrofit as the HTTP transport.
     */
    public CisRestClient(final @Mode String mode, final Client client) {
        this.mode = mode;

        // Binds the Joda transforms so Simple XML can read and write LocalDate and LocalDateTime
        // fields in BaseXml's patterns; this same converter is reused below to parse error bodies.
        final RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(LocalDate.class, LocalDateTransform.class);
        matcher.bind(LocalDateTime.class, LocalDateTimeTransform.class);
        final AnnotationStrategy strategy = new AnnotationStrategy();
        final CisPersister persister = new CisPersister(strategy, matcher);
        final SimpleXMLConverter converter = new SimpleXMLConverter(persister, false);

        // A URL stored under key_cis_url takes precedence over the mode; without one, mode "prod"
        // picks the tax authority host and any other mode picks the test host, both on port 8449.
        this.service = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.HEADERS_AND_ARGS)
                .setEndpoint(FiskalApplicationBase.getPrefs().getString(R.string.key_cis_url, mode.equals(MODE_PRODUCTION) ? "https://cis.porezna-uprava.hr:8449" : "https://cistest.apis-it.hr:8449"))
                .setConverter(converter)
                .setClient(client)
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(final RetrofitError cause) {
                        // With no response, as on a network failure, there is nothing to parse, so
                        // the Retrofit error passes through unchanged.
                        if (cause == null || cause.getResponse() == null) return cause;
                        // status 500 ... get the error text from the response
                        if (cause.getResponse().getStatus() == 500) {
                            final BaseOdgovor bodyResponse;
                            try {
                                // The body is parsed as the envelope type the failed call
                                // expected, so only premises and invoice calls are examined; echo
                                // and other types give null and fall through to the original
                                // error.
                                if (cause.getSuccessType() == PoslovniProstorOdgovorEnvelope.class) {
                                    bodyResponse = ((BaseOdgovorEnvelope) converter.fromBody(cause.getResponse().getBody(), PoslovniProstorOdgovorEnvelope.class))
                                            .getOdgovor();
                                } else if (cause.getSuccessType() == RacunOdgovorEnvelope.class) {
                                    bodyResponse = ((BaseOdgovorEnvelope) converter.fromBody(cause.getResponse().getBody(), RacunOdgovorEnvelope.class))
                                            .getOdgovor();
                                } else {
                                    bodyResponse = null;
                                }

                                // Only the first listed error is reported, as its code and message
                                // joined by a space; an empty error list also falls through to the
                                // original error.
                                if (bodyResponse != null && bodyResponse.greske.size() > 0) {
                                    return new FiskalException(bodyResponse.greske.get(0).sifraGreske + " " + bodyResponse.greske.get(0).porukaGreske, cause);
                                }
                            } catch (ConversionException conversionError) {
                                // bad response ... let the fault trough
                                return cause;
                            }

                        // status 400 ... parse the fault envelope and get the fault text
                        } else if (cause.getResponse().getStatus() == 400) {
                            try {
                                // A plain converter without the date transforms is enough here,
                                // since only the fault text is read from the envelope.
                                final FaultEnvelope faultEnvelope = (FaultEnvelope) new SimpleXMLConverter(false).fromBody(cause.getResponse().getBody(), FaultEnvelope.class);
                                return new FiskalException(faultEnvelope.text, cause);
                            } catch (ConversionException e) {
                                // bad response ... let the fault trough
                                return cause;
                            }
                        }
                        // Let the fault trough
                        return cause;
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(final RequestFacade request) {
                        // Adds the SOAP 1.2 media type with a UTF-8 charset to every request.
                        request.addHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    }
                })
                .build().create(CisService.class);
    }

    /**
     * Blocking calls send the envelope as given and return the parsed reply, or throw whatever the
     * error handler produced.
     */
    public PoslovniProstorOdgovorEnvelope prijaviPoslovniProstor(final ZahtjevEnvelope prostorZahtjev) throws Exception {
        return isProduction()
                ? service.prijaviPoslovniProstor(prostorZahtjev)
                : service.prijaviPoslovniProstorTest(prostorZahtjev);
    }

    public EchoResponseEnvelope sendEcho(final String text) throws Exception {
        final EchoRequestEnvelope envelope = new EchoRequestEnvelope();
        envelope.setText(text);
        return isProduction() ? service.sendEcho(envelope) : service.sendEchoTest(envelope);
    }

    public RacunOdgovorEnvelope sendRacun(final ZahtjevEnvelope racunZahtjev) throws FiskalException {
        return isProduction() ? service.sendRacun(racunZahtjev) : service.sendRacunTest(racunZahtjev);
    }

    /**
     * Callback versions choose the same production or test method as the blocking ones, and the
     * result arrives through the callback.
     */
    public void prijaviPoslovniProstor(final ZahtjevEnvelope prostorZahtjev, final Callback<PoslovniProstorOdgovorEnvelope> cb) {
        if (isProduction()) {
            service.prijaviPoslovniProstor(prostorZahtjev, cb);
        } else {
            service.prijaviPoslovniProstorTest(prostorZahtjev, cb);
        }
    }

    public void sendEcho(final String text, final Callback<EchoResponseEnvelope> cb) {
        final EchoRequestEnvelope envelope = new EchoRequestEnvelope();
        envelope.setText(text);
        if (isProduction()) {
            service.sendEcho(envelope, cb);
        } else {
            service.sendEchoTest(envelope, cb);
        }
    }

    public void sendRacun(final ZahtjevEnvelope racunZahtjev, final Callback<RacunOdgovorEnvelope> cb) {
        if (isProduction()) {
            service.sendRacun(racunZahtjev, cb);
        } else {
            service.sendRacunTest(racunZahtjev, cb);
        }
    }


    /**
     * Only an exact match on MODE_PRODUCTION counts; MODE_TEST and any other value send every call
     * to the test methods.
     */
    boolean isProduction() {
        return MODE_PRODUCTION.equals(mode);
    }


}
