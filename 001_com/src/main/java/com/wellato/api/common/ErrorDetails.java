/*
 * Error body with a code, a message and an errmsg text. errmsg comes from a code-to-text table
 * loaded once from the classpath, unless an explicit message replaces it. Every constructor chains
 * down to the three-argument form.
 */
package com.wellato.api.common;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "details")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ErrorDetails implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ErrorDetails.class);
	/**
	 * Filled in the static initialiser before any instance exists; if loading fails the table
	 * stays empty and every lookup yields null.
	 */
	private static final Properties PROPERTIES;
	static {
		PROPERTIES = initializeProperty();
	}
	private String message;
	private int errcode;
	private String errmsg;

	public ErrorDetails() {
		this(null);
	}

	public ErrorDetails(String message) {
		this(0, message);
	}

	public ErrorDetails(int errcode, String message) {
		this(errcode, message, null);
	}

	public ErrorDetails(String message, Exception innerException) {
		this(0, message, innerException);
	}

	public ErrorDetails(int errcode, String message, Exception innerException) {
		this.errcode = errcode;
		// The code is looked up as its decimal string, so 1001 reads key "1001". A non-null
		// message, or a code of 0, then replaces that text: ErrorDetails(1001, null) keeps the
		// table text, while ErrorDetails(1001, "x") gets "x".
		this.errmsg = PROPERTIES.getProperty(String.valueOf(errcode));
		this.message = message;
		if (errcode == 0 || message != null) {
			this.errmsg = message;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	private static Properties initializeProperty() {
		String propertiesFileName = "authservice_errorcodes.properties";
		Properties prop = new Properties();
		// A missing resource gives a null stream, which makes load throw; the catch logs the error
		// and the empty Properties is returned.
		try (InputStream is = ErrorDetails.class.getClassLoader().getResourceAsStream(propertiesFileName);) {
			prop.load(is);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return prop;
	}

}
