/*
 * Seeds OAM with the application domains, resources and authentication and authorization policies
 * described by three XML templates under ORACLE_HOME, which are loaded once into static fields
 * when the class initializes. Callers get the shared instance from getResourceSeedMgr with a
 * non-empty parameter map and then call seedResourcesInOAM. That method creates missing domains,
 * creates or updates resources, and rewrites each policy's resource-id list so that each resource
 * is listed in the policy it names within its domain and is dropped from the domain's other
 * policies. All OAM reads and writes go through the IResourceSeed returned by ResourceSeedFactory,
 * which each method fetches anew. OAM resources already present are gathered into static state,
 * and the ids stamped onto template resources during creation are what the later policy passes
 * work with.
 */
package oracle.iam.sso.oam.impl.resource.seed.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.oam.impl.resource.seed.IResourceSeed;
import oracle.iam.sso.oam.impl.resource.seed.exception.OIMResourceSeedException;
import oracle.iam.sso.oam.impl.resource.seed.factory.ResourceSeedFactory;
import oracle.iam.sso.oam.impl.resource.seed.pojo.ApplicationDomain;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthenticationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthnPolicyList;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthorizationPolicy;
import oracle.iam.sso.oam.impl.resource.seed.pojo.AuthzPolicyList;
import oracle.iam.sso.oam.impl.resource.seed.pojo.Resource;
import oracle.iam.sso.oam.impl.resource.seed.pojo.ResourceList;

/**
 * All state is static, so the single instance only gives access to the instance methods that do
 * the seeding.
 */
public class ResourceSeedMgr {

	/**
	 * Private so that the only instance comes from getResourceSeedMgr.
	 */
	private ResourceSeedMgr() {}

	/**
	 * Holds the map last accepted by getResourceSeedMgr, which is the caller's own map and not a
	 * copy. Until the first accepted call it is an empty map, and in this class only
	 * getInputParams reads it.
	 */
	private static Map<String,String> inputParams = new HashMap<String, String>();

	private static String	oracleHome	= System.getenv("ORACLE_HOME");
	/**
	 * Each template path is ORACLE_HOME, the SSO integration template directory and a fixed file
	 * name. If ORACLE_HOME is unset, string concatenation makes the path begin with the text null.
	 */
	private static final String RESOURCES_FILE =System.getenv("ORACLE_HOME")+File.separator+ SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH +File.separator+"Resources.xml";
	private static final String AUTHN_POLICY_FILE =System.getenv("ORACLE_HOME")+ File.separator + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH+ File.separator+"AuthnPolicies.xml";
	private static final String AUTHZ_POLICY_FILE = System.getenv("ORACLE_HOME") +File.separator + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH+ File.separator+"AuthzPolicies.xml";

	/**
	 * Parsed templates. A null value here is what seedResourcesInOAM reports as an unloadable file
	 * before it does any work.
	 */
	private static ResourceList resourceListFromXml;
	private static AuthnPolicyList authnPolicyListFromXml;
	private static AuthzPolicyList authzPolicyListFromXml;
	private static final String APP_DOMAIN_CREATE_DESCRIPTION = "Policy objects enabling OAM Agent to protect deployed IAM Suite applications";
	private static ResourceSeedMgr resourceSeedMgr = null;
	
	/**
	 * OAM resources of every domain that existed before this run created new ones.
	 * createAppDomains fills it and createResources matches against it. Nothing in this class
	 * clears it, so entries accumulate across calls of seedResourcesInOAM.
	 */
	private static List<Resource> allOAMResources = new ArrayList<Resource>();
	/**
	 * Per-domain cache of resources read from OAM, filled on first lookup by getAppDomainResources
	 * and never refreshed afterwards.
	 */
	private static Map<String,List<Resource>> appDomainResourcesMap= new HashMap<String,List<Resource>>();
	/**
	 * Compared case-insensitively against the trimmed protection level of a template resource.
	 */
	private static final String	PROTECTION_TYPE_EXCLUDED		= "EXCLUDED";
	static{
		//Loading all the required objects from the templates.
		resourceListFromXml = getAllResources();
		// The path constants are declared above this static block, so they are already set when it
		// runs. Each loader finds its field still null and reads its file exactly once.
		authnPolicyListFromXml = getAllAuthnPolices();
		authzPolicyListFromXml = getAllAuthzPolices();
	}

	
	/**
	 * Every call with a non-empty map replaces the stored parameters, and only the first such call
	 * creates the instance. A null or empty map is logged and raises IllegalStateException,
	 * leaving the earlier parameters and instance untouched.
	 */
	public static ResourceSeedMgr  getResourceSeedMgr(Map<String,String> inputParam){
		if(inputParam != null && !inputParam.isEmpty()){
			inputParams = inputParam;
			if(null == resourceSeedMgr){
				resourceSeedMgr = new ResourceSeedMgr();
			}
		} else {
			Utils.log("Required Input Parameters are Empty!! Unable to seed Resources.");
			throw new IllegalStateException("Required Input Parameters are Empty!! Unable to seed Resources.");
		}

		return resourceSeedMgr;
	}

