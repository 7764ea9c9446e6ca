/*
 * Stores connection parameters, builds a SOAP client port for the identity audit service and sends
 * audit-exception checks through it. `intialize` saves the parameter map and calls `connect`,
 * which reads the WSDL URL and credentials from that map, opens the port, points it at the
 * endpoint, and attaches a username-token security policy plus credentials.
 * `checkForAuditExceptions` then reuses that shared static port for every call. `intialize` must
 * run first, because the port stays null until `connect` succeeds.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util;

import com.thortech.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.IdentityAuditService;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.IdentityAuditServicePortType;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.RbacxServiceException;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAccountVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAuditExceptionVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfRoleVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.AuditExceptionVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.UserVO;
import oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl;
import oracle.webservices.OracleService;

import org.w3c.dom.Element;

public class OIAAuditSOAPUtilityImpl {
	
	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
	private static String className = "OIAAuditSOAPUtilityImpl";
	/**
	 * Map set by `intialize` and read by `connect` under the `SODSERVERURL`, `USERNAME` and
	 * `PASSWORD` keys.
	 */
	private static Map hmConnParams = null;
	/**
	 * Configured port shared by every caller of this class; each call to `intialize` replaces it.
	 */
	private static IdentityAuditServicePortType port = null;
	private static IdentityAuditService identityAuditService = null;	
	
	/**
	 * A null map is logged as null and then makes `connect` throw a `NullPointerException`, which
	 * `connect` wraps as a `SILServiceComponentException`. Connection failures reach the caller
	 * the same way.
	 */
	public static void intialize(Map connParams) throws SILServiceComponentException {
		String methodName = "intialize";		
		logger.debug(className+" : "+methodName+":: STARTED");
		
		hmConnParams = connParams;        
		// Mask the password before logging the connection parameters
		Map loggedParams = hmConnParams == null ? null : new HashMap(hmConnParams);
		// Only the copy is changed, so the caller's map and the stored map keep the real password
		// for `connect`.
		if(loggedParams != null && loggedParams.containsKey(OIAConstants.PASSWORD)){
			loggedParams.put(OIAConstants.PASSWORD, "********");
		}
		logger.info("OIA Connection Parameters : "+loggedParams);
                
		connect(); 
		
		logger.debug(className+" : "+methodName+":: FINISHED");		
	}
	
	/**
	 * Passes the user, accounts and roles to the server unchanged and returns its result as is,
	 * which may be null. Only `RbacxServiceException` is wrapped here; any other runtime exception
	 * from the port propagates unchanged.
	 */
	public static ArrayOfAuditExceptionVO checkForAuditExceptions(UserVO uVO, ArrayOfAccountVO aaVO, ArrayOfRoleVO arVO) throws SILServiceComponentException {
		String methodName = "checkForAuditExceptions";		
		logger.debug(className+" : "+methodName+":: STARTED");
		
		ArrayOfAuditExceptionVO vo =null;
		try {			
			vo = port.checkForAuditExceptions(uVO, aaVO, arVO);
			if(vo !=null){
				List<AuditExceptionVO> violations = vo.getAuditExceptionVO();
				if(violations != null){
					logger.info("Results of Call : checkForAuditExceptions");
					for(AuditExceptionVO violation: violations) {						
						// Each violation is logged by its ID and name, read through `getValue` on
						// the returned holders.
						logger.info("Violation ID : "+violation.getId().getValue());
						logger.info("Violation Name : "+violation.getName().getValue());						
					}	
				}
			}
		} catch (RbacxServiceException e) {
			logger.error(className+" : "+methodName+" : Error from OIA Server API : "+e.getMessage());
			logger.info(className+" : "+methodName+" : "+e);			
			throw new SILServiceComponentException("Error from OIA Server API "+e.getMessage(), e);
		}
		
		logger.debug(className+" : "+methodName+":: FINISHED");
		return vo;
	}
  
	/**
	 * Parses without validation, namespace-aware, and drops comments and ignorable whitespace,
	 * then returns the root element. Parse errors propagate to the caller, which in `connect`
	 * turns them into a `SILServiceComponentException`.
	 */
	private static Element fileToElement(InputStream f) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setValidating(false);
        builderFactory.setNamespaceAware(true);
        builderFactory.setIgnoringElementContentWhitespace(true);
        builderFactory.setIgnoringComments(true);
        return builderFactory.newDocumentBuilder().parse(f).getDocumentElement();
    }

    /**
     * Same parser settings as the stream overload, reading from a file instead.
     */
    private static Element fileToElement(File f) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setValidating(false);
        builderFactory.setNamespaceAware(true);
        builderFactory.setIgnoringElementContentWhitespace(true);
        builderFactory.setIgnoringComments(true);
        return builderFactory.newDocumentBuilder().parse(f).getDocumentElement();
    }

    /**
     * Every failure in this method is caught as `Exception`, including a malformed or too-short
     * URL, a missing map entry or a parse error, and rethrown as `SILServiceComponentException`.
     */
    private static void connect() throws SILServiceComponentException {
		String methodName = "connect";
		logger.debug(className+" : "+methodName+":: STARTED");
		
		try{
			URL endpointUrl = null;
			URL wsdlUrl = null;
			InputStream is = null;
            
			String wsdl = (String)hmConnParams.get(OIAConstants.SODSERVERURL);
			wsdlUrl = new URL(wsdl);			
			// Endpoint address is the WSDL URL without the trailing "?wsdl"
			endpointUrl = new URL(wsdl.substring(0, wsdl.length()-5));

			// Client configuration that attaches the security policy
			// `oracle/wss_username_token_client_policy` to the port. This policy makes the
			// username and password set below travel as a WS-Security username token.
			String client_config_dd_file_loc =
				      "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
				      "<oracle-webservice-clients>" +
				      "<webservice-client>" +
				      "<port-info>" +
				      "<policy-references>" +
				      "<policy-reference category=\"security\" uri=\"oracle/wss_username_token_client_policy\"/>" +
				      "</policy-references>" + 
				      "</port-info>" +
				      "</webservice-client>" +		               		   
				      "</oracle-webservice-clients>";
			
			is = new ByteArrayInputStream(client_config_dd_file_loc.getBytes());
						
	        // The namespace and local name must match the service declared in the WSDL, or the
	        // port cannot be resolved.
	        ServiceDelegateImpl serviceDelegate = new ServiceDelegateImpl(wsdlUrl, 
	                new QName("http://service.api.rbacx.vaau.com", "IdentityAuditService"), OracleService.class);
	               	                
	        // The port name must match the port in the WSDL. It is assigned to the shared field
	        // before its request context is configured.
	        port = serviceDelegate.getPort(
	                   new QName("http://service.api.rbacx.vaau.com", "IdentityAuditServiceHttpPort"),
	                   IdentityAuditServicePortType.class);

	        // Overriding the endpoint address sends calls to the URL derived above, not to the
	        // address written inside the WSDL.
	        Map<String, Object> reqContext = ((javax.xml.ws.BindingProvider)port).getRequestContext();
	        reqContext.put(javax.xml.ws.BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl.toExternalForm());
	        // The parsed policy document and the username and password from the map go into the
	        // same request context. They apply to every later call on this port.
	        reqContext.put("oracle.webservices.client.config", fileToElement(is));
	        ((javax.xml.ws.BindingProvider)port).getRequestContext().put(javax.xml.ws.BindingProvider.USERNAME_PROPERTY, (String)hmConnParams.get(OIAConstants.USERNAME));
	        ((javax.xml.ws.BindingProvider)port).getRequestContext().put(javax.xml.ws.BindingProvider.PASSWORD_PROPERTY, (String)hmConnParams.get(OIAConstants.PASSWORD));			      	        

		} catch (Exception e) {
			logger.error(className+" : "+methodName+" : Unable to connect to OIA Server : "+e.getMessage());
			logger.info(className+" : "+methodName+" : "+e);					
			throw new SILServiceComponentException("Unable to connect to OIA Server : "+e.getMessage(), e);
		} 
		logger.debug(className+" : "+methodName+":: FINISHED");
	}

}
