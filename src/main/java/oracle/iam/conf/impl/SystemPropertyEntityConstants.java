/*
 * Attribute names that SystemPropertyEntity uses as keys for its stored fields; renaming one
 * changes that key.
 */
package oracle.iam.conf.impl;

public class SystemPropertyEntityConstants {
	public static final String PTY_KEYWORD = "keyword";
	public static final String PTY_VALUE = "value";
	public static final String PTY_LOGIN_REQUIRED = "loginrequired";
	public static final String PTY_ROWVER = "rowver";
	public static final String PTY_DATA_LEVEL = "dataLevel";
}