	/**
	 * Throws OIMResourceSeedException naming the file if any template failed to load. It returns
	 * quietly, without touching OAM, if the resource template lists nothing.
	 */
	public void seedResourcesInOAM() throws OIMResourceSeedException {

		if(null == resourceListFromXml)
		{
			String msg="Unable to load xml - '"+RESOURCES_FILE+"'";
			Utils.log(msg);
			throw new OIMResourceSeedException(msg);
		}

		if(null == authnPolicyListFromXml)
		{
			String msg="Unable to load xml - '"+AUTHN_POLICY_FILE+"'";
			Utils.log(msg);
			throw new OIMResourceSeedException(msg);
		}

		if(null == authzPolicyListFromXml)
		{	
			String msg="Unable to load xml - '"+AUTHZ_POLICY_FILE+"'";
			Utils.log(msg);
			throw new OIMResourceSeedException(msg);
		}
		
		List<Resource> resources = resourceListFromXml.getResources();
		if(null == resources || resources.isEmpty())
			return;

		// Get all app domains
		Set<String> appDomainSet = getApplicationDomains();
		// The domain set is the union over all three templates, so a domain named only by a policy
		// is still created and scanned.
		if(appDomainSet.isEmpty())
			return;

		// Create the application domains
		createAppDomains(appDomainSet);

		// create Resources
		List<Resource> excludeResources = new ArrayList<Resource>();
		List<Resource> protectResources = new ArrayList<Resource>();
		// createResources fills the two lists only with existing OAM resources whose template
		// entry differs, split by EXCLUDED protection. It also stamps OAM ids onto the template
		// Resource objects.
		createResources(resources,excludeResources,protectResources);
		// Protected changes are pushed before the policy passes and excluded ones after both. A
		// failure thrown by any step stops all later steps.
		updateResources(protectResources);
		// The policy passes use the ids set on the template resources. A resource left without an
		// id is neither added to nor removed from any policy.
		addResourcesToAuthnPolicies(resources,appDomainSet);
		addResourcesToAuthzPolicies(resources,appDomainSet);
		updateResources(excludeResources);
	}

	/**
	 * Reads the domains already in OAM and creates, with a fixed description and policy order off,
	 * each template domain not found among them. It then loads the resources of the domains that
	 * existed beforehand into allOAMResources.
	 */
	private void createAppDomains(Set<String> appDomainSet) throws OIMResourceSeedException {

		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();
		List<ApplicationDomain> applicationDomains = resourceSeed.getApplicationDomains();
		List<String> appDomainsToCreate = new ArrayList<String>();
		List<String> appDomainsInOAM = new ArrayList<String>();
		for(ApplicationDomain applicationDomain:applicationDomains){
			appDomainsInOAM.add(applicationDomain.getName());
		}
		// Matching is exact string equality, so a template name that differs from an OAM domain by
		// case or surrounding spaces leads to a new domain.
		for(String appDomain:appDomainSet){
			if(!appDomainsInOAM.contains(appDomain))
			{
				appDomainsToCreate.add(appDomain);
			}
		}
		for(String appDomain:appDomainsToCreate){
			ApplicationDomain applicationDomain = new ApplicationDomain();
			applicationDomain.setName(appDomain);
			applicationDomain.setDescription(APP_DOMAIN_CREATE_DESCRIPTION);
			applicationDomain.setPolicyOrder(false);
			resourceSeed.createDomain(applicationDomain);
		}
		// All pre-existing OAM domains are scanned, including ones no template names. If one
		// domain's resources cannot be read, the method returns at once and later domains are left
		// out of allOAMResources.
		for(String appDomain:appDomainsInOAM){
			List<Resource> appDomainResources = getAppDomainResources(appDomain);
			if(appDomainResources==null)
				return;

			allOAMResources.addAll(appDomainResources);
		}
	}

