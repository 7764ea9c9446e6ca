package oracle.iam.sso.oam.impl;

import oracle.security.am.common.nap.obauthservicelib.ObAuthnScheme;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;

/**
 * Contains different details like scheme id , resrcoperations
 * policy domain id etc.
 */
public class ResourceDetails {

	/**
	 * The protected constructor limits creation to this package and to subclasses.
	 */
	protected ResourceDetails() {
	}

	/**
	 * Public fields are set directly by callers, with no checks.
	 */
	public boolean isProtected;
	public String schemeid;
	public String policydomainid;
	protected ObWebResrcOp resrcOp;
	protected ObKeyValMap retainerInfo;
	protected ObAuthnScheme authnScheme;
}
