/*
 * Reads one transaction from a parser that a caller is already driving, instead of from a string.
 * parse continues from the parser's current event, collects trimmed text per element and fills
 * fields at known closing tags. It returns as soon as it meets the closing Transactions or List
 * tag, leaving the parser on that tag so the caller's loop can go on from there. A bad LastAccess
 * value is rethrown as FiskalException, while parser and I/O errors are printed and the partial
 * object is returned.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Transaction {

	/**
	 * Fields left unset stay null or 0. Only amount, lastAccess, referenceId and status can be
	 * read back, through the getters below.
	 */
	private String transactionId;
	private String tokenId;
	private String referenceId;
	private String extReferenceId;
	private String amount;
	private Calendar lastAccess;
	private int errorCode;
	private String errorDescription;
	private int status;

	/**
	 * Reads one transaction with an XmlPullParser;
	 * assumes the parser is within a Transactions element
	 * @param parser
	 * @return
	 * @throws FiskalException if LastAccess cannot be parsed
	 */
	public static Transaction parse(XmlPullParser parser) throws FiskalException {
		// The parser is not advanced before the loop. So the opening Transactions tag the caller
		// stopped on is the first event handled, and it resets text.
		Transaction transaction = new Transaction();

		try {
			String text = "";
			int eventType = parser.getEventType();
			String tag;
			
			// If neither closing tag appears, the loop runs to the end of the document and the
			// object is returned after it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				
				switch(eventType) {
				case XmlPullParser.START_TAG: text = ""; break;
				case XmlPullParser.TEXT: text = parser.getText().trim(); break;
				case XmlPullParser.END_TAG:
					if("Transactions".equals(tag)) {
						// Returns without calling next, so the caller's own next moves past this
						// closing tag; advancing here as well would skip the event after it.
						return transaction;
					} else {
						if("TransactionId".equals(tag)) {
							transaction.setTransactionId(text);
						} else if("TokenId".equals(tag)) {
							transaction.setTokenId(text);
						} else if("ReferenceId".equals(tag)) {
							transaction.setReferenceId(text);
						} else if("ExtReferenceId".equals(tag)) {
							transaction.setExtReferenceId(text);
						} else if("Amount".equals(tag)) {
							transaction.setAmount(text);
						} else if("LastAccess".equals(tag) && text != null && !"".equals(text)) {
							// drop the colon of the time zone offset so that 'Z' can parse it
							text = text.substring(0, text.lastIndexOf(':')) + text.substring(text.lastIndexOf(':') + 1);
							// keep the fraction's first three digits, the milliseconds that 'S' reads
							text = text.replaceFirst("(\\.\\d{3})\\d+", "$1");
							// For example, a value ending in '.1234567+02:00' ends in '.123+0200'
							// after the two rewrites, matching SSS and Z.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							Calendar cal = Calendar.getInstance();
							cal.setTime(sdf.parse(text));
							transaction.setLastAccess(cal);
						} else if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
							transaction.setErrorCode(Integer.parseInt(text));
						} else if("ErrorDescription".equals(tag)) {
							transaction.setErrorDescription(text);
						} else if("Status".equals(tag) && text != null && !"".equals(text)) {
							transaction.setStatus(Integer.parseInt(text));
						} else if("List".equals(tag)) {
							return transaction;
						}
					}
				break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (ParseException e) {
			throw new FiskalException(e);
		}
		
		return transaction;
	}
	
	public String getAmount() {
		return amount;
	}

	public Calendar getLastAccess() {
		return lastAccess;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public int getStatus() {
		return status;
	}

	public void setAmount(String amount) {
		this.amount = amount;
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

	public void setLastAccess(Calendar lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
}
