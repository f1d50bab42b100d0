/*
 * Turns a cancel-transaction reply in XML into an object holding its transaction id, status and
 * error fields. The static parse walks the document event by event with a pull parser. It keeps
 * the latest trimmed text and hands it to a setter whenever a known closing tag is reached. The
 * constructor is private, so parse is the only way to get an instance, and the fields can be read
 * back only through toString.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CancelTransactionResponse {

	private String transactionId;
	private int status;
	private int errorCode;
	private String errorDescription;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 */
	public static CancelTransactionResponse parse(String xml) {
		if(xml == null || "".equals(xml.trim()))
			return null;
		
		// Created before parsing starts, so a malformed or unreadable document still yields this
		// object, holding whatever fields were set before the failure.
		CancelTransactionResponse response = new CancelTransactionResponse();

		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();

			parser.setInput(new StringReader(xml));
			
			// Holds the trimmed text of the latest text event since the last opening tag. Each closing
			// tag takes this value.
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
						// An empty element such as <Status/> leaves status at its default 0.
						// Non-numeric text throws NumberFormatException out of parse, because only
						// parser and I/O exceptions are caught.
						response.setStatus(Integer.parseInt(text));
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
		}
		
		return response;
	}

	private CancelTransactionResponse() {}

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

	@Override
	public String toString() {
		return "CancelTransactionResponse [transactionId=" + transactionId
				+ ", status=" + status + ", errorCode=" + errorCode
				+ ", errorDescription=" + errorDescription + "]";
	}
	
}
