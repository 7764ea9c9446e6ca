/*
 * Exposes request-template operations (create, delete, look up, search, modify, and grant or
 * revoke templates for roles) by delegating each call to RequestTemplateManager. Every method
 * except getDependentDataSetNames obtains the manager from RequestTemplateManager.getInstance()
 * and passes its arguments through unchanged, returning the manager's result or propagating its
 * RequestServiceException. getDependentDataSetNames delegates to a static RequestUtil method
 * instead.
 */
package oracle.iam.request.impl;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.request.api.RequestTemplateService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestTemplateManager;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.request.vo.RequestTemplateSearchCriteria;

/**
 * The class declares no fields, so instances keep no state between calls and each method looks the
 * manager up again.
 */
public class RequestTemplateServiceImpl implements RequestTemplateService{
	@Override
	public RequestTemplate createTemplate(RequestTemplate template) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.createTemplate(template);
	}
	
	@Override
	public RequestTemplate createTemplate(RequestTemplate template,List<String> roleNames) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		// The role names travel with the template in a single manager call, rather than creating
		// the template first and then calling grantTemplateToRoles.
		return templateManager.createTemplate(template,roleNames);
	}
	
	@Override
	public void deleteTemplate(Long templateKey,Timestamp timestamp) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		// The timestamp is forwarded untouched; how it affects the deletion is decided entirely by
		// the manager.
		templateManager.deleteTemplate(templateKey,timestamp);
	}
	
	public List<RequestTemplate> getTemplates(String templateName) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.getTemplates(templateName);
	}
	
	@Override
	public List<RequestTemplate> getTemplates(String templateName,String modelName) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.getTemplates(templateName,modelName);
	}
	
	@Override
	public List<String> getTemplateNames(String modelName) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.getTemplateNames(modelName);
	}

	@Override
	public  List<RequestTemplate> searchTemplates(RequestTemplateSearchCriteria searchCriteria,Map<String,Object> searchConfig) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		// Both the criteria and the configuration map are handed over as-is, so any keys or limits
		// in searchConfig are interpreted by the manager.
		return templateManager.searchTemplates(searchCriteria,searchConfig);
	}

	@Override
	public RequestTemplate modifyTemplate(RequestTemplate template) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.modifyTemplate(template);
	}
	
	@Override
	public List<Role> getGrantedRolesWithTemplate(Long templateKey) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		return templateManager.getGrantedRolesWithTemplate(templateKey);
	}
	
	@Override
	public void grantTemplateToRoles(Long templateKey,List<String> roleNames) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		// This and revokeTemplateFromRoles take the same key-plus-names arguments and differ only
		// in which manager method they reach.
		templateManager.grantTemplateToRoles(templateKey,roleNames);
	}
	
	@Override
	public void revokeTemplateFromRoles(Long templateKey,List<String> roleNames) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		templateManager.revokeTemplateFromRoles(templateKey,roleNames);
	}
	
	@Override
	public RequestTemplate getTemplate(String templateName) throws RequestServiceException{
		RequestTemplateManager templateManager = RequestTemplateManager.getInstance();
		// Whatever the manager returns, including for a name it does not find, reaches the caller
		// unchanged.
		RequestTemplate requestTemplate = templateManager.getTemplate(templateName);
		return requestTemplate;
	}
	
	/** 
	 *  Returns the names of the data sets that depend on the given request template.
	 * 
	 * @param requestTemplateName - the name of the request template to get the dependencies for
	 * @return list of names of the dependent data sets
	 * @exception RequestServiceException - if any error occurs
	 */
	public List<String> getDependentDataSetNames(String requestTemplateName) 
	throws RequestServiceException {
		// The result comes from a static RequestUtil call keyed by template name rather than from
		// the manager.
		return RequestUtil.getDependentDataSetNames(requestTemplateName);
}
}
