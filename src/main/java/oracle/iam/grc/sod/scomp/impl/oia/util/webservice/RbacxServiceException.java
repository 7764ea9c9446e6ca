/*
 * A checked exception that the client proxy throws when an operation returns the
 * RbacxServiceException SOAP fault, with the unmarshalled fault detail attached.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice;

import javax.xml.ws.WebFault;

@WebFault(name = "RbacxServiceException", targetNamespace = "http://service.api.rbacx.vaau.com", faultBean = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException")
public class RbacxServiceException extends Exception {
    
    /**
     * Holds the fault detail bean of the same simple name from the exception package; it is null
     * if a caller passes null.
     */
    private oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException faultInfo;

    public RbacxServiceException(String message, oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the two-argument form, but also keeps the underlying cause.
     */
    public RbacxServiceException(String message, oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException getFaultInfo() {
        return faultInfo;
    }

	/**
	 * Replaces the fault detail after construction.
	 */
	public void setFaultInfo(
			oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException faultInfo) {
		this.faultInfo = faultInfo;
	}

    
}
