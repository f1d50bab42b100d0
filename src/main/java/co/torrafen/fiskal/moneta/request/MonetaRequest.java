package co.torrafen.fiskal.moneta.request;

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
        String s = value.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        sb.append("</").append(tag).append('>');
    }
}
