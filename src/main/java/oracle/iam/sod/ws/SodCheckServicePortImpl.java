package oracle.iam.sod.ws;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.request.vo.Request;
import oracle.iam.sod.api.SODCheckService;
import oracle.webservices.annotations.PortableWebService;
import oracle.webservices.annotations.SecurityPolicy;
import oracle.webservices.annotations.async.AsyncWebService;
import oracle.webservices.annotations.async.CallbackSecurityPolicy;

/**
 * Implementation for the asynchronous SoD check web service. This implementation class should hold the Credential Store Framework (CSF) connection specification key
 * under which the Oracle Web Services Manager (OWSM) or Oracle Web Services Manager-Infrastructure callback policy is configured for SoD check service. 
 */
@PortableWebService
@AsyncWebService(systemUser = "OIMInternal") 
@SecurityPolicy("oracle/wss_username_token_service_policy")
@CallbackSecurityPolicy(value = "oracle/wss_username_token_client_policy")
public class SodCheckServicePortImpl {

  /**
   * This context is injected by the container, and every call writes into its message context.
   */
  @Resource
  private WebServiceContext wsCtx;

  public SodCheckServicePortImpl() {
    super();
  }

  /**
   * The CSF key is placed in the response properties before the check runs, so the asynchronous
   * reply is signed under that key even when the check itself fails.
   */
  public java.lang.String checkSoD(java.lang.String reqId) {
    String response = null;    
    Request request = null;
    String csfKey = "basic.credentials";
    Map<String, String> responseProperties = new HashMap<String, String>();
    responseProperties.put("oracle.wsm.csf-key", csfKey);
    wsCtx.getMessageContext().put("oracle.webservices.async.ResponseProperties", responseProperties);
    try {
        OIMInternalClient oimClient = new OIMInternalClient();
        oimClient.loginAsAdmin();
        SODCheckService sodService = oimClient.getService(SODCheckService.class);
        // Any failure while logging in, looking up the service or running the check is caught
        // here, and the caller then receives null.
        response = sodService.getResultForSynchronousSoDCheck(reqId);      
      } catch (Exception e) {
        e.printStackTrace();
      }
    return response;
  }

}