	/**
	 * The first pass matches template resources against allOAMResources and queues differing OAM
	 * copies for update. The second pass creates every unmatched template resource and records an
	 * OAM id on each template resource it can resolve.
	 */
	private void createResources(List<Resource> resources, List<Resource> excludeResources,List<Resource> protectResources) throws OIMResourceSeedException {
		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();

		List<String> alreadyCreatedResources = new ArrayList<String>();
		for(Resource resource:resources) {

			if(!allOAMResources.isEmpty()) {
				for(Resource resourceInOAM:allOAMResources) {
					String resourceURL = resource.getResourceURL()==null?null:resource.getResourceURL().trim();
					String hostIdentifier = resource.getHostIdentifierName()==null?null:resource.getHostIdentifierName().trim();
					String protectionLevel = resource.getProtectionLevel()==null?null:resource.getProtectionLevel().trim();

					if(resourceInOAM.getResourceURL()!=null && resourceInOAM.getResourceURL().equals(resourceURL) &&
							(((null == resourceInOAM.getHostIdentifierName()) && (null == hostIdentifier))||
								(null != resourceInOAM.getHostIdentifierName() && resourceInOAM.getHostIdentifierName().equals(hostIdentifier)))) {
						// Only the URL is recorded, so in the second pass every template entry
						// with this URL is skipped, whatever its host.
						alreadyCreatedResources.add(resourceURL);
						// Resource.equals decides whether an update is needed. If it is, only
						// description, protection level and type are copied onto the OAM object,
						// so its id and other settings stay as OAM has them.
						if(!resource.equals(resourceInOAM)){
							resourceInOAM.setDescription(resource.getDescription());
							resourceInOAM.setProtectionLevel(resource.getProtectionLevel());
							resourceInOAM.setResourceTypeName(resource.getResourceTypeName());
							// Example: a protection level of 'excluded ' trims to 'excluded' and
							// goes to the exclude list. Any other value, null included, goes to
							// the protect list.
							if(PROTECTION_TYPE_EXCLUDED.equalsIgnoreCase(protectionLevel))
								excludeResources.add(resourceInOAM);
							else
								protectResources.add(resourceInOAM);
						}
					}
				}
			}
		}

		for(Resource resource:resources)
		{
			String responseId = null;
			try{
				// The trimmed URL is stored in alreadyCreatedResources, and the lookup uses the
				// trimmed URL as well.
				String trimmedURL = resource.getResourceURL()==null?null:resource.getResourceURL().trim();
				if(!alreadyCreatedResources.contains(trimmedURL))
				{
					// The value createResource returns is taken as the new id. A null return falls
					// through to the lookup below, the same as a skipped resource.
					responseId = resourceSeed.createResource(resource);
				}
			}catch (OIMResourceSeedException e) {
				// The failure is logged and rethrown, so later template resources are neither
				// created nor given ids.
				String msg="Unable to create resouce '"+ resource+".' Please check whether admin and OAM servers are running, OAM admin username/password.";	
				Utils.log(msg);
				throw e;
			}

			// For skipped or id-less creations the id comes from the domain's cached OAM
			// resources. If no resource or id is found there, the template resource keeps its
			// current id.
			if(null == responseId){
				Resource resourceFromOAM = getResource(resource);
				if(resourceFromOAM==null)
				{
					continue;
				}
				responseId = resourceFromOAM.getId();
				if(null ==responseId){
					continue;
				}
			}
			resource.setId(responseId);
		}
	}


	/**
	 * Calls modifyResource for each resource in list order; an empty list does nothing. The first
	 * failure is logged and rethrown, so the remaining resources are not updated.
	 */
	private void updateResources(List<Resource> modifyResources) throws OIMResourceSeedException
	{
		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();

		for (Resource resource : modifyResources) {
			try {
				resourceSeed.modifyResource(resource);
			} catch (OIMResourceSeedException e) {
				
				String msg="Unable to update resouce '"+ resource+".' Please check whether admin and OAM servers are running, OAM admin username/password.";
				Utils.log(msg);
				throw e;
			}
		}
	}

