/*
 * Connects to an external web service for renaming user logins, and reports whether that
 * integration is switched on. The constructor reads the server URL and credentials from the IT
 * resource named OIA-ITRes and rewrites the URL to the user-service WSDL. It then builds a JAX-WS
 * port whose request context carries the endpoint, a username-token client policy and the
 * credentials. renameUserLogin calls that port, while the static isOIAIntegrated reads a system
 * property and needs no instance.
 */
package oracle.iam.identity.usermgmt.utils;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.vaau.rbacx.api.service.RbacxServiceException;
import com.vaau.rbacx.api.service.RenameUser;
import com.vaau.rbacx.api.service.UserServicePortType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl;
import oracle.webservices.OracleService;

import org.w3c.dom.Element;

public class OIAUtils
{

  private UserServicePortType userServicePortType;
  private String oiaWsdlUrl;
  private char[] oiaUserName;
  private char[] oiaPassword;

  private static final String OIA_IT_RES_NAME = "OIA-ITRes";
  private static final String PARAM_URL = "sodServerUrl";
  private static final String PARAM_USERNAME = "username";
  private static final String PARAM_PASSWORD = "password";
  /**
   * Parsed into a DOM element by fileToElement and set as the client config, which attaches the
   * username token client security policy to calls made through the port.
   */
  private static final String POLICY_FRAGMENT =
      new String(
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><oracle-webservice-clients>"
              + "<webservice-client><port-info><policy-references><policy-reference category=\"security\" uri=\"oracle/wss_username_token_client_policy\"/>"
              + "</policy-references></port-info></webservice-client></oracle-webservice-clients>");

  /**
   * readOIAITResource must run first, since it fills oiaWsdlUrl and the credentials that the URL
   * building and request context below depend on; it throws when no URL was found.
   */
  public OIAUtils() throws Exception
  {
    // Read IT res
    readOIAITResource();

    // set up endpoint, client policy and user credentials
    URL endpointUrl = null;
    URL wsdlUrl = null;
    InputStream is = null;
    try
    {
      wsdlUrl = new URL(oiaWsdlUrl);
      endpointUrl = getEndpointUrl();
    }
    catch (MalformedURLException e)
    {

      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "readOIAITResource", "IAM-3050205");

    }

    is = new ByteArrayInputStream(POLICY_FRAGMENT.getBytes());

    ServiceDelegateImpl serviceDelegate =
        new ServiceDelegateImpl(wsdlUrl, new QName("http://service.api.rbacx.vaau.com", "UserService"),
            OracleService.class);

    userServicePortType =
        serviceDelegate.getPort(new QName("http://service.api.rbacx.vaau.com", "UserServiceHttpPort"),
            UserServicePortType.class);

    // The endpoint address is the WSDL URL without its query, so when the WSDL URL ends in
    // /userService?wsdl, calls go to the address ending in /userService.
    Map<String, Object> reqContext = ((BindingProvider) userServicePortType).getRequestContext();
    reqContext.put("javax.xml.ws.service.endpoint.address", endpointUrl.toExternalForm());
    reqContext.put("oracle.webservices.client.config", fileToElement(is));

    ((BindingProvider) userServicePortType).getRequestContext().put("javax.xml.ws.security.auth.username",
        String.valueOf(oiaUserName));

