/*
 * Parses a reversal reply into its transaction id, status and error fields. parse walks the
 * pull-parser events once, clearing the collected text at each opening tag and handing it to a
 * setter at each recognised closing tag. Status and error code are converted to int. Callers can
 * read back only the error fields, through getErrorCode and getErrorDescription.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReverseResponse {

	private String transactionId;
	private int status;
	private int errorCode;
	private String errorDescription;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 */
	public static ReverseResponse parse(String xml) {
		if(xml == null || "".equals(xml.trim()))
			return null;
		
		// Returned even after a parser or I/O error; that error is printed as a message and a
		// stack trace instead of being thrown.
		ReverseResponse response = new ReverseResponse();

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
					if("TransactionId".equals(tag)) {
						response.setTransactionId(text);
					} else if("Status".equals(tag) && text != null && !"".equals(text)) {
						// Guarded against empty text, so <Status></Status> leaves status at 0.
						// ErrorCode below uses the same guard.
						response.setStatus(Integer.parseInt(text));
					} else if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
						response.setErrorCode(Integer.parseInt(text));
					} else if("ErrorDescription".equals(tag)) {
						// String fields are set even when empty, so <ErrorDescription/> stores an
						// empty string rather than leaving null.
						response.setErrorDescription(text);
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
		}
		
		return response;
	}
	
	private ReverseResponse() { }

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
}
