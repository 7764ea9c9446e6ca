/*
 * Reads and seeds application domains, authentication and authorization policies, and resources on
 * a remote access-management REST service through Jersey client resources obtained from
 * WebResourceClient. Creates post a JSON body, updates put an XML body, and reads issue a GET
 * whose XML reply is unmarshalled into a list wrapper type. A create or update counts as
 * successful only when the reply body contains an "id=" token, which getIdFromResponse extracts;
 * otherwise the reply text is logged and an OIMResourceSeedException is thrown. Marshalling and
 * parsing exceptions are wrapped in the same exception type. The class keeps no state beyond
 * constants, so its methods can be called in any order.
 */
package oracle.iam.sso.oam.impl.resource.seed.impl;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.JAXBException;

import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.oam.impl.resource.seed.IResourceSeed;
import oracle.iam.sso.oam.impl.resource.seed.client.WebResourceClient;
import oracle.iam.sso.oam.impl.resource.seed.exception.OIMResourceSeedException;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AppDomainList;
import oracle.iam.sso.oam.impl.resource.seed.pojo.ApplicationDomain;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthenticationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthnPolicyList;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthorizationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthzPolicyList;
import oracle.iam.sso.oam.impl.resource.seed.pojo.Resource;
import oracle.iam.sso.oam.impl.resource.seed.pojo.ResourceList;

import org.codehaus.jackson.map.JsonMappingException;

/**
 * Every method builds a fresh request from a WebResourceClient resource, so one call does not
 * depend on an earlier one.
 */
public class ResourceSeedImpl implements IResourceSeed {

    /**
     * Query-parameter name that scopes a request to one domain, sent as appdomain=<name> by
     * createResource and by the three list readers.
     */
    private static final String APP_DOMAIN = "appdomain";

    /**
     * Reads and updates exchange XML, while creates send JSON.
     */
    private static final String MIME_TYPE_APP_XML = "application/xml";

    private static final String MIME_TYPE_APP_JSON = "application/json";

    /**
     * Combined with "=" to form the token searched in write replies; finding text after it is the
     * only success signal the write methods check.
     */
    private static final String RESOURCE_ID = "id";

    
	@Override
	public List<ApplicationDomain> getApplicationDomains() throws OIMResourceSeedException{
		Utils.log("Getting Application Domains... \n");

		ClientResponse response = null;
		String output = "";
		try{
			WebResource webResource = WebResourceClient.getAppDomainResource();

			 // This GET sets the Content-Type header rather than Accept, unlike the other readers,
			 // so the reply format is left to the server's default while the body is still parsed
			 // as XML below.
			 response = webResource.type(MIME_TYPE_APP_XML).get(ClientResponse.class);

			 // output is assigned outside the parse so that the catch block can include the raw
			 // server text in its message.
			 output = response.getEntity(String.class);
			 
			// The fully qualified name is required because the imported Utils is a different class
			// used here only for logging.
			List<ApplicationDomain> applicationDomains = oracle.iam.sso.oam.impl.resource.seed.util.Utils.xmlToPojo(output,
					AppDomainList.class).getApplicationDomains();
			// A missing list becomes an empty one so callers can iterate without a null check; the
			// other list readers do not do this.
			if (null == applicationDomains){
				applicationDomains = new ArrayList<ApplicationDomain>(); 
			}
			return applicationDomains;
		} catch (JAXBException e) {
			displayMsg("Exception while getting Application Domains \n" + output + "\n" + e);
			throw new OIMResourceSeedException("Exception while getting Application Domains \n" + output +  "\n", e);
		}
	}