	/**
	 * Returns null only when the OAM read fails, and an empty list when OAM returns none. Callers
	 * treat null as meaning the domain could not be read.
	 */
	private List<Resource> getAllResources(String applicationDomainName){
		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();
		List<Resource> resources = null;
		try {
			resources = resourceSeed.getAllResources(applicationDomainName);;
		} catch (OIMResourceSeedException e) {
			Utils.log("Unable to get resources for application domain '" + applicationDomainName + "'. Please check whether admin and OAM servers are running, OAM admin username/password. \n");
			return null;
		}

		if(null == resources)
			resources = new ArrayList<Resource>();
		return resources;
	}

	/**
	 * If the policies of any domain cannot be read, the whole authentication pass is skipped
	 * without an error. Otherwise each queued policy with an id is updated and each one without an
	 * id is created. A policy found only in the template reaches this list, and so OAM, only if
	 * association added or removed a resource id in it.
	 */
	private void addResourcesToAuthnPolicies(List<Resource> resources, Set<String> appDomainSet) throws OIMResourceSeedException
	{
		List<AuthenticationPolicy> modifiedAuthnPolicies = new ArrayList<AuthenticationPolicy>();
		List<AuthenticationPolicy> authenticationPolicyList = getAllAuthPolicies(appDomainSet,modifiedAuthnPolicies);
		if(null==authenticationPolicyList)
			return;

		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();

		associateResourcesWithAuthnPolicies(resources, authenticationPolicyList,modifiedAuthnPolicies);

		for(AuthenticationPolicy policy:modifiedAuthnPolicies){
			try {
				if(null != policy.getId()) {
					resourceSeed.updateAuthenticationPloicy(policy);
				}else{
					setAuthnResources(policy);
					resourceSeed.createAuthenticationPolicy(policy);
				}
			} catch (OIMResourceSeedException e) {

				String msg= "Unable to update Authentication Policy "+policy.getName()+"\n";
				Utils.log(msg);
				throw e;
			}
		}
	}

	/**
	 * Before creation, an empty resource-id list is replaced by null and the scheme name is
	 * trimmed. A missing Resources object or list is left as it is.
	 */
	private void setAuthnResources(AuthenticationPolicy policy){
		if(null!=policy.getResources() && null!=policy.getResources().getResource()){
			List<String> resList = policy.getResources().getResource();
			if(resList.isEmpty() ){
				policy.getResources().setResource(null);
			}
		}

		String schemeName = policy.getAuthenticationSchemeName()==null?null:policy.getAuthenticationSchemeName().trim();
		policy.setAuthenticationSchemeName(schemeName);
	}




	/**
	 * Works like the authentication pass: a read failure for any domain skips the pass, and
	 * policies with an id are updated while the rest are created.
	 */
	private void addResourcesToAuthzPolicies(List<Resource> resources, Set<String> appDomainSet) throws OIMResourceSeedException 
	{
		// get the list of all Authorization Policies for the given app domains
		List<AuthorizationPolicy> modifiedAuthzPolicies = new ArrayList<AuthorizationPolicy>();
		List<AuthorizationPolicy> authzPolicies = getAllAuthzPolicies(appDomainSet,modifiedAuthzPolicies);

		if(null == authzPolicies)
			return;

		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();


		associateResourcesWithAuthzPolicies(resources, authzPolicies,modifiedAuthzPolicies);


		for(AuthorizationPolicy policy:modifiedAuthzPolicies)
		{
			try{
				if(null != policy.getId()) {
					resourceSeed.updateAuthorizationPolicy(policy);
				}else{
					// The create path only replaces an empty resource-id list with null; unlike
					// the authentication side, nothing is trimmed here.
					if(null != policy.getResources() && null!=policy.getResources().getResource()){
						List<String> resList = policy.getResources().getResource();
						if(resList.isEmpty() ){
							policy.getResources().setResource(null);
						}
					}
					resourceSeed.createAuthorizationPolicy(policy);
				}
			}catch (OIMResourceSeedException e) {
				String msg ="Unable to create/update Authorization Policy "+policy.getName()+"\n";
				Utils.log(msg);
				throw e;
			}
		}
	}

