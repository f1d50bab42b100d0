/*
 * Produces a printer search result and delivers it to a Handler. Instead of querying a server,
 * getResponse parses a fixed JSON string with Gson. That string describes one Drive-type "save"
 * printer whose display names come from the string resource printToGoogleDrive. run calls
 * getResponse on whatever thread executes it and posts either the result or the failure.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import android.os.Handler;
import android.os.Message;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.printer_devices.PrinterDevice;

import com.google.api.client.auth.oauth2.Credential;
import com.google.gson.Gson;

public class GetPrinters implements Runnable {

    private final Handler responseHandler;

    public GetPrinters(Credential credential, Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * The resource text is spliced into the JSON as is, so it must contain no double quote or
     * backslash; otherwise Gson fails and run reports WHAT_ERROR.
     */
    public SearchResponse getResponse() {
        String printToGoogleDrive = FiskalApplicationBase.getStringByName("printToGoogleDrive");
        String s="{\"printers\":[{\"accessTime\":1316132041869,\"capsHash\":\"\",\"connectionStatus\":\"ONLINE\",\"createTime\":1311368403894,\"defaultDisplayName\":\""+printToGoogleDrive+"\",\"description\":\""+printToGoogleDrive+"\",\"displayName\":\""+printToGoogleDrive+"\",\"id\":\"__google__docs\",\"isTosAccepted\":false,\"name\":\"Save to Google Docs\",\"proxy\":\"google-wide\",\"status\":\"\",\"tags\":[\"^recent\",\"save\",\"docs\",\"pdf\",\"google\",\"__google__drive_enabled\",\"__cp_printer_passes_2018_cert__\\u003dUNKNOWN\"],\"type\":\"DRIVE\",\"updateTime\":1370287324050}],\"success\":true,\"xsrf_token\":\"XSRF_TOKEN_PLACEHOLDER\"}";
        // Gson fills SearchResponse fields whose names match the JSON keys.
        return new Gson().fromJson(s, SearchResponse.class);
    }

    @Override
    public void run() {
        // With a null handler the result or error is discarded. WHAT_SEARCHRESPONSE carries the
        // SearchResponse and WHAT_ERROR carries the exception.
        SearchResponse searchResponse = null;
        // The catch covers both the parse and the sending of the result message.
        try{
            searchResponse = getResponse();
            if(responseHandler!=null) {
                Message message = responseHandler.obtainMessage();
                message.what = PrinterDevice.WHAT_SEARCHRESPONSE;
                message.obj = searchResponse;
                message.sendToTarget();
            }
        } catch (Exception e) {
            if(responseHandler!=null) {
                Message message = responseHandler.obtainMessage();
                message.what = PrinterDevice.WHAT_ERROR;
                message.obj = e;
                message.sendToTarget();
            }
        }
    }
}
