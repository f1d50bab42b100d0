/*
 * Parses a transaction-list reply into a list of Transaction objects plus error fields. The outer
 * loop in parse watches for each opening Transactions tag and hands the same parser to
 * Transaction.parse. That call consumes events up to the element's closing tag, so the outer loop
 * resumes after it. Error tags are read by the outer loop only when they lie outside a
 * Transactions element.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTransactionListResponse {

	/**
	 * Filled in document order by parse. getTransactions returns this list itself, not a copy, and
	 * the list is empty when the reply has no Transactions elements.
	 */
	private final List<Transaction> transactions = new ArrayList<>();
	private int errorCode;
	private String errorDescription;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 * @throws FiskalException if a transaction cannot be parsed
	 */
	public static GetTransactionListResponse parse(String xml) throws FiskalException {
		if(xml == null || "".equals(xml.trim()))
			return null;
		
		GetTransactionListResponse response = new GetTransactionListResponse();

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
				case XmlPullParser.START_TAG:
					text = "";
					if("Transactions".equals(tag)) {
						// The parser is still on the opening tag here, and Transaction.parse
						// begins from that event.
						Transaction transaction = Transaction.parse(parser);
						if(transaction != null)
							response.getTransactions().add(transaction);
					}
					break;
				case XmlPullParser.TEXT: text = parser.getText().trim(); break;
				case XmlPullParser.END_TAG:
					if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
						response.setErrorCode(Integer.parseInt(text));
					} else if("ErrorDescription".equals(tag)) {
						response.setErrorDescription(text);
					}
					break;
				}
				
				// After a nested Transaction.parse, this step moves past the closing tag that call
				// stopped on.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	private GetTransactionListResponse() { }
	
	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