	/**
	 * For each resource, every policy of the same domain whose trimmed name differs from the
	 * resource's named policy loses the resource id, and the named policy gains it. Example:
	 * resource r1 names P; P lists [] and Q lists [r1]. Q loses r1 and is queued as removed, P
	 * gains r1 and is queued as added, and the result is [Q, P] followed by any earlier
	 * template-driven changes.
	 */
	private void associateResourcesWithAuthnPolicies(List<Resource> resources,List<AuthenticationPolicy> authenticationPolicyList,List<AuthenticationPolicy> modifiedAuthnPolicies)
	{

		List<AuthenticationPolicy> tmpModifiedResourceList = new ArrayList<AuthenticationPolicy>();
		List<AuthenticationPolicy> resourcesToRemove = new ArrayList<AuthenticationPolicy>();
		List<AuthenticationPolicy> resourcesToAdd = new ArrayList<AuthenticationPolicy>();

		for(Resource resource:resources){
			String authnPolicy = resource.getAuthenticationPolicy()==null?null:resource.getAuthenticationPolicy().trim();
			String appDomain = resource.getApplicationDomainName()==null?null:resource.getApplicationDomainName().trim();

			for(AuthenticationPolicy policy:authenticationPolicyList){

				AuthenticationPolicy.Resources authnResources = policy.getResources();
				// A resource with a null domain matches no policy and is left out of the rewrite.
				if(null != policy.getApplicationDomainName() && policy.getApplicationDomainName().trim().equals(appDomain) && null !=policy.getName()){
					// A resource that names no authentication policy is removed from every policy
					// of its domain.
					if(!policy.getName().trim().equals(authnPolicy)){
						if(null != authnResources && null !=authnResources.getResource()
								&& null != resource && null != resource.getId()
								&& authnResources.getResource().remove(resource.getId())){
							if(!resourcesToRemove.contains(policy))
								resourcesToRemove.add(policy);
						}
					}
					else {
						// A missing Resources object or list is created so that the id can be
						// stored.
						if(null == authnResources){
							authnResources =new AuthenticationPolicy.Resources();
							authnResources.setResource(new ArrayList<String>());
							policy.setResources(authnResources);
						}

						List<String> res = authnResources.getResource();
						if(res == null)
						{
							res = new ArrayList<String>();
							authnResources.setResource(res);
						}
						// An id already listed is not added again, and each policy is queued at
						// most once.
						if(null != res && !res.contains(resource.getId()) && null!=resource.getId()){
							res.add(resource.getId());
							if(!resourcesToAdd.contains(policy))
								resourcesToAdd.add(policy);
						}

					}
				}
			}
		}

		// Removals come first, then additions, then earlier template-driven changes, each policy
		// kept once as judged by equals. The caller's list is refilled in place so it sees the
		// merged result.
		tmpModifiedResourceList.addAll(resourcesToRemove);
		addToTmpAuthnList(tmpModifiedResourceList,resourcesToAdd);
		addToTmpAuthnList(tmpModifiedResourceList,modifiedAuthnPolicies);
		modifiedAuthnPolicies.clear();
		modifiedAuthnPolicies.addAll(tmpModifiedResourceList);
	}

	/**
	 * Appends each policy not already present by equals, keeping first-seen order.
	 */
	private void addToTmpAuthnList(List<AuthenticationPolicy> tmpModifiedResourceList,
			List<AuthenticationPolicy> resourcesToAdd) {

		for(AuthenticationPolicy authenticationPolicy :resourcesToAdd){
			if(!tmpModifiedResourceList.contains(authenticationPolicy))
				tmpModifiedResourceList.add(authenticationPolicy);
		}

	}


