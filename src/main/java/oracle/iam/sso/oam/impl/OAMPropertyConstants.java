/*
 * Holds the property keys, credential names and transfer-mode names for the access server
 * connection, maps a mode name to a numeric value, and builds the keystore path under the domain
 * home directory.
 */
package oracle.iam.sso.oam.impl;

import java.util.HashSet;
import java.util.Set;

public class OAMPropertyConstants {

	public static final String ACCESS_SERVER_HOST = "access_server_host";

	public static final String ACCESS_SERVER_PORT = "access_server_port";

	public static final String ACCESS_GATE_ID = "access_gate_id";

	public static final String ACCESS_GATE_PWD = "access_gate_pwd";

	public static final String NAP_VERSION = "NAP_Version";
	
	public static final String ACCESS_GATE_PWD_CRED = "SSOAccessKey";

	public static final String SSO_KEYSTORE_PWD_CRED = "SSOKeystoreKey";

	public static final String SSO_GLOBAL_PASSPHRASE_CRED = "SSOGlobalPP";

	public static final String TRANSFER_MODE = "txMode";

	public static final String OPEN_MODE = "OPEN";

	public static final String SIMPLE_MODE = "SIMPLE";

	public static final String CERT_MODE = "CERT";

	private static final int OPEN_MODE_VAL = 1;

	private static final int SIMPLE_MODE_VAL = 2;

	private static final int CERT_MODE_VAL = 3;

	public static final int INVALID_MODE_VAL = -1;

	private static final String DOMAIN_HOME = System.getenv("DOMAIN_HOME");

	private static final String KEYSTORE_LOC = "/config/fmwconfig/";

	private static final String KEYSTORE_NAME = "ssoKeystore.jks";

	/**
	 * Returns a new set of the five connection property keys on each call; the password and
	 * credential key names are not included.
	 */
	public static Set getPropertyKeySet() {
		Set propSet = new HashSet();
		propSet.add(ACCESS_SERVER_HOST);
		propSet.add(ACCESS_SERVER_PORT);
		propSet.add(ACCESS_GATE_ID);
		propSet.add(NAP_VERSION);
		propSet.add(TRANSFER_MODE);

		return propSet;
	}

	/**
	 * Case-insensitive: "simple" gives 2, "cert" gives 3, and anything else gives -1; a null mode
	 * throws NullPointerException.
	 */
	public static int getModeVal(String mode) {
		if (mode.equalsIgnoreCase(OPEN_MODE)) {
			return OPEN_MODE_VAL;
		} else if (mode.equalsIgnoreCase(SIMPLE_MODE)) {
			return SIMPLE_MODE_VAL;
		} else if (mode.equalsIgnoreCase(CERT_MODE)) {
			return CERT_MODE_VAL;
		}
		return INVALID_MODE_VAL;
	}

	public static String getKeystoreLocation() {

		// With DOMAIN_HOME set to /u01/domain this yields
		// /u01/domain/config/fmwconfig/ssoKeystore.jks; if DOMAIN_HOME is unset, it yields an
		// empty string.
		return DOMAIN_HOME != null ? (DOMAIN_HOME + KEYSTORE_LOC + KEYSTORE_NAME)
				: "";
	}

	// The truststore is the same file as the keystore.
	public static String getTruststoreLocation() {
		return getKeystoreLocation();
	}
}
