/*
 * Declares template upkeep: creating, changing, deleting and searching request templates, and
 * granting them to roles or revoking them by role name. Templates are found by name, by name and
 * model, or through search criteria. Deletion and the role methods take the template's Long key
 * instead.
 */
package oracle.iam.request.api;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.request.vo.RequestTemplateSearchCriteria;

/**
 * Service for request templates.
 */
public interface RequestTemplateService {

    RequestTemplate createTemplate(RequestTemplate template) throws RequestServiceException;

    /**
     * Takes role names besides the template, as grantTemplateToRoles does for an existing
     * template's key.
     */
    RequestTemplate createTemplate(RequestTemplate template,List<String> roleNames) throws RequestServiceException;

    /**
     * Takes a Timestamp alongside the key, so a caller needs both to delete a template.
     */
    void deleteTemplate(Long templateKey,Timestamp timestamp) throws RequestServiceException;

    List<RequestTemplate> getTemplates(String templateName) throws RequestServiceException;

    List<RequestTemplate> getTemplates(String templateName,String modelName) throws RequestServiceException;

    List<String> getTemplateNames(String modelName) throws RequestServiceException;

    List<RequestTemplate> searchTemplates(RequestTemplateSearchCriteria searchCriteria,Map<String,Object> searchConfig) throws RequestServiceException;

    RequestTemplate modifyTemplate(RequestTemplate template) throws RequestServiceException;

    List<Role> getGrantedRolesWithTemplate(Long templateKey) throws RequestServiceException;

    void grantTemplateToRoles(Long templateKey,List<String> roleNames) throws RequestServiceException;

    void revokeTemplateFromRoles(Long templateKey,List<String> roleNames) throws RequestServiceException;

    /**
     * Returns a single template, where getTemplates returns a list for a name.
     */
    RequestTemplate getTemplate(String templateName) throws RequestServiceException;

    List<String> getDependentDataSetNames(String requestTemplateName) throws RequestServiceException;
}
