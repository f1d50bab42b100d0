/*
 * Declares the CIS SOAP endpoints as a Retrofit interface. Each of the three operations (premise
 * registration, echo, invoice) has a production and a test variant that differ only in the posted
 * path. Each variant comes in a blocking form that returns the parsed response envelope and a void
 * form that hands it to a Callback. Registration and invoice calls post a ZahtjevEnvelope, and
 * echo posts an EchoRequestEnvelope.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoRequestEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoResponseEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovorEnvelope;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * SOAP servis CIS-a. Produkcijski i testni servis imaju različite putanje.
 */
public interface CisService {
    /**
     * Both paths are relative to the endpoint the Retrofit adapter is built with, so choosing a
     * ...Test method is what sends a request to the test path.
     */
    String PATH = "/FiskalizacijaService";
    String PATH_TEST = "/FiskalizacijaServiceTest";

    @POST(PATH)
    PoslovniProstorOdgovorEnvelope prijaviPoslovniProstor(@Body ZahtjevEnvelope zahtjev) throws FiskalException;

    @POST(PATH_TEST)
    PoslovniProstorOdgovorEnvelope prijaviPoslovniProstorTest(@Body ZahtjevEnvelope zahtjev) throws FiskalException;

    @POST(PATH)
    EchoResponseEnvelope sendEcho(@Body EchoRequestEnvelope zahtjev);

    @POST(PATH_TEST)
    EchoResponseEnvelope sendEchoTest(@Body EchoRequestEnvelope zahtjev);

    @POST(PATH)
    RacunOdgovorEnvelope sendRacun(@Body ZahtjevEnvelope zahtjev) throws FiskalException;

    @POST(PATH_TEST)
    RacunOdgovorEnvelope sendRacunTest(@Body ZahtjevEnvelope zahtjev) throws FiskalException;

    /**
     * Retrofit treats a void method whose last parameter is a Callback as asynchronous, so these
     * overloads return at once and report the result or error through cb.
     */
    @POST(PATH)
    void prijaviPoslovniProstor(@Body ZahtjevEnvelope zahtjev, Callback<PoslovniProstorOdgovorEnvelope> cb);

    @POST(PATH_TEST)
    void prijaviPoslovniProstorTest(@Body ZahtjevEnvelope zahtjev, Callback<PoslovniProstorOdgovorEnvelope> cb);

    @POST(PATH)
    void sendEcho(@Body EchoRequestEnvelope zahtjev, Callback<EchoResponseEnvelope> cb);

    @POST(PATH_TEST)
    void sendEchoTest(@Body EchoRequestEnvelope zahtjev, Callback<EchoResponseEnvelope> cb);

    @POST(PATH)
    void sendRacun(@Body ZahtjevEnvelope zahtjev, Callback<RacunOdgovorEnvelope> cb);

    @POST(PATH_TEST)
    void sendRacunTest(@Body ZahtjevEnvelope zahtjev, Callback<RacunOdgovorEnvelope> cb);
}