	@Override
	public void createDomain(ApplicationDomain appDomain)  throws OIMResourceSeedException{
		Utils.log("Creating domain '" + appDomain + "'");

		try{
			WebResource webResource = WebResourceClient.getAppDomainResource();
	
			// The domain travels as a JSON body, and the reply is read as plain text rather than
			// unmarshalled.
			String jsonInput = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToJson(appDomain);
			ClientResponse response = 
				webResource.type(MIME_TYPE_APP_JSON).post(ClientResponse.class, jsonInput);
	
			 String output = response.getEntity(String.class);
			 
			 // Success is judged from the body text alone, not the HTTP status: a body ending
			 // "id=123" yields "123", while a body with no "id=" yields null and leads to the
			 // throw below.
			 String responseId = getIdFromResponse(response, output);
			 
			 //handle error
			if (null == responseId) {
				displayMsg("Unable to create Application Domain '"+ appDomain.getName() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to  create Application Domain '"+ appDomain.getName() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to create Application Domain '"+ appDomain.getName() +"'. Message from OAM is -\n"+output);
			}
			 Utils.log("Application Domain '"+ appDomain.getName() +"' created. \n");
		} catch (JsonMappingException e) {
			// JsonMappingException is a subclass of IOException in Jackson, so it must be caught
			// first; listing IOException earlier would make this clause unreachable and fail to
			// compile.
			throw new OIMResourceSeedException("Exception while creating Application Domain ", e);
		} catch (JAXBException e) {
			throw new OIMResourceSeedException("Exception while creating Application Domain ", e);
		} catch (IOException e) {
			throw new OIMResourceSeedException("Exception while creating Application Domain ", e);
		}
	}


	@Override
	public void createAuthorizationPolicy(AuthorizationPolicy authorizationPolicy)throws OIMResourceSeedException {
		Utils.log("Creating Authorization Policy '"+ authorizationPolicy.getName() +"' in Application Domain '" + 
					authorizationPolicy.getApplicationDomainName() + "'");

		try{
			// Authorization policies are created through the same JSON post and "id=" check as
			// domains, against the authorization-policy resource.
			WebResource webResource = WebResourceClient.getAuthorizationPolicyResource();

			String jsonInput = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToJson(authorizationPolicy);
			
			ClientResponse response = 
				webResource.type(MIME_TYPE_APP_JSON).post(ClientResponse.class, jsonInput);

			 String output = response.getEntity(String.class);
			 
			 String responseId = getIdFromResponse(response, output);
			 
			 //handle error
			if (null == responseId) {
				displayMsg("Unable to create Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to create Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to create Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
			}
			
			 Utils.log("Authorization Policy '"+ authorizationPolicy.getName() +"' created. \n");
			} catch (JsonMappingException e) {
				throw new OIMResourceSeedException("Exception while creating Authorization Policy ", e);
			} catch (JAXBException e) {
				throw new OIMResourceSeedException("Exception while creating Authorization Policy ", e);
			} catch (IOException e) {
				throw new OIMResourceSeedException("Exception while creating Authorization Policy ", e);
			}
	}

	@Override
	public void createAuthenticationPolicy(AuthenticationPolicy authenticationPolicy) throws OIMResourceSeedException {
		Utils.log("Creating Authentication Policy '"+ authenticationPolicy.getName() +"' in Application Domain '" + 
				authenticationPolicy.getApplicationDomainName() + "'");
		try {
			WebResource webResource = WebResourceClient.getAuthenticationPolicyResource();

			// The policy's own JSON form must carry its domain, because no appdomain query
			// parameter is added on this create.
			String jsonInput = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToJson(authenticationPolicy);
			ClientResponse response = 
				webResource.type(MIME_TYPE_APP_JSON).post(ClientResponse.class, jsonInput);

			 String output = response.getEntity(String.class);
			 
			 String responseId = getIdFromResponse(response, output);

			 //handle error
			if (null == responseId) {
				displayMsg("Unable to create Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to create Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to create Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
			}
			
			Utils.log("Authentication Policy '"+ authenticationPolicy.getName() +"' created. \n");
		} catch (JsonMappingException e) {
			throw new OIMResourceSeedException("Exception while creating Authentication Policy ", e);
		} catch (JAXBException e) {
			throw new OIMResourceSeedException("Exception while creating Authentication Policy ", e);
		} catch (IOException e) {
			throw new OIMResourceSeedException("Exception while creating Authentication Policy ", e);
		}
	}

	@Override
	public String createResource(Resource resource) throws OIMResourceSeedException {
		// Declared outside the try so it can be returned after it; every failure path throws, so a
		// value that reaches the return is never null.
		String responseId = null;
		try {
			Utils.log("Creating Resource '"+resource.getResourceURL()+"' in Application Domain '" + 
					resource.getApplicationDomainName() + "'");

			WebResource webResource = WebResourceClient.getResource();
	
			// The domain goes in the query string while the resource itself goes in the JSON body,
			// so both the URL and the payload name the domain.
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(APP_DOMAIN, resource.getApplicationDomainName());
			
			String jsonInput = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToJson(resource);
			
			ClientResponse response = webResource.queryParams(formData).type(MIME_TYPE_APP_JSON).post(ClientResponse.class, jsonInput);
			
		    String output = response.getEntity(String.class);

			 
		    responseId =  getIdFromResponse(response, output);
			 
			 //handle error
			if (null == responseId) {
				displayMsg("Unable to create Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to create Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to create Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
			}
			
		    Utils.log("Resource '"+ resource.getResourceURL() +"' created. \n");
		} catch (JsonMappingException e) {
			throw new OIMResourceSeedException("Exception while creating resource ", e);
		} catch (JAXBException e) {
			throw new OIMResourceSeedException("Exception while creating resource ", e);
		} catch (IOException e) {
			throw new OIMResourceSeedException("Exception while creating resource ", e);
		}
		// The returned id is the raw text after "id=" in the reply, for example "42" from "...
		// id=42", with no trimming.
		return responseId;
	}
	
	@Override
	public List<AuthenticationPolicy> getAuthenticationPolicies(String appDomainName) throws OIMResourceSeedException{
		List<AuthenticationPolicy> authenticationPolicies = null;
		
		Utils.log("Getting Authentication Policies from domain '"+ appDomainName +"' \n");
		
		try{
			WebResource webResource = WebResourceClient.getAuthenticationPolicyResource();
	
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(APP_DOMAIN, appDomainName);
			
			// Accept asks for XML here, matching the xmlToPojo parse that follows.
			ClientResponse response = webResource.queryParams(formData).accept(MIME_TYPE_APP_XML).get(ClientResponse.class);
	
			String output = response.getEntity(String.class);
			
			// A null list from the wrapper is returned to the caller unchanged, and an unparseable
			// reply surfaces as the wrapped JAXBException.
			authenticationPolicies = oracle.iam.sso.oam.impl.resource.seed.util.Utils.xmlToPojo(output,
					AuthnPolicyList.class).getAuthenticationPolicies();
		} catch (JAXBException e) {
			displayMsg("Exception while getting Authentication Policies "+e);
			throw new OIMResourceSeedException("Exception while getting Authentication Policies ", e);
		}

		return authenticationPolicies;
	}

	@Override
	public void updateAuthenticationPloicy(AuthenticationPolicy authenticationPolicy) throws OIMResourceSeedException{
		try {
			Utils.log("Updating Authentication Policies in domain '"+ authenticationPolicy.getApplicationDomainName() +"' \n");
	
			WebResource webResource = WebResourceClient.getAuthenticationPolicyResource();
	
			// Updates send XML and accept XML in reply, unlike creates, which post JSON; only
			// JAXBException is caught because no JSON mapping happens here.
			String xml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToXml(authenticationPolicy);
			ClientResponse response = webResource.accept(MIME_TYPE_APP_XML).type(MIME_TYPE_APP_XML).put(ClientResponse.class, xml);
			
		    String output = response.getEntity(String.class);

			// The same "id=" check as the creates decides success, so an update reply without that
			// token is reported as a failure even if the server applied it.
			String responseId = getIdFromResponse(response, output);
			
			if (null == responseId) {
				displayMsg("Unable to update Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to update Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to update Authentication Policy '"+ authenticationPolicy.getName() +"'. Message from OAM is -\n"+output);
			}
		} catch (JAXBException e) {
			throw new OIMResourceSeedException("Exception while updating Authentication Policies ", e);
		}
	}

	@Override
	public List<Resource> getAllResources(String appDomainName) throws OIMResourceSeedException{
		Utils.log("Getting Resources from domain '"+ appDomainName +"' \n");
		WebResource webResource = WebResourceClient.getResource();

		// Scopes the GET to one domain through the appdomain query parameter.
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add(APP_DOMAIN, appDomainName);
		List<Resource> resourceList = null;

		try {
			ClientResponse response = webResource.queryParams(formData).accept(MIME_TYPE_APP_XML).get(ClientResponse.class);
			
			String output = response.getEntity(String.class);
	
			ResourceList resList =  oracle.iam.sso.oam.impl.resource.seed.util.Utils.xmlToPojo(output, ResourceList.class);

			// Unlike the other readers, the wrapper itself is null-checked, so an absent wrapper
			// returns null here instead of raising a NullPointerException.
			if (null != resList) {
				resourceList = resList.getResources();
			}
			return resourceList;
		} catch (JAXBException e) {
			displayMsg("Exception while getting Resource "+e);
			throw new OIMResourceSeedException("Exception while getting Resource ", e);
		}
	}


	@Override
	public List<AuthorizationPolicy> getAuthorizationPolicies(String appDomainName) throws OIMResourceSeedException{
		Utils.log("Getting Authorization Policies from domain '"+ appDomainName +"' \n");
		List<AuthorizationPolicy> authenticationPolicies = null;
		try{
			WebResource webResource = WebResourceClient.getAuthorizationPolicyResource();
	
			MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
			formData.add(APP_DOMAIN, appDomainName);
			
			// Same domain-scoped XML GET as the authentication-policy reader, against the
			// authorization-policy resource.
			ClientResponse response = webResource.queryParams(formData).accept(MIME_TYPE_APP_XML).get(ClientResponse.class);
			
		    String output = response.getEntity(String.class);
	
			authenticationPolicies = oracle.iam.sso.oam.impl.resource.seed.util.Utils.xmlToPojo(output,
					AuthzPolicyList.class).getAuthorizationPolicies();
		} catch (JAXBException e) {
			displayMsg("Exception while getting Authorization Policies "+e);
			throw new OIMResourceSeedException("Exception while getting Authorization Policies ", e);
		}
		return authenticationPolicies;
	}

	
	@Override
	public void updateAuthorizationPolicy(AuthorizationPolicy authorizationPolicy) throws OIMResourceSeedException{
		Utils.log("Updating Authorization Policies in domain '"+ authorizationPolicy.getApplicationDomainName() +"' \n");
		try {
			WebResource webResource = WebResourceClient.getAuthorizationPolicyResource();
	
			// The whole policy is sent as XML with a PUT to the collection resource, with no id or
			// domain in the URL.
			String xml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToXml(authorizationPolicy);
			
			ClientResponse response = webResource.accept(MIME_TYPE_APP_XML).type(MIME_TYPE_APP_XML).put(ClientResponse.class, xml);
			
		    String output = response.getEntity(String.class);

			String responseId = getIdFromResponse(response, output);
			
			if (null == responseId) {
				displayMsg("Unable to update Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to update Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to update Authorization Policy '"+ authorizationPolicy.getName() +"'. Message from OAM is -\n"+output);
			}
			
		} catch (JAXBException e) {
			displayMsg("Exception while updating Authorization Policies "+e);
			throw new OIMResourceSeedException("Exception while updating Authorization Policies ", e);
		}
	}

	@Override
	public void modifyResource(Resource resource) throws OIMResourceSeedException{
		Utils.log("Updating Resource '"+ resource.getResourceURL() +"' in domain '"+ resource.getApplicationDomainName() +"'\n");
		try {
			WebResource webResource = WebResourceClient.getResource();

			String xml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.pojoToXml(resource);
			
			// Only the XML body carries the resource; no appdomain query parameter is added as
			// createResource does.
			ClientResponse response = webResource.accept(MIME_TYPE_APP_XML).type(MIME_TYPE_APP_XML).put(ClientResponse.class, xml);
			
		    String output = response.getEntity(String.class);
		    
			String responseId = getIdFromResponse(response, output);
			
			if (null == responseId) {
				displayMsg("Unable to update Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
				Utils.log( "Unable to update Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
				throw new OIMResourceSeedException( "Unable to update Resource '"+ resource.getResourceURL() +"'. Message from OAM is -\n"+output);
			}
			
		} catch (JAXBException e) {
			displayMsg("Exception while updating Resource "+e);
			throw new OIMResourceSeedException("Exception while updating Resource ", e);
	
		}
	}

	/**
	 * Shared by every create and update to turn the reply body into either an id or null meaning
	 * failure.
	 */
	private static String getIdFromResponse(ClientResponse response, String output) {
		return getValueFromResponse(response, RESOURCE_ID, output);
	}

	// Returns whatever follows "<key>=" in the response body, or null if absent
	private static String getValueFromResponse(ClientResponse response, String key, String output) {
		String returnString = null;
		// A null response yields null, which callers treat the same as a reply without an id.
		if (null == response) {
			return returnString;
		}
		// output must be non-null here. String.split treats its argument as a regex, and "id=" has
		// no special characters. "ok id=42" splits into ["ok ", "42"] and returns "42"; "id=1
		// id=2" returns "1 " with its trailing space; "done id=" has its trailing empty piece
		// dropped by split, leaves length 1 and returns null.
		String[] parts = output.split(key+"=");

		if (null!=parts && parts.length>1 && null != parts[1]) {
			returnString = parts[1];
		}
		return returnString;
	}

	/**
	 * Writes to the same log as Utils.log, so error paths that call both write each message twice.
	 */
	private void displayMsg(String msg) {
		Utils.log(msg);
	}



}
