/*
 * Compile-time string constants naming policy engine packages and the value-object variable name.
 */
package oracle.iam.policyengine.impl;

public class Constants {
	public static final String VO_IMPORT = "oracle.iam.policyengine.vo";
	public static final String PE_JAXB_PACKAGE = "oracle.iam.policyengine.impl.jaxb";
	public static final String VALUEOBJECT_GROOVE_VAR = "vo";
}
