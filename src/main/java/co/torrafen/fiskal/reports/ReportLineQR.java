/*
 * Report line holding one string content, fixed at construction.
 */
package co.torrafen.fiskal.reports;

public class ReportLineQR extends ReportLineBase {

    private final String content;


    public ReportLineQR(String content) {
        super();
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
