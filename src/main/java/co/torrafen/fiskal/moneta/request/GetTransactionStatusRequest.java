/*
 * Posts to GetTransactionStatus with one TransactionId element; a null id leaves the
 * GetTransactionStatus element empty.
 */
package co.torrafen.fiskal.moneta.request;

public class GetTransactionStatusRequest extends MonetaRequest {
    private final String transactionId;

    public GetTransactionStatusRequest(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    protected void writeContent(StringBuilder sb) {
        element(sb, "TransactionId", transactionId);
    }
}
