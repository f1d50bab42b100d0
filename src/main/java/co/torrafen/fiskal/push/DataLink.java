package co.torrafen.fiskal.push;

/**
 * Sadržaj "data_link" JSON-a push poruke.
 */
public class DataLink {
    public String url;
    public String title;
    public String message;
    public String button;
}