    ((BindingProvider) userServicePortType).getRequestContext().put("javax.xml.ws.security.auth.password",
        String.valueOf(oiaPassword));

  }

  /**
   * Parses the stream with a non-validating, namespace-aware builder that ignores comments and
   * element-content whitespace, and returns the root element.
   */
  private Element fileToElement(InputStream inputStream) throws Exception
  {
    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    builderFactory.setValidating(false);
    builderFactory.setNamespaceAware(true);
    builderFactory.setIgnoringElementContentWhitespace(true);
    builderFactory.setIgnoringComments(true);
    Element element = builderFactory.newDocumentBuilder().parse(inputStream).getDocumentElement();
    return element;
  }

  // Invokes the OIA renameUser web service operation with the upper-cased old and new user logins.
  public void renameUserLogin(String oldUserLogin, String newUserLogin)
  {
    RenameUser param = new RenameUser();
    param.setIn0(oldUserLogin);
    param.setIn1(newUserLogin);

    try
    {
      // A RbacxServiceException is logged and not rethrown, so the caller gets no sign that the
      // rename failed.
      userServicePortType.renameUser(oldUserLogin.toUpperCase(), newUserLogin.toUpperCase());

    }
    catch (RbacxServiceException e)
    {

      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "readOIAITResource", "IAM-3050206", e);
    }
  }

  private void readOIAITResource() throws Exception
  {
    tcITResourceInstanceOperationsIntf itResService =
        Platform.getService(tcITResourceInstanceOperationsIntf.class);
    HashMap map = new HashMap();
    map.put("IT Resources.Name", OIA_IT_RES_NAME);
    tcResultSet itResourceRS = null;
    // Only the current row of the lookup result is read for the instance key; any failure in the
    // lookup or in the parameter loop is logged, leaving the fields unset.
    long oiaInstanceKey = -1;
    try
    {
      itResourceRS = itResService.findITResourceInstances(map);
      oiaInstanceKey = itResourceRS.getLongValue("IT Resource.Key");
      tcResultSet itResParametersResultSet = itResService.getITResourceInstanceParameters(oiaInstanceKey);
      int itResRowcount = itResParametersResultSet.getRowCount();
      for (int itResIndex = 0; itResIndex < itResRowcount; itResIndex++)
      {
        itResParametersResultSet.goToRow(itResIndex);
        String key = itResParametersResultSet.getStringValue("IT Resources Type Parameter.Name");
        char[] value = itResParametersResultSet.getStringValue("IT Resources Type Parameter Value.Value").toCharArray();
        // Parameter names match case-insensitively, and a later row with the same name overwrites
        // an earlier one; the username and password stay as char arrays.
        if (PARAM_URL.equalsIgnoreCase(key))
        {
          oiaWsdlUrl = String.valueOf(value);
        }
        else if (PARAM_USERNAME.equalsIgnoreCase(key))
        {
          oiaUserName = value;
        }
        else if (PARAM_PASSWORD.equalsIgnoreCase(key))
        {
          oiaPassword = value;
        }
      }
    }
    catch (Exception e)
    {

      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "readOIAITResource", "IAM-3050196", e);
    }

    // A missing or empty URL, including one left unset by a failed lookup, ends construction with
    // an exception carrying the localized IAM-3050208 message.
    if (oiaWsdlUrl == null || (oiaWsdlUrl != null && oiaWsdlUrl.equals("")))
    {
      String message = LRB.DEFAULT.getString("IAM-3050208");

      throw new Exception(message);
    }

    convertUrl();
  }

  /**
   * Keeps everything up to the last slash and appends the user service path: for a value a/b/c the
   * result is a/b/userService?wsdl. A value with no slash makes substring throw
   * StringIndexOutOfBoundsException.
   */
  private void convertUrl()
  {
    oiaWsdlUrl = oiaWsdlUrl.substring(0, oiaWsdlUrl.lastIndexOf('/'));
    oiaWsdlUrl += "/userService?wsdl";
  }

  /**
   * Returns true only when the OIM.IsOIAIntegrationEnabled property value equals TRUE, ignoring
   * case; a failed lookup is logged and gives false.
   */
  public static boolean isOIAIntegrated()
  {
    SystemConfigurationService sysConf =
        Platform.getService(SystemConfigurationService.class);

    SystemProperty prop;
    try
    {
      prop = sysConf.getSystemProperty("OIM.IsOIAIntegrationEnabled");

    }
    catch (Exception e)
    {

      __.LOGGER.logp(Level.SEVERE, OIAUtils.class.getName(), "isOIAIntegrated", "IAM-3050207", e);
      return false;
    }

    String value = prop.getPtyValue();
    if (value != null && value.equalsIgnoreCase("TRUE"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Relies on convertUrl having put the ?wsdl suffix last; cutting its five characters from
   * a/b/userService?wsdl gives a/b/userService.
   */
  private URL getEndpointUrl() throws MalformedURLException
  {
    // OIA endpoint url is the wsdl url without the trailing "?wsdl"
    return new URL(oiaWsdlUrl.substring(0, oiaWsdlUrl.length() - 5));
  }
}
