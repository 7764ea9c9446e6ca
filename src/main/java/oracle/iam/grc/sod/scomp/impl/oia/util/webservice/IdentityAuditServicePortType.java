/*
 * Declares the SOAP operations a JAX-WS client proxy can call on the remote identity audit
 * service: a connectivity check, a version query, mitigating an exception by id, and several
 * lookups and hypothetical checks that return an ArrayOfAuditExceptionVO. For each method, the
 * runtime wraps the in0, in1 and in2 arguments in the request wrapper class named in its
 * annotations. It unwraps the single "out" element from the matching response wrapper as the
 * return value. Every operation except testConnection declares RbacxServiceException, which the
 * proxy throws when the service answers with that SOAP fault. The interface itself imposes no call
 * order.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAccountVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAuditExceptionVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfRoleVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.RoleVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.UserVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.ObjectFactory;

@WebService(targetNamespace = "http://service.api.rbacx.vaau.com", name = "IdentityAuditServicePortType")
@XmlSeeAlso({ObjectFactory.class, oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ObjectFactory.class, oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.ObjectFactory.class})
public interface IdentityAuditServicePortType {

	/** Test Connection of the  WebService */
	@WebMethod
	@RequestWrapper(localName = "testConnection", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.TestConnection")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/testConnectionRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/testConnectionResponse")
	@ResponseWrapper(localName = "testConnectionResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.TestConnectionResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public boolean testConnection();

	/**
	 * <br/><b>Description: </b>In it returns the version of the rbac-x used by the webservice.<br/>
	 * <b>Input - none<br/>
	 * Returns - returns a java.lang.String value that represents the version number<br/>
	 */
	@WebMethod
	@RequestWrapper(localName = "getVersion", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetVersion")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getVersionRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getVersionResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getVersion/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetVersionResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public java.lang.String getVersion() throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b> Use this to mitigate an exception.<br/>
	* <b>Input -</b> Identifier to the exception you are mitigating (exception_id), Note - The caller needs to know what the ID for the exception<br/>
	* <b>Returns</b> - returns a boolean telling if the mitigation was successful
	 */
	@WebMethod
	@RequestWrapper(localName = "mitigateException", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.MitigateException")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/mitigateExceptionRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/mitigateExceptionResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/mitigateException/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "mitigateExceptionResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.MitigateExceptionResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public boolean mitigateException(
			@WebParam(name = "in0", targetNamespace = "http://service.api.rbacx.vaau.com")
			java.lang.Long in0,
			@WebParam(name = "in1", targetNamespace = "http://service.api.rbacx.vaau.com")
			java.lang.String in1,
			@WebParam(name = "in2", targetNamespace = "http://service.api.rbacx.vaau.com")
			XMLGregorianCalendar in2
	) throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b>Pass a user and a potential role to hypothetically check and return audit exceptions<br/>
	* <b>Input -</b>(UserVO), (RoleVO)<br/>
	* <b>Returns</b> - returns ArrayOfAuditExceptionVO<br/>
	 */
	@WebMethod
	@RequestWrapper(localName = "checkUserInRoleForAuditExceptions", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.CheckUserInRoleForAuditExceptions")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkUserInRoleForAuditExceptionsRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkUserInRoleForAuditExceptionsResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkUserInRoleForAuditExceptions/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "checkUserInRoleForAuditExceptionsResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.CheckUserInRoleForAuditExceptionsResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public ArrayOfAuditExceptionVO checkUserInRoleForAuditExceptions(
			@WebParam(name = "in0", targetNamespace = "http://service.api.rbacx.vaau.com")
			UserVO in0,
			@WebParam(name = "in1", targetNamespace = "http://service.api.rbacx.vaau.com")
			RoleVO in1
	) throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b>Returns a list of audit exceptions<br/>
	* <b>Input -</b>(int)<br/>
	* <b>Returns</b> - returns ArrayOfAuditExceptionVO<br/>
	 */
	@WebMethod
	@RequestWrapper(localName = "getAuditExceptions", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAuditExceptions")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptionsRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptionsResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptions/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "getAuditExceptionsResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAuditExceptionsResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public ArrayOfAuditExceptionVO getAuditExceptions(
			@WebParam(name = "in0", targetNamespace = "http://service.api.rbacx.vaau.com")
			int in0
	) throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b>Returns a list of the open audit exceptions<br/>
	* <b>Input -</b> none<br/>
	* <b>Returns</b> - returns ArrayOfAuditExceptionVO<br/>
	 */
	@WebMethod
	@RequestWrapper(localName = "getAllOpenAuditExceptions", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAllOpenAuditExceptions")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAllOpenAuditExceptionsRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAllOpenAuditExceptionsResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAllOpenAuditExceptions/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "getAllOpenAuditExceptionsResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAllOpenAuditExceptionsResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public ArrayOfAuditExceptionVO getAllOpenAuditExceptions() throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b>Returns a list of audit exceptions for the given user<br/>
	* <b>Input -</b>(UserVO)<br/>
	* <b>Returns</b> - returns ArrayOfAuditExceptionVO<br/>
	 */
	@WebMethod
	@RequestWrapper(localName = "getAuditExceptionsByUser", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAuditExceptionsByUser")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptionsByUserRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptionsByUserResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/getAuditExceptionsByUser/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "getAuditExceptionsByUserResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.GetAuditExceptionsByUserResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public ArrayOfAuditExceptionVO getAuditExceptionsByUser(
			@WebParam(name = "in0", targetNamespace = "http://service.api.rbacx.vaau.com")
			UserVO in0
	) throws RbacxServiceException;

	/** 
	* <br/><b>Description:</b> Pass a user, an ArrayOfAccountVO and an ArrayOfRoleVO to check them for audit exceptions<br/>
	* <b>Input -</b>(UserVO, ArrayOfAccountVO, ArrayOfRoleVO)<br/>
	* <b>Returns</b> - returns ArrayOfAuditExceptionVO
	 */
	@WebMethod
	@RequestWrapper(localName = "checkForAuditExceptions", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.CheckForAuditExceptions")
	@Action(input = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkForAuditExceptionsRequest", output = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkForAuditExceptionsResponse", fault = {
			@FaultAction(className = RbacxServiceException.class, value = "http://service.api.rbacx.vaau.com/IdentityAuditServicePortType/checkForAuditExceptions/Fault/RbacxServiceException")
			})
	@ResponseWrapper(localName = "checkForAuditExceptionsResponse", targetNamespace = "http://service.api.rbacx.vaau.com", className = "oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service.CheckForAuditExceptionsResponse")
	@WebResult(name = "out", targetNamespace = "http://service.api.rbacx.vaau.com")
	public ArrayOfAuditExceptionVO checkForAuditExceptions(
			@WebParam(name = "in0", targetNamespace = "http://service.api.rbacx.vaau.com")
			UserVO in0,
			@WebParam(name = "in1", targetNamespace = "http://service.api.rbacx.vaau.com")
			ArrayOfAccountVO in1,
			@WebParam(name = "in2", targetNamespace = "http://service.api.rbacx.vaau.com")
			ArrayOfRoleVO in2
	) throws RbacxServiceException;
}