	/**
	 * Same rules as the authentication counterpart, applied to authorization policy names and
	 * resource lists.
	 */
	private void associateResourcesWithAuthzPolicies(List<Resource> resources,List<AuthorizationPolicy> authzPolicies,List<AuthorizationPolicy> modifiedAuthzPolicies){
		List<AuthorizationPolicy> tmpModifiedResourceList = new ArrayList<AuthorizationPolicy>();
		List<AuthorizationPolicy> resourcesToRemove = new ArrayList<AuthorizationPolicy>();
		List<AuthorizationPolicy> resourcesToAdd = new ArrayList<AuthorizationPolicy>();

		for(Resource resource:resources){

			String authzPolicy = resource.getAuthorizationPolicy()==null?null:resource.getAuthorizationPolicy().trim();
			String appDomain = resource.getApplicationDomainName()==null?null:resource.getApplicationDomainName().trim();

			for(AuthorizationPolicy policy:authzPolicies){

				AuthorizationPolicy.Resources authzResources = policy.getResources();

				if(null != policy.getApplicationDomainName() && policy.getApplicationDomainName().trim().equals(appDomain) && null !=policy.getName()){
					if(!policy.getName().trim().equals(authzPolicy)){

						if(null != authzResources && null !=authzResources.getResource()
								&& null != resource && null != resource.getId()
								&& authzResources.getResource().remove(resource.getId())){
							if(!resourcesToRemove.contains(policy))
								resourcesToRemove.add(policy);
						}
					}

					else {

						if(null == authzResources){

							authzResources =new AuthorizationPolicy.Resources();
							authzResources.setResource(new ArrayList<String>());
							policy.setResources(authzResources);
						}
						List<String> res = authzResources.getResource();
						if(res == null)
						{
							res = new ArrayList<String>();
							authzResources.setResource(res);
						}
						if(null != res && !res.contains(resource.getId()) && null!=resource.getId()){
							res.add(resource.getId());
							if(!resourcesToAdd.contains(policy))
								resourcesToAdd.add(policy);
						}

					}
				}
			}

		}
		tmpModifiedResourceList.addAll(resourcesToRemove);
		addToTmpAuthzList(tmpModifiedResourceList,resourcesToAdd);
		addToTmpAuthzList(tmpModifiedResourceList,modifiedAuthzPolicies);
		modifiedAuthzPolicies.clear();
		modifiedAuthzPolicies.addAll(tmpModifiedResourceList);

	}

	/**
	 * Appends each policy not already present by equals, keeping first-seen order.
	 */
	private void addToTmpAuthzList(List<AuthorizationPolicy> tmpModifiedResourceList,
			List<AuthorizationPolicy> resourcesToAdd) {
		for(AuthorizationPolicy authorizationPolicy :resourcesToAdd){
			if(!tmpModifiedResourceList.contains(authorizationPolicy))
				tmpModifiedResourceList.add(authorizationPolicy);
		}
	}


	/**
	 * Builds, domain by domain, the OAM policies plus the template policies missing from OAM, and
	 * queues changed OAM policies in modifiedAuthnPolicies. A null from OAM counts as no policies.
	 * Any read failure logs and returns null, discarding what was gathered so far.
	 */
	private List<AuthenticationPolicy> getAllAuthPolicies(Set<String> appDomainSet,List<AuthenticationPolicy> modifiedAuthnPolicies)
	{
		List<AuthenticationPolicy> authenticationPolicyList = new ArrayList<AuthenticationPolicy>();
		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();
		for(String appDomain:appDomainSet){
			List<AuthenticationPolicy> authenticationPolicies = null;
			try {
				authenticationPolicies = resourceSeed.getAuthenticationPolicies(appDomain);
			} catch (OIMResourceSeedException e) {
				Utils.log("Unable to get Authentication Policy for doamin '" + appDomain + "'. Please check whether admin and OAM servers are running, OAM admin username/password. \n");
				return null;
			}

			if(null == authenticationPolicies)
				authenticationPolicies = new ArrayList<AuthenticationPolicy>();

			addAuthnPoliciesToCreateOrUpdate(authenticationPolicyList,authenticationPolicies,modifiedAuthnPolicies,appDomain);
		}
		return authenticationPolicyList;
	}


	/**
	 * Mirrors getAllAuthPolicies for authorization policies, returning null on the first domain
	 * whose policies cannot be read.
	 */
	private List<AuthorizationPolicy> getAllAuthzPolicies(Set<String> appDomainSet,List<AuthorizationPolicy> modifiedAuthzPolicies)
	{
		List<AuthorizationPolicy> authzPolicies = new ArrayList<AuthorizationPolicy>();
		IResourceSeed resourceSeed = ResourceSeedFactory.getResourceSeed();

		for(String appDomain:appDomainSet){
			List<AuthorizationPolicy> authorizationPolicies = null;
			try {
				authorizationPolicies = resourceSeed.getAuthorizationPolicies(appDomain);
			} catch (OIMResourceSeedException e) {
				Utils.log("Unable to get Authorization Policy for doamin '" + appDomain);
				return null;
			}
			if(null == authorizationPolicies)
				authorizationPolicies = new ArrayList<AuthorizationPolicy>();


			addAuthzPoliciesToCreateOrUpdate(authzPolicies,authorizationPolicies,modifiedAuthzPolicies,appDomain);
		}
		return authzPolicies;
	}

