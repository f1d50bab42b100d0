/*
 * Posts to Reverse with one TransactionId element; element skips a null id, leaving Reverse empty.
 */
package co.torrafen.fiskal.moneta.request;

/**
 * Povrat novca za dovršenu transakciju.
 */
public class ReverseRequest extends MonetaRequest {
    private final String transactionId;

    public ReverseRequest(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    protected void writeContent(StringBuilder sb) {
        element(sb, "TransactionId", transactionId);
    }
}
