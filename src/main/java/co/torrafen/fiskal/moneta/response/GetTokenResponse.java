package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Token reply, created only by parse. Fields absent from the XML stay 0 or null.
 */
public class GetTokenResponse {

	private String token;
	private Calendar validUntil;
	private String transactionId;
	private int validMinutes;
	private String errorDescription;
	private int errorCode;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 * @throws FiskalException if ValidUntil cannot be parsed
	 */
	public static GetTokenResponse parse(String xml) throws FiskalException {
		if(xml == null || "".equals(xml.trim()))
			return null;
		
		GetTokenResponse response = new GetTokenResponse();

		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();

			parser.setInput(new StringReader(xml));
			
			String text = "";
			int eventType = parser.getEventType();
			String tag;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				
				switch(eventType) {
				case XmlPullParser.START_TAG: text = ""; break;
				case XmlPullParser.TEXT: text = parser.getText().trim(); break;
				case XmlPullParser.END_TAG: 
					if("Token".equals(tag)) {
						response.setToken(text);
					} else if("ValidUntil".equals(tag) && text != null && !"".equals(text)) {
						// drop the colon of the time zone offset so that 'Z' can parse it
						text = text.substring(0, text.lastIndexOf(':')) + text.substring(text.lastIndexOf(':') + 1);
						// lastIndexOf finds the offset colon because it comes after the colons of
						// the time. For example, '+01:00' becomes '+0100', the form the Z letter
						// reads.
						// keep the fraction's first three digits, the milliseconds that 'S' reads
						text = text.replaceFirst("(\\.\\d{3})\\d+", "$1");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						// setTime keeps the parsed instant, and the Calendar only adds the default
						// time zone.
						Calendar cal = Calendar.getInstance();
						cal.setTime(sdf.parse(text));
						response.setValidUntil(cal);
					} else if("TransactionId".equals(tag)) {
						response.setTransactionId(text);
					} else if("ValidMinutes".equals(tag) && text != null && !"".equals(text)) {
						// Empty ValidMinutes leaves the field at 0.
						response.setValidMinutes(Integer.parseInt(text));
					} else if("ErrorDescription".equals(tag)) {
						response.setErrorDescription(text);
					} else if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
						response.setErrorCode(Integer.parseInt(text));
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
			// Only a bad ValidUntil value fails the whole call. XML and I/O errors are printed,
			// and the fields read so far are returned.
			throw new FiskalException(e);
		}
		
		return response;
	}
	
	private GetTokenResponse() { }

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getToken() {
		return token;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public void setValidMinutes(int validMinutes) {
		this.validMinutes = validMinutes;
	}

	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	@Override
	public String toString() {
		return "GetTokenResponse [token=" + token + ", validUntil="
				+ validUntil + ", transactionId=" + transactionId
				+ ", validMinutes=" + validMinutes + ", errorDescription="
				+ errorDescription + ", errorCode=" + errorCode + "]";
	}
	
}
