/*
 * Parses a transaction-status reply into one object carrying the transaction's identifiers, status
 * code, amount, last-access time, error fields and card details. parse makes a single pass over
 * the pull-parser events. Each recognised closing tag sends the text collected since the last
 * opening tag to its setter, converting numbers with Integer.parseInt and the LastAccess timestamp
 * with SimpleDateFormat. The STATUSES table and the STATUS_ constants name the codes that
 * getStatus returns. Instances come only from parse, since the constructor is private.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTransactionStatusResponse {

	/**
	 * Maps a status code to an English label. Codes not listed, such as 4, 5, 10 or 12, give null
	 * from get.
	 */
	public static HashMap<Integer, String> STATUSES = new HashMap<>();
	static {
		STATUSES.put(1, "In progress");
		STATUSES.put(2, "Waiting for approval");
		STATUSES.put(3, "Completed");
		STATUSES.put(6, "Problematic");
		STATUSES.put(7, "Cancelled");
		STATUSES.put(8, "Expired");
		STATUSES.put(9, "Expired/failed");
		STATUSES.put(11, "Created");
		STATUSES.put(13, "Failed");
		STATUSES.put(14, "Reversed");
		STATUSES.put(15, "Confirme");
	}

	/**
	 * These are the same codes as the keys of STATUSES, for comparing against getStatus; for
	 * example, a value of 7 equals STATUS_CANCELLED and maps to the label Cancelled.
	 */
	public static final int STATUS_INPROGRESS = 1;
	public static final int STATUS_WAITINGFORAPPROVAL = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_PROBLEMATIC = 6;
	public static final int STATUS_CANCELLED = 7;
	public static final int STATUS_EXPIRED = 8;
	public static final int STATUS_EXPIREDFAILED = 9;
	public static final int STATUS_CREATED = 11;
	public static final int STATUS_FAILED = 13;
	public static final int STATUS_REVERSED = 14;
	public static final int STATUS_CONFIRMED = 15;

	/**
	 * Each field keeps its default, null or 0, when its tag is absent from the reply. So a status
	 * or error code of 0 can mean either a missing element or an explicit 0.
	 */
	private String transactionId;
	private int status;
	private String referenceId;
	private String extReferenceId;
	private String amount;
	private String errorDescription;
	private int errorCode;
	private Calendar lastAccess;
	// card/transaction info
	private String vcn;
	private String mpCode;
	private String cardType;
	private int serialNumber;
	private String issuerName;
	private String acquirerName;
	private int tid;
	private String taxNumber;
	private String loyaltyMemberId;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 * @throws FiskalException if LastAccess cannot be parsed
	 */
	public static GetTransactionStatusResponse parse(String xml) throws FiskalException {  
		if(xml == null || "".equals(xml.trim()))
			return null;
		
		// Built before the parser starts, so on an XML or I/O error the caught exception is
		// printed and this partly filled object is still returned.
		GetTransactionStatusResponse response = new GetTransactionStatusResponse();

		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();

			parser.setInput(new StringReader(xml));
			
			// Trimmed text of the latest text event since the last opening tag, taken by the next
			// closing tag.
			String text = "";
			int eventType = parser.getEventType();
			String tag;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				
				switch(eventType) {
				case XmlPullParser.START_TAG: text = ""; break;
				case XmlPullParser.TEXT: text = parser.getText().trim(); break;
				case XmlPullParser.END_TAG:
					// Tags are matched by name alone, at any depth. A repeated tag overwrites the
					// earlier value, and each closing tag takes the text read since the last opening
					// tag.
					if("TransactionId".equals(tag)) {
						response.setTransactionId(text);
					} else if("Status".equals(tag) && text != null && !"".equals(text)) {
						// parseInt gets already-trimmed text, so " 3 " inside the element still
						// becomes 3. An empty element is skipped and leaves 0.
						response.setStatus(Integer.parseInt(text));
					} else if("ReferenceId".equals(tag)) {
						response.setReferenceId(text);
					} else if("ExtReferenceId".equals(tag)) {
						response.setExtReferenceId(text);
					} else if("ErrorDescription".equals(tag)) {
						response.setErrorDescription(text);
					} else if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
						response.setErrorCode(Integer.parseInt(text));
					} else if("Amount".equals(tag)) {
						response.setAmount(text);
					} else if("LastAccess".equals(tag) && text != null && !"".equals(text)) {
						// drop the colon of the time zone offset so that 'Z' can parse it
						text = text.substring(0, text.lastIndexOf(':')) + text.substring(text.lastIndexOf(':') + 1);
						// keep the fraction's first three digits, the milliseconds that 'S' reads
						text = text.replaceFirst("(\\.\\d{3})\\d+", "$1");
						// After the two rewrites above, a value ending in '.123456+01:00' ends in
						// '.123+0100', which fits SSS and Z. A value that still doesn't fit the
						// pattern throws ParseException, which the catch below turns into
						// FiskalException.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						// Calendar.getInstance uses the default time zone, but setTime stores the
						// parsed instant, so the moment held matches the offset written in the
						// text.
						Calendar cal = Calendar.getInstance();
						cal.setTime(sdf.parse(text));
						response.setLastAccess(cal);
					} else if("VCN".equals(tag)) {
						response.setVcn(text);
					} else if("MPCode".equals(tag)) {
						response.setMpCode(text);
					} else if("CardType".equals(tag)) {
						response.setCardType(text);
					} else if("SerialNumber".equals(tag) && text != null && !"".equals(text)) {
						response.setSerialNumber(Integer.parseInt(text));
					} else if("IssuerName".equals(tag)) {
						response.setIssuerName(text);
					} else if("AcquirerName".equals(tag)) {
						response.setAcquirerName(text);
					} else if("TID".equals(tag) && text != null && !"".equals(text)) {
						response.setTid(Integer.parseInt(text));
					} else if("TaxNumber".equals(tag)) {
						response.setTaxNumber(text);
					} else if("LoyaltyMemberId".equals(tag)) {
						response.setLoyaltyMemberId(text);
					}
					break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			// Only a bad timestamp escapes, as a checked exception. Parser and I/O errors above
			// are printed and not rethrown.
			throw new FiskalException(e);
		}
		
		return response;
	}
	
	private GetTransactionStatusResponse() { }
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public void setVcn(String vcn) {
		this.vcn = vcn;
	}

	/**
	 * Getters exist for only some fields. extReferenceId, serialNumber, taxNumber and
	 * loyaltyMemberId appear only in toString.
	 */
	public String getAcquirerName() {
		return acquirerName;
	}

	public String getAmount() {
		return amount;
	}

	public String getCardType() {
		return cardType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public Calendar getLastAccess() {
		return lastAccess;
	}

	public String getMpCode() {
		return mpCode;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public int getStatus() {
		return status;
	}

	public int getTid() {
		return tid;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getVcn() {
		return vcn;
	}

	public void setAcquirerName(String acquirerName) {
		this.acquirerName = acquirerName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setExtReferenceId(String extReferenceId) {
		this.extReferenceId = extReferenceId;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public void setLastAccess(Calendar lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setLoyaltyMemberId(String loyaltyMemberId) {
		this.loyaltyMemberId = loyaltyMemberId;
	}

	public void setMpCode(String mpCode) {
		this.mpCode = mpCode;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String toString() {
		// lastAccess is concatenated through Calendar.toString, which prints the calendar's
		// internal fields rather than a formatted timestamp.
		return "GetTransactionStatusResponse [transactionId=" + transactionId
				+ ", status=" + status + ", referenceId=" + referenceId
				+ ", extReferenceId=" + extReferenceId + ", amount=" + amount
				+ ", errorDescription=" + errorDescription + ", errorCode="
				+ errorCode + ", lastAccess=" + lastAccess + ", VCN=" + vcn
				+ ", MPCode=" + mpCode + ", cardType=" + cardType
				+ ", serialNumber=" + serialNumber + ", issuerName="
				+ issuerName + ", acquirerName=" + acquirerName + ", TID="
				+ tid + ", taxNumber=" + taxNumber + ", loyaltyMemberId="
				+ loyaltyMemberId + "]";
	}
	
}
