package co.torrafen.fiskal.moneta.request;

/**
 * Traži token za plaćanje zadanog iznosa (u centima); ReferenceId je oznaka narudžbe.
 */
public class GetTokenRequest extends MonetaRequest {
    private final long amount;
    private final String referenceId;

    public GetTokenRequest(long amount, String referenceId) {
        this.amount = amount;
        this.referenceId = referenceId;
    }

    @Override
    protected void writeContent(StringBuilder sb) {
        element(sb, "Amount", amount);
        element(sb, "ReferenceId", referenceId);
    }
}