	/**
	 * Each template policy of appDomain is looked up by trimmed name and domain among the OAM
	 * policies. A differing match gets scheme, level, success responses and default-scheme flag
	 * copied and is queued; a missing one is appended for creation. Example: template [P, Q] and
	 * OAM [P', R] with P' differing give queue [P'] and list [P', R, Q].
	 */
	private void addAuthnPoliciesToCreateOrUpdate(List<AuthenticationPolicy> authenticationPolicyList,List<AuthenticationPolicy> authenticationPolicies,List<AuthenticationPolicy> modifiedAuthnPolicies,String appDomain)
	{
		List<AuthenticationPolicy> authnPoliciesFromXml = authnPolicyListFromXml.getAuthenticationPolicies();
		List<AuthenticationPolicy> authnPoliciesToCreate = new ArrayList<AuthenticationPolicy>();

		for (AuthenticationPolicy policyInXml: authnPoliciesFromXml) {

			String appDomainNameFromXml = policyInXml.getApplicationDomainName()==null?null:policyInXml.getApplicationDomainName().trim();
			// appDomain comes untrimmed from the templates while this side is trimmed, so a domain
			// name written with surrounding spaces never matches here.
			if(appDomain.equals(appDomainNameFromXml)){

				boolean isPolicyPresent = false;
				for (AuthenticationPolicy authenticationPolicyInOAM : authenticationPolicies) {

					String authnNameInOAM = authenticationPolicyInOAM.getName()==null?null:authenticationPolicyInOAM.getName().trim();
					String applicationDomainNameInOAM = authenticationPolicyInOAM.getApplicationDomainName()==null?null:authenticationPolicyInOAM.getApplicationDomainName().trim();
					if((null != policyInXml.getName()) && (null !=appDomainNameFromXml) && policyInXml.getName().trim().equals(authnNameInOAM) && appDomainNameFromXml.trim().equals(applicationDomainNameInOAM))
					{
						isPolicyPresent = true;
						if(!(policyInXml.equals(authenticationPolicyInOAM))){
							authenticationPolicyInOAM.setAuthenticationSchemeName(policyInXml.getAuthenticationSchemeName());
							authenticationPolicyInOAM.setAuthnLevel(policyInXml.getAuthnLevel());
							authenticationPolicyInOAM.setSuccessResponses(policyInXml.getSuccessResponses());
							authenticationPolicyInOAM.setUsingDefaultAuthnScheme(policyInXml.getUsingDefaultAuthnScheme());
							modifiedAuthnPolicies.add(authenticationPolicyInOAM);
						}
						// Only the first OAM policy with the same name and domain is considered.
						break;
					}
				}
				if (!isPolicyPresent) {
					authnPoliciesToCreate.add(policyInXml);
				}
			}
		}

		// The OAM list passed in is itself extended with the policies to create before it is added
		// to the combined list.
		authenticationPolicies.addAll(authnPoliciesToCreate);
		authenticationPolicyList.addAll(authenticationPolicies);
	}


	/**
	 * Like the authentication counterpart, but a differing OAM policy takes conditions, resources,
	 * rules and success responses from the template. Its resource list is thus replaced before
	 * association edits it.
	 */
	private void addAuthzPoliciesToCreateOrUpdate(List<AuthorizationPolicy> authzPolicies,List<AuthorizationPolicy> authorizationPolicies,List<AuthorizationPolicy> modifiedAuthzPolicies,String appDomain){
		List<AuthorizationPolicy> authzPoliciesFromXml = authzPolicyListFromXml.getAuthorizationPolicies();
		List<AuthorizationPolicy> authzPoliciesToCreate = new ArrayList<AuthorizationPolicy>();
		
		for (AuthorizationPolicy policyInXml: authzPoliciesFromXml) {

			String appDomainNameInXml = policyInXml.getApplicationDomainName()==null?null:policyInXml.getApplicationDomainName().trim();
			if(appDomain.equals(appDomainNameInXml))
			{
				boolean isPolicyPresent = false;
				for (AuthorizationPolicy authorizationPolicyInOAM : authorizationPolicies) {

					String authzNameInOAM = authorizationPolicyInOAM.getName()==null?null:authorizationPolicyInOAM.getName().trim();
					String applicationDomainNameInOAM = authorizationPolicyInOAM.getApplicationDomainName()==null?null:authorizationPolicyInOAM.getApplicationDomainName().trim();
					if((null != policyInXml.getName()) && (null != appDomainNameInXml) && policyInXml.getName().trim().equals(authzNameInOAM) && appDomainNameInXml.trim().equals(applicationDomainNameInOAM)){

						isPolicyPresent = true;
						if(!(policyInXml.equals(authorizationPolicyInOAM)))
						{
							authorizationPolicyInOAM.setConditions(policyInXml.getConditions());
							authorizationPolicyInOAM.setResources(policyInXml.getResources());
							authorizationPolicyInOAM.setRules(policyInXml.getRules());
							authorizationPolicyInOAM.setSuccessResponses(policyInXml.getSuccessResponses());
							modifiedAuthzPolicies.add(authorizationPolicyInOAM);
						}
						break;
					}
				}
				if(!isPolicyPresent){
					authzPoliciesToCreate.add(policyInXml);
				}
			}
		}
		authorizationPolicies.addAll(authzPoliciesToCreate);
		authzPolicies.addAll(authorizationPolicies);
	}



