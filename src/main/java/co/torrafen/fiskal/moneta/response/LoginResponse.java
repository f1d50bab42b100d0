/*
 * Parses a login reply into string and numeric fields plus an error code and description. parse
 * reads the XML in one pass of pull-parser events. Each recognised closing tag passes the trimmed
 * text seen since the last opening tag to a setter, with Pid and ErrorCode converted to int. Only
 * customName and the two error fields have getters.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginResponse {

	private String mid;
	private int pid;
	private int errorCode;
	private String errorDescription;
	private String customName;
	private String name;
	private String uniqueId;
	private String activeCashier;

	/**
	 * Parses the response XML with an XmlPullParser.
	 * @param xml
	 * @return the parsed response, or null for null or blank input
	 */
	public static LoginResponse parse(String xml) {
		// A reply of only whitespace counts as empty and gives null, not an object with default
		// fields.
		if(xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		// Created before parsing, so on an XML or I/O error the message and stack trace are
		// printed and the fields read so far are returned.
		LoginResponse response = new LoginResponse();

		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();

			parser.setInput(new StringReader(xml));
			
			// Trimmed text of the latest text event since the last opening tag, read by the next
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
					// Tags are compared by exact, case-sensitive name at any depth. Name and
					// CustomName are therefore separate branches that never match each other, and
					// a repeated tag keeps its last value.
					if("Mid".equals(tag)) {
						response.setMid(text);
					} else if("Pid".equals(tag) && text != null && !"".equals(text)) {
						// An empty Pid element leaves pid at 0. Text such as "abc" throws
						// NumberFormatException out of parse, since that exception is not caught.
						response.setPid(Integer.parseInt(text));
					} else if("ErrorCode".equals(tag) && text != null && !"".equals(text)) {
						response.setErrorCode(Integer.parseInt(text));
					} else if("ErrorDescription".equals(tag)) {
						response.setErrorDescription(text);
					} else if("CustomName".equals(tag)) {
						response.setCustomName(text);
					} else if("Name".equals(tag)) {
						response.setName(text);
					} else if("UniqueId".equals(tag)) {
						response.setUniqueId(text);
					} else if("ActiveCashier".equals(tag)) {
						response.setActiveCashier(text);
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
	
	private LoginResponse() { }

	public String getCustomName() {
		return customName;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
	
	public void setActiveCashier(String activeCashier) {
		this.activeCashier = activeCashier;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	
	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

}
