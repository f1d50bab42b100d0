package co.torrafen.fiskal.fiskalizacija.si.api;

import co.torrafen.fiskal.fiskalizacija.si.JWS.Base64URL;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.Input;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

/**
 * Wraps the Retrofit FuService. Responses arrive as JWS tokens, and their decoded payloads are
 * parsed into Input.
 */
public class FuRestClient {
    static final String TAG = "FuRestClient";

    private final FuService service;

    /**
     * Konstruktor
     *
     * @param apiUrl adresa API
     * @param client klijent APIa
     */
    public FuRestClient(String apiUrl, Client client) {
        //Gson parser
        Gson gson =
                new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .registerTypeAdapter(Double.class,
                                new JsonSerializer<Double>() {
                                    @Override
                                    public JsonElement serialize(
                                            Double value, Type typeOfSrc, JsonSerializationContext context) {
                                        // BigDecimal.valueOf starts from the double's decimal text,
                                        // so 2.675 gives 2.68 with HALF_UP to 2 places.
                                        BigDecimal decimal = BigDecimal.valueOf(value);
                                        return new JsonPrimitive(
                                                decimal.setScale(2, BigDecimal.ROUND_HALF_UP));
                                    }
                                })
                        .create();

        // HEADERS_AND_ARGS logs request headers and arguments, which includes the JWS being sent.
        RestAdapter adapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.HEADERS_AND_ARGS).setEndpoint(apiUrl).setConverter(new GsonConverter(gson)).setClient(client).build();

        service = adapter.create(FuService.class);
    }


    // The JWS payload is the second dot-separated, Base64URL-encoded part of the token
    private String getPayload(Jws response) throws IOException {

        // A token with no dot leaves chunks with one element, and chunks[1] then throws
        // ArrayIndexOutOfBoundsException.
        String[] chunks = response.getToken().split("\\.");

        return new String(Base64URL.decode(chunks[1]));

    }

    /**
     * Registracija poslovnog/poslovnih prostora (BusinessPremise)
     *
     * @param registerBusinessPremiseJws JWS
     * @return odgovor registracije poslovnog/poslovnih prostora.
     * @throws IOException     If a problem occurred talking to the server.
     */
    public BusinessPremiseResponse registerBusinessPremise(Jws registerBusinessPremiseJws)
            throws IOException {
        String payload = null;
        Jws response;

            response = service.registerBusinessPremise(registerBusinessPremiseJws);



            // The payload is JSON wrapped in the Input envelope.
            payload = this.getPayload(response);

            Input r = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create().fromJson(payload,Input.class);


            return r.BusinessPremiseResponse;


    }


    /**
     * Provjera dostupnosti (Echo) sustava
     *
     * @return odgovor (Echo)
     * @throws IOException   If a problem occurred talking to the server.
     */
    public FuService.EchoResponse sendEcho() throws IOException {

        FuService.EchoRequest request = new FuService.EchoRequest();
        // The server is expected to answer with this same text.
        request.EchoRequest = "test echo request";

        return service.sendEcho(request);
    }

    /**
     * Slanje JWS računa
     *
     * @param registerInvoiceJws JWS
     * @return odgovor za registraciju računa.
     * @throws IOException   If a problem occurred talking to the server.
     */
    public InvoiceResponse sendInvoice(Jws registerInvoiceJws)
            throws IOException {
        String payload;
        Jws response;

            response = service.sendInvoice(registerInvoiceJws);


            payload = this.getPayload(response);

            // If the payload has no InvoiceResponse member, this returns null.
            return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create().fromJson(payload,Input.class).InvoiceResponse;

    }

    public enum Mode {
        Production, Test
    }
}
