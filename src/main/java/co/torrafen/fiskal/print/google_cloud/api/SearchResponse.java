package co.torrafen.fiskal.print.google_cloud.api;

import java.util.List;

/**
 * Odgovor s popisom pisača u oblaku (čita ga Gson).
 */
public class SearchResponse {
    public List<Printer> printers;

    public static class Printer {
        public String id;
        public String displayName;
    }
}
