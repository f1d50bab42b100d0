package co.torrafen.fiskal.moneta.request;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

/**
 * Zahtjev prema Moneta servisu. Šalje se kao XML element nazvan po operaciji
 * (npr. &lt;Login&gt;...&lt;/Login&gt;) na adresu servisa + "/" + operacija.
 */
public abstract class MonetaRequest {

    /**
     * Naziv operacije: ime razreda bez "Request".
     */
    public String getOperation() {
        return getClass().getSimpleName().replace("Request", "");
    }

    protected abstract void writeContent(StringBuilder sb);

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append('<').append(getOperation()).append('>');
        writeContent(sb);
        sb.append("</").append(getOperation()).append('>');
        return sb.toString();
    }

    /**
     * Null vrijednost se ne piše.
     */
    protected static void element(StringBuilder sb, String tag, Object value) {
        if (value == null) {
            return;
        }
        sb.append('<').append(tag).append('>');
        BaseXml.appendEscaped(value.toString(), sb);
        sb.append("</").append(tag).append('>');
    }
}
