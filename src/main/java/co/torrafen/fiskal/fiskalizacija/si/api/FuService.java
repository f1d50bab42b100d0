/*
 * Declares the FURS REST calls for Retrofit. Premise registration and invoice posts carry a Jws
 * token both ways, and echo uses the nested classes, whose field names equal their JSON keys.
 */
package co.torrafen.fiskal.fiskalizacija.si.api;

import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * REST sučelje FURS servisa za blagajne.
 */
public interface FuService {

    @POST("/v1/cash_registers/invoices/register")
    Jws registerBusinessPremise(@Body Jws businessPremise);

    @POST("/v1/cash_registers/invoices")
    Jws sendInvoice(@Body Jws invoice);

    @POST("/v1/cash_registers/echo")
    EchoResponse sendEcho(@Body EchoRequest request);

    /**
     * Nested classes of an interface are implicitly public and static.
     */
    class EchoRequest {
        @SerializedName("EchoRequest")
        @Expose
        public String EchoRequest;
    }

    class EchoResponse {
        @SerializedName("EchoResponse")
        @Expose
        public String EchoResponse;
    }
}
