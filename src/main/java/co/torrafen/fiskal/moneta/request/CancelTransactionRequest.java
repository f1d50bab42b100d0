/*
 * Posts to CancelTransaction with one TransactionId element, which element omits when the id is
 * null.
 */
package co.torrafen.fiskal.moneta.request;

public class CancelTransactionRequest extends MonetaRequest {
    private final String transactionId;

    public CancelTransactionRequest(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    protected void writeContent(StringBuilder sb) {
        element(sb, "TransactionId", transactionId);
    }
}
