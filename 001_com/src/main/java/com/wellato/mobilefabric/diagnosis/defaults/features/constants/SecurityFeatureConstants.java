package com.wellato.mobilefabric.diagnosis.defaults.features.constants;

import java.io.File;

/**
 * Holds the constants used by Security Feature.
 *
 */
public final class SecurityFeatureConstants {

	/**
	 * The keystore probed when no security_keystore_path is given: the trust store of the running
	 * Java, whose default password is "changeit".
	 */
	public static final String DEFAULT_KEYSTORE_PATH = System.getProperty("java.home") + File.separator + "lib"
			+ File.separator + "security" + File.separator + "cacerts";

	/**
	 * DEFAULT_KEYSTORE_PATH is read once when this class loads, so later changes to java.home do
	 * not affect it.
	 */
	private SecurityFeatureConstants() {

	}
}