	/**
	 * Returns the untrimmed domain names from all three templates, with duplicates collapsed by
	 * the set. A null name is kept as a member.
	 */
	private Set<String> getApplicationDomains(){
		Set<String> appDomains = new HashSet<String>();
		List<Resource> resources = resourceListFromXml.getResources();
		List<AuthenticationPolicy> authenticationPolicies = authnPolicyListFromXml.getAuthenticationPolicies();
		List<AuthorizationPolicy> authorizationPolicies = authzPolicyListFromXml.getAuthorizationPolicies();
		for(Resource resource :resources){
			appDomains.add(resource.getApplicationDomainName());
		}

		for(AuthenticationPolicy authenticationPolicy : authenticationPolicies){
			appDomains.add(authenticationPolicy.getApplicationDomainName());
		}

		for(AuthorizationPolicy authorizationPolicy : authorizationPolicies){
			appDomains.add(authorizationPolicy.getApplicationDomainName());
		}
		return appDomains;
	}


	/**
	 * Matching is by the trimmed template URL within the resource's domain, and the first hit wins.
	 * A resource with a null URL throws here.
	 */
	private Resource getResource(Resource resource){

		// Goes through the per-domain cache, so a resource created after the domain was cached is
		// not found here.
		List<Resource> resources = getAppDomainResources(resource.getApplicationDomainName());
		if(resources==null)
			return null;

		for(Resource resourceFromOAM:resources)
		{
			if(resource.getResourceURL().trim().equals(resourceFromOAM.getResourceURL()))
				return resourceFromOAM;
		}
		return null;
	}

	/**
	 * A failed read is not cached, so a later call for the same domain tries OAM again. A
	 * successful read stays cached for the life of the class.
	 */
	private List<Resource> getAppDomainResources(String appDomain){
		List<Resource> resources = appDomainResourcesMap.get(appDomain);
		if(null==resources){
			resources = getAllResources(appDomain);
			if(resources==null)
				return null;
			appDomainResourcesMap.put(appDomain, resources);
		}
		return resources;
	}

	/**
	 * Returns the already-parsed list if there is one; otherwise it parses the template file and
	 * stores the result, null included.
	 */
	private static AuthnPolicyList getAllAuthnPolices(){
		if(null !=authnPolicyListFromXml)
			return authnPolicyListFromXml;

		authnPolicyListFromXml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.getFileContents(AUTHN_POLICY_FILE,AuthnPolicyList.class);
		return authnPolicyListFromXml;
	}

	private static AuthzPolicyList getAllAuthzPolices(){

		if(null !=authzPolicyListFromXml)
			return authzPolicyListFromXml;

		authzPolicyListFromXml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.getFileContents(AUTHZ_POLICY_FILE, AuthzPolicyList.class);
		return authzPolicyListFromXml;
	}

	private static ResourceList getAllResources(){
		if(null !=resourceListFromXml)
			return resourceListFromXml;

		resourceListFromXml = oracle.iam.sso.oam.impl.resource.seed.util.Utils.getFileContents(RESOURCES_FILE,ResourceList.class);
		return resourceListFromXml;
	}

	/**
	 * Returns the map last accepted by getResourceSeedMgr, or the initial empty map if no call has
	 * been accepted yet.
	 */
	public static Map<String, String> getInputParams() {
		return inputParams;
	}
}
