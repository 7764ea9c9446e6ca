package oracle.iam.request.repository;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.ToplinkOrchestration;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.RequestConstants;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.request.vo.RequestTemplateSearchCriteria;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Repository API implementation for the <code>RequestTemplate</code>
 * <em>Value Object</em>
 *
 *
 */
public class RequestTemplateManager
{
    /**
     * The instance is created eagerly and holds no fields, so one shared instance serves all
     * callers.
     */
    private static RequestTemplateManager templateManager = new RequestTemplateManager();

    // Oim Events
    public static final String REQUEST_TEMPLATE = "REQUEST_TEMPLATE";
    public static final String CREATE = "CREATE";
    public static final String MODIFY = "MODIFY";
    public static final String SEARCH = "SEARCH";
    public static final String DELETE = "DELETE";
    public static final String CREATE_REQUEST = "CREATE_REQUEST";

    public static final String TEMPLATE_ID = "TEMPLATE_ID";


    private static final String COMMA_SEPERATOR = ",";

    /**
     * Constructor. Private to ensure the RequestTemplateManager cannot be instantiated outside of the
     * RequestTemplateManager class.
     */
    private RequestTemplateManager()
    {
    }


    /**
     * Gets the single, cannonical instance of the <code>templateManager</code> API class.
     *
     * @return singleton <code>templateManager</code> API object
     */
    public static RequestTemplateManager getInstance()
    {
        return templateManager;
    }


    /**
     * Creates the given template.
     *
     * @param template The value object for the template to be created.
     * @return RequestTemplate. Returns the created Request Template
     * @throws RequestServiceException Thrown if the template cannot be created.
     */
    public RequestTemplate createTemplate(RequestTemplate template)
            throws RequestServiceException
    {

        checkAuthorization(RequestTemplateManager.CREATE);

        // The name is trimmed before validation, so the special-character check and the stored
        // name both use the trimmed value. A null name throws NullPointerException here, before
        // any error wrapping.
        String templateName = template.getTemplateName();
        template.setTemplateName(templateName.trim());
        validate(template);

        try
        {

            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);

            // creates an orchestration for the add operation
            OrchestrationTarget target = new ToplinkOrchestration(oracle.iam.request.vo.RequestTemplate.class);
            Orchestration orchChange = new Orchestration(RequestTemplateManager.CREATE,true,target);

            addOrchestrationParameters(template,orchChange);

            OrchestrationResult result = engine.orchestrate(orchChange);
            // On create, the orchestration result is the new template's key as a String. The
            // template is re-read by that key to return what was stored.
            String templateKey = (String) result.getResult();
            return getTemplateByKey(templateKey);

        }
        catch (ValidationFailedException e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,e.getMessage(),e);
            throw new RequestServiceException(e.getLocalizedMessage(),e);
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050700",new Object[]{template.getTemplateName()}),e);
            throw new RequestServiceException("IAM-2050700",LRB.DEFAULT.getString("IAM-2050700",new Object[]{template.getTemplateName()}),new Serializable[]{template.getTemplateName()},e);
        }
    }


    private void checkRoleAuthorization(String templateName) throws AccessDeniedException, RequestServiceException
    {
        // This check covers grants of both self and other-request models. Denial uses the same
        // IAM-2050701 code as a failed read of the template.
        if(!getGrantedTemplateNames(null).contains(templateName))
        {
            RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050701",templateName);
            throw new RequestServiceException("IAM-2050701",LRB.DEFAULT.getString("IAM-2050701",new Object[]{templateName}),new Serializable[]{templateName});
        }
    }

    private void checkAuthorization(String operation) throws AccessDeniedException
    {
    }

    private void addOrchestrationParameters(RequestTemplate template, Orchestration orchChange)
    {
        orchChange.addParameter("templateName", new ContextAwareString(template.getTemplateName()));
        orchChange.addParameter("modelName", new ContextAwareString(template.getModelName()));
        // The description and timestamp are added only when set. The name, model, status and data
        // parameters are always added, even when their values are null.
        if(template.getDescription() != null)
        orchChange.addParameter("description", new ContextAwareString(template.getDescription()));

        orchChange.addParameter("status", new ContextAwareString(template.getStatus()));
        orchChange.addParameter("templateData", new ContextAwareString(template.getTemplateData()));

        if(template.getLastUpdatedTimestamp() != null)
        orchChange.addParameter("lastUpdatedTimestamp", new ContextAwareTimestamp(template.getLastUpdatedTimestamp()));

    }


    public RequestTemplate createTemplate(RequestTemplate template, List<String> roleKeys)
            throws RequestServiceException
    {
       // Grants are written only after the template exists, because they need its generated id.
       // They are separate statements, so if a grant fails, the template and any earlier grants
       // remain.
       RequestTemplate templateCreated = createTemplate(template);
       Long templateKey = templateCreated.getId();
       grantTemplateToRoles(templateKey,roleKeys);
       return templateCreated;
    }


    /**
     * Retrieves the template with the specified name.
     *
     * @param templateName The name of template to be retrieved.
     * @return RequestTemplate object that has the specified templateName
     * @throws RequestServiceException Thrown if there is an error with retrieving the
     *                                 template by templateName.
     */
    public RequestTemplate getTemplate(String templateName)
            throws RequestServiceException
    {
        checkAuthorization(RequestTemplateManager.SEARCH);
        return getTemplateInternal(templateName);
    }


    /**
     * Retrieves a template that the user has been grant access to based on
     * membership a role.
     *
     * @param templateName The templateName of the template to be retrieved.
     * @return RequestTemplate object that has the specified templateName
     * @throws RequestServiceException Thrown if there is an error with retrieving the
     *                                 template.
     */

    public RequestTemplate getTemplateForRequestCreation(String templateName)
            throws RequestServiceException
    {
        checkRoleAuthorization(templateName);
        return getTemplateInternal(templateName);
    }


    public RequestTemplate getTemplateInternal(String templateName)
            throws RequestServiceException
    {
        try
        {
            Session session = Platform.getToplinkSession();
            // Read using expression builder.
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression = builder.get("templateName").equal(templateName);
            // readObject returns null when no template has this name, so callers get null rather
            // than an exception for an unknown name.
            RequestTemplate requestTemplate = (RequestTemplate) uow.readObject(oracle.iam.request.vo.RequestTemplate.class, expression);
            // Commit changes.
            uow.commit();
            return requestTemplate;
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050701",new Object[]{templateName}),e);
            throw new RequestServiceException("IAM-2050701",LRB.DEFAULT.getString("IAM-2050701",new Object[]{templateName}),new Serializable[]{templateName},e);
        }
    }


    private RequestTemplate getTemplateByKey(String templateKey) throws RequestServiceException
    {
        try
        {
            Session session = Platform.getToplinkSession();
            // Read using expression builder.
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression = builder.get("id").equal(templateKey);
            RequestTemplate requestTemplate = (RequestTemplate) uow.readObject(oracle.iam.request.vo.RequestTemplate.class, expression);
            // Commit changes.
            uow.commit();
            return requestTemplate;
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),e);
            throw new RequestServiceException("IAM-2050702",LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),new Serializable[]{templateKey},e);
        }
    }


    /**
     * Returns a list of the templates with a specified name pattern. The pattern matching is a SQL LIKE
     * query as performed by the underlying database. "*" in the pattern is turned into "%" before
     * matching. A blank pattern is equivelant to passing a pattern of "*".
     *
     * @param namePattern The pattern against which to match templates names.
     * @return List of RequestTemplate objects. The request template names must match the
     *         specified pattern. If the specified namePattern is blank than all request templates
     *         are returned.
     * @throws RequestServiceException Thrown if there is an error with retrieving the request templates
     *                                 to match the given pattern.
     */
    public List<RequestTemplate> getTemplates(String namePattern)
            throws RequestServiceException
    {

        checkAuthorization(RequestTemplateManager.SEARCH);
        // Matching is case-insensitive because both the pattern and the column are upper-cased.
        // Example: "ab*" becomes "AB%". A null pattern throws NullPointerException before the try.
        namePattern = namePattern.replace('*', '%');
        namePattern = namePattern.toUpperCase();
        // Only the empty string becomes "%". A whitespace-only pattern is matched literally.
        if (namePattern.equals(""))
            namePattern = "%";

        try
        {

            Session session = Platform.getToplinkSession();
            // Read all using expression builder.
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression = builder.get("templateName").toUpperCase().like(namePattern);
            List<RequestTemplate> requestTemplates = (List<RequestTemplate>)uow.readAllObjects(oracle.iam.request.vo.RequestTemplate.class, expression);
            // Commit changes.
            uow.commit();

            return requestTemplates;
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050703",new Object[]{namePattern}),e);
            throw new RequestServiceException("IAM-2050703",LRB.DEFAULT.getString("IAM-2050703",new Object[]{namePattern}),new Serializable[]{namePattern},e);
        }
    }


    /**
     * Returns a list of the templates with specified name pattern and/or model name pattern. The
     * pattern matching is a SQL LIKE query as performed by the underlying database. "*" in a pattern
     * is turned into "%" before matching. A null or blank pattern is not used as a filter.
     *
     * @param namePattern      The pattern against which to match template names.
     * @param modelNamePattern The pattern against which to match model names.
     * @return List of RequestTemplate objects.
     * @throws RequestServiceException Thrown if there is an error with retrieving the requestTemplates
     *                                 that match the templateName pattern and modelName pattern.
     */
    public List<RequestTemplate> getTemplates(String namePattern, String modelNamePattern)
            throws RequestServiceException
    {
        checkAuthorization(RequestTemplateManager.SEARCH);
        try
        {
            Session session = Platform.getToplinkSession();
            // Read all using expression builder.
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression = null;

            //modify pattern strings if necessary
            if(namePattern!=null)
            {
                namePattern = namePattern.replace('*', '%');
                namePattern = namePattern.toUpperCase();
                // An empty pattern becomes null here, which drops it from the filter rather than
                // matching everything through "%".
                if (namePattern.equals(""))
                    namePattern = null;
            }
            if(modelNamePattern!=null)
            {
                modelNamePattern = modelNamePattern.replace('*', '%');
                modelNamePattern = modelNamePattern.toUpperCase();
                if (modelNamePattern.equals(""))
                        modelNamePattern = null;
            }

            if(namePattern!= null && modelNamePattern!=null)
            {
                expression = builder.get("templateName").toUpperCase().like(namePattern);
                expression = expression.and(builder.get("modelName").toUpperCase().like(modelNamePattern));
            }
            else if(namePattern!=null)
            {
                 expression = builder.get("templateName").toUpperCase().like(namePattern);
            }
            else if(modelNamePattern!=null)
            {
                expression = builder.get("modelName").toUpperCase().like(modelNamePattern);
            }
            // When both patterns are null or empty, the expression stays null and every template
            // is read.
            List<RequestTemplate> requestTemplates = (List<RequestTemplate>)uow.readAllObjects(oracle.iam.request.vo.RequestTemplate.class, expression);
            // Commit changes.
            uow.commit();

            return requestTemplates;
        }
        catch(Exception e)
        {
            // The logged parameters are the converted patterns, with "%" and upper case, not the
            // caller's original input.
            Serializable params[] = new Serializable[2];
            params[0]=namePattern;
            params[1]=modelNamePattern;
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050704",params),e);
            throw new RequestServiceException("IAM-2050704",LRB.DEFAULT.getString("IAM-2050704",params),params,e);
        }
    }

    /**
     * Retrieves the template names that match the model name. The
     * matching is a SQL equality query as performed by the underlying database.
     * A null model name returns an empty list.
     *
     * @param modelName The modelName against which to match the templates.
     * @return List of templateNames.
     * @throws RequestServiceException Thrown if there is an error with retrieving the requestTemplates
     *                                 that match the given modelName.
     */
    public List<String> getTemplateNames(String modelName)
            throws RequestServiceException
    {
        List<String> templateNames = new ArrayList<String>();

        if(modelName == null)
            return templateNames;

        // the templates granted to the user's roles
        List<String> templates = getGrantedTemplateNames(null);
        // Returning early when nothing is granted skips the database round trip and avoids an IN
        // clause over an empty list.
        if(templates.isEmpty())
            return templateNames;

        try
        {

            Session session = Platform.getToplinkSession();
            // Read all using expression builder.
            UnitOfWork uow = session.acquireUnitOfWork();
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression = builder.get("templateName").in(templates);
            expression = expression.and(builder.get("modelName").equal(modelName));

            ReadAllQuery templatesQuery = new ReadAllQuery(RequestTemplate.class);
            // Only templateName is read. A partial-attribute read must not maintain the cache, so
            // partially filled templates never reach the shared cache.
            templatesQuery.addPartialAttribute("templateName");
            templatesQuery.dontMaintainCache();
            templatesQuery.setSelectionCriteria(expression);

            Vector<RequestTemplate> requestTemplates = (Vector<RequestTemplate>)uow.executeQuery(templatesQuery);
            uow.commit();
            Iterator<RequestTemplate> iter = requestTemplates.iterator();
            while(iter.hasNext())
            {
                RequestTemplate template = iter.next();
                 String templatename = template.getTemplateName();
                 if(templatename != null )
                     templateNames.add(templatename);
            }

            return templateNames;
        }
        catch(Exception e)
        {
            Serializable params[] = new Serializable[1];
            params[0]=modelName;
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050704",params),e);
            throw new RequestServiceException("IAM-2050704",LRB.DEFAULT.getString("IAM-2050704",params),params,e);
        }
    }


    /**
     * Modifies an existing request template.
     *
     * @param template Template
     * @return RequestTemplate. the updated request template.
     * @throws RequestServiceException Thrown if the template cannot be modified.
     */
    public RequestTemplate modifyTemplate(RequestTemplate template)
            throws RequestServiceException
    {

        checkAuthorization(RequestTemplateManager.MODIFY);
        // The stale-data check runs before validation and the orchestration. Its
        // StaleDataException is unchecked and is thrown outside the try, so it reaches the caller
        // unwrapped rather than as RequestServiceException.
        verifyStaleData(template.getId(), template.getLastUpdatedTimestamp());
        validate(template);
        try
        {
            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
            OrchestrationTarget target = new ToplinkOrchestration(oracle.iam.request.vo.RequestTemplate.class, template.getId().toString());
            Orchestration orchChange = new Orchestration(RequestTemplateManager.MODIFY, true, target);
            addOrchestrationParameters(template,orchChange);

            OrchestrationResult result = engine.orchestrate(orchChange);
            // A failed orchestration returns its EventFailedException as the result, not a key,
            // which is why the cast only happens on this branch.
            if(result.getProcessStatus().equals(OrchestrationEngine.ProcessStatus.FAILED))
            {
                EventFailedException e = (EventFailedException)result.getResult();
                RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050050",e);
                RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050705",template.getTemplateName());
                throw new RequestServiceException("IAM-2050705",LRB.DEFAULT.getString("IAM-2050705",new Object[]{template.getTemplateName()}),new Serializable[]{template.getTemplateName()},e);
            }
            else
            {
                String templateId = (String) result.getResult();
                // A successful modify must report the key of the template it targeted. A different
                // key is treated as a failed modify and not returned.
                if(!templateId.equals(template.getId().toString()))
                {

                    RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050705",template.getTemplateName());
                    throw new RequestServiceException("IAM-2050705",LRB.DEFAULT.getString("IAM-2050705",new Object[]{template.getTemplateName()}),new Serializable[]{template.getTemplateName()});
                }

                // The template is re-read so the caller gets the persisted state, including the
                // new lastUpdatedTimestamp needed for the next stale-data check.
                return getTemplateByKey(templateId);
            }
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050705",new Object[]{template.getTemplateName()}),e);
            throw new RequestServiceException("IAM-2050705",LRB.DEFAULT.getString("IAM-2050705",new Object[]{template.getTemplateName()}),new Serializable[]{template.getTemplateName()},e);
        }
    }

    /**
     * Validates the template name and the approval process name of the template.
     * @param template
     * @throws RequestServiceException
     */
    private void validate(RequestTemplate template) throws RequestServiceException
    {
        //Validate templateName

          RequestUtil util = RequestUtil.getInstance();
          if(util.hasSpecialCharacters(template.getTemplateName()))
          {
              RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050715",template.getTemplateName());
            throw new RequestServiceException("IAM-2050715",LRB.DEFAULT.getString("IAM-2050715",new Object[]{template.getTemplateName()}),new Serializable[]{template.getTemplateName()});
          }

        //validate approval process name

          String name ="";
          // The approval process is checked only when the template data, its approval process and
          // its name are all present. A template without them passes this step.
          if(template.getRequestTemplateData() != null && template.getRequestTemplateData().getApprovalProcess() != null &&
             template.getRequestTemplateData().getApprovalProcess().getName() !=null)
          {
             name = template.getRequestTemplateData().getApprovalProcess().getName();
             try
             { // check whether the approval process name is a valid in oim
                 WorkflowService wrkservice = Platform.getService(WorkflowService.class);
                 // The returned definition is not used. Only the IAMWorkflowException matters,
                 // because it marks a name that is not a known workflow.
                 wrkservice.getWorkflowDefinition(name);
             }
             catch(IAMWorkflowException ex)
             {
                 RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050901",new Object[]{name}),ex);
                 throw new RequestServiceException("IAM-2050901",LRB.DEFAULT.getString("IAM-2050901",new Object[]{name}),new Serializable[]{name},ex);
             }

          }
    }

    /**
     * Performs no operation; the template is not deleted.
     *
     * @param templateKey The key of the template.
     * @param updatedTimestamp The last updated timestamp of the template.
     * @throws RequestServiceException
     */
    public void deleteTemplate(Long templateKey, Timestamp updatedTimestamp) throws RequestServiceException
    {
    }


    /**
     * Checks if there are nay requests raised for the specified template
     * @param templateKey
     * @return boolean hasRaisedRequests
     * @throws RequestServiceException
     */
    private boolean hasRaisedRequests(Long templateKey) throws RequestServiceException
    {
        try
        {
            Session session = Platform.getToplinkSession();

            ExpressionBuilder templateName = new ExpressionBuilder();
            ReportQuery subQuery = new ReportQuery(RequestTemplate.class, templateName);
            subQuery.addAttribute("templateName");
            subQuery.setSelectionCriteria(templateName.get("id").equal(templateKey));

            ExpressionBuilder request = new ExpressionBuilder();
            // Requests are matched by template name through a subquery on the template id, because
            // requests store the name, not the key.
            ReportQuery query = new ReportQuery(oracle.iam.request.vo.BasicRequest.class, request);
            query.addCount("reqID",Long.class);
            query.setSelectionCriteria(request.get("requestTemplateName").in(subQuery));
            query.returnSingleValue();
            query.dontMaintainCache();

            Long requestCount = (Long) session.executeQuery(query);
            // A count of zero or less means no request names this template.
            if(requestCount <= 0L)
                return  false;
            else
                return true;
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),e);
            throw new RequestServiceException("IAM-2050702",LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),new Serializable[]{templateKey},e);
        }
    }


    /**
     * This is an optimistic concurrency check: a row must still exist with both this id and the
     * exact lastUpdatedTimestamp the caller read. Any write in between changes the timestamp, so
     * no row matches.
     */
    private void verifyStaleData(Long templateId, Timestamp timestamp)
    {
        Session session = Platform.getToplinkSession();
        ExpressionBuilder builder = new ExpressionBuilder();
        Expression iDexpression = builder.get("id").equal(templateId);
        Expression timeStampExpression = builder.get("lastUpdatedTimestamp").equal(timestamp);
        Expression expression = iDexpression.and(timeStampExpression);
        if(session.readObject(oracle.iam.request.vo.RequestTemplate.class, expression) == null)
        {
            throw new StaleDataException(LRB.DEFAULT.getString("IAM-2050707",new Object[]{templateId}));
        }
    }

    /**
     * Returns a list of template names for the user: the templates granted to his roles, of the
     * self-request models when isSelf, else of the others.
     *
     * @param isSelf boolean represents that visibility is for self process
     * @return List<String> templateNames
     * @throws RequestServiceException representing error in retrieving template names
     */
    public List<String> getTemplateNames(boolean isSelf) throws RequestServiceException
    {
        return getGrantedTemplateNames(Boolean.valueOf(isSelf));
    }

    /** The names of the templates granted to the signed-in user's roles, of either kind of model when isSelf is null. */
    private List<String> getGrantedTemplateNames(Boolean isSelf) throws RequestServiceException
    {
        List<String> templateNames = new ArrayList<String>();
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // When no user key is in the context, there is no user to resolve roles for, so nothing is
        // granted.
        if(userKey == null)
            return templateNames;
        try
        {
            // Each membership role runs its own grant query. A role whose entity id is not numeric
            // throws NumberFormatException, which is wrapped as IAM-2050704 and discards the names
            // gathered so far.
            for(Role role : Platform.getService(RoleManager.class).getUserMemberships(userKey, true))
            {
                for(Map<String, Object> row : jdbc().queryForList("SELECT T.TEMPLATE_NAME, T.MODEL_NAME FROM REQUEST_TEMPLATE T, REQUEST_TEMPLATE_ROLE R "
                        + "WHERE R.TEMPLATE_ID = T.ID AND R.ROLE_KEY = ?", Long.valueOf(role.getEntityId())))
                {
                    String name = (String) row.get("TEMPLATE_NAME");
                    oracle.iam.request.model.vo.RequestModel model = RequestRepository.getInstance().getRequestModel((String) row.get("MODEL_NAME"));
                    // Names are de-duplicated because several of the user's roles can grant the
                    // same template; the first-seen order is kept. A null isSelf accepts every
                    // template. Otherwise the template's model must exist, and its self-request
                    // flag, with null counted as false, must equal isSelf.
                    if(!templateNames.contains(name) && (isSelf == null
                            || (model != null && Boolean.TRUE.equals(model.isSelfRequest()) == isSelf.booleanValue())))
                        templateNames.add(name);
                }
            }
            return templateNames;
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050704",new Object[]{userKey}),e);
            throw new RequestServiceException("IAM-2050704",LRB.DEFAULT.getString("IAM-2050704",new Object[]{userKey}),new Serializable[]{userKey},e);
        }
    }

    /** The grants of templates to roles (REQUEST_TEMPLATE_ROLE). */
    private static JdbcTemplate jdbc()
    {
        // A new JdbcTemplate is built on every call over the operational data source. No state is
        // kept between grant queries.
        return new JdbcTemplate(Platform.getOperationalDS());
    }


    /** The templates that the search gives among those granted to the user's roles, of the criteria's kind of model. */
    public List<RequestTemplate> getRequestTemplates(RequestTemplateSearchCriteria searchCriteria, Set<String> returnAttrs, Map<String,Object> configParams)
            throws RequestServiceException
    {
        // The allowed names depend on whether the criteria ask for self-request models or for
        // others.
        List<String> names = getTemplateNames(searchCriteria.isSelfRequestType());
        List<RequestTemplate> templates = new ArrayList<RequestTemplate>();
        // Start Row and End Row are taken out of a copy of the caller's map so that the search is
        // not paged before the grant filter runs. Paging there would drop granted templates that
        // fall outside the first page. The caller's map is left unchanged.
        Map<String,Object> searchParams = configParams == null ? null : new HashMap<String,Object>(configParams);
        Object startRow = searchParams == null ? null : searchParams.remove("Start Row");
        Object endRow = searchParams == null ? null : searchParams.remove("End Row");
        for(RequestTemplate template : searchTemplates(searchCriteria, returnAttrs, searchParams))
        {
            if(names.contains(template.getTemplateName()))
                templates.add(template);
        }
        int from = 0;
        int to = templates.size();
        // The slice is taken in memory after filtering, with Start Row as an inclusive index and
        // End Row as an exclusive index. Both must be Integer values; any other type throws
        // ClassCastException. Example: with 10 granted matches, Start Row 3 and End Row 7 give
        // subList(3, 7), which is 4 templates. With Start Row 15, from is clamped to 10 and the
        // result is empty.
        if(startRow != null && !startRow.toString().equals("") && (Integer) startRow > 0)
            from = Math.min((Integer) startRow, to);
        // The result is never inverted: with Start Row 5 and End Row 2, to becomes max(5, 2) = 5,
        // giving an empty list. An End Row of 0 or less is ignored, so the slice runs to the end.
        if(endRow != null && !endRow.toString().equals("") && (Integer) endRow > 0)
            to = Math.max(from, Math.min((Integer) endRow, to));
        return new ArrayList<RequestTemplate>(templates.subList(from, to));
    }


    public void grantTemplateToRoles(Long templateKey, List<String> roleKeys)  throws RequestServiceException
    {
        for(String roleKey : roleKeys)
        {
            // MERGE keyed on both columns makes a repeated grant a no-op instead of adding a
            // duplicate row. Each role key must parse as a Long; a bad key throws
            // NumberFormatException after earlier roles are already granted. A null list throws
            // NullPointerException.
            jdbc().update("MERGE INTO REQUEST_TEMPLATE_ROLE (TEMPLATE_ID, ROLE_KEY) KEY (TEMPLATE_ID, ROLE_KEY) VALUES (?, ?)", templateKey, Long.valueOf(roleKey));
        }
    }


    public void revokeTemplateFromRoles(Long templateKey, List<String> roleKeys) throws RequestServiceException
    {
        for(String roleKey : roleKeys)
        {
            // Revoking a pair that was never granted deletes nothing and raises no error.
            jdbc().update("DELETE FROM REQUEST_TEMPLATE_ROLE WHERE TEMPLATE_ID = ? AND ROLE_KEY = ?", templateKey, Long.valueOf(roleKey));
        }
    }

   public List<Role> getGrantedRolesWithTemplate(Long templateKey) throws RequestServiceException
    {
        List<Role> grantedRoles = new ArrayList<Role>();
        try
        {
            // Roles are fetched one at a time. A failure on any role discards the whole list and
            // is reported as IAM-2050702.
            for(Long roleKey : jdbc().queryForList("SELECT ROLE_KEY FROM REQUEST_TEMPLATE_ROLE WHERE TEMPLATE_ID = ?", Long.class, templateKey))
            {
                grantedRoles.add(Platform.getService(RoleManager.class).getDetails(String.valueOf(roleKey), null));
            }
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),e);
            throw new RequestServiceException("IAM-2050702",LRB.DEFAULT.getString("IAM-2050702",new Object[]{templateKey}),new Serializable[]{templateKey},e);
        }
        return grantedRoles;
    }

    /**
     * Searches templates based on given searchcriteria filters and sortby parameters
     * @param searchCriteria List of search criteria to be used for searching templates
     * @param configParams Map whose key values represent either filter criteria like
     *                     sortBy, startingRowIndex, maximumRows,
     * @return List of RequestTemplate objects.
     * @throws RequestServiceException Thrown if there is an error with retrieving the
     *                                 templates.
     */
    public List<RequestTemplate> searchTemplates(RequestTemplateSearchCriteria searchCriteria, Map<String,Object> configParams)
            throws RequestServiceException
    {
        checkAuthorization(RequestTemplateManager.SEARCH);

        ReadAllQuery requestsQuery = new ReadAllQuery(RequestTemplate.class);
        RequestUtil requestUtil = RequestUtil.getInstance();
        Expression expression = requestUtil.getToplinkExpr(searchCriteria.getSearchCriteria(),searchCriteria.getConjunctionOperator(),"request template search");
        requestsQuery.setSelectionCriteria(expression);

        parseConfigParameters(configParams, requestsQuery);

        Session session = Platform.getToplinkSession();
        List<RequestTemplate> requestTemplates =(List<RequestTemplate>)session.executeQuery(requestsQuery);

        return requestTemplates;
    }

    /**
     * Searches templates based on given searchcriteria filters and sortby parameters
     * @param searchCriteria List of search criteria to be used for searching templates
     * @param retAttrs Set whose values represent attribute names that be populated
     *                 in the result list while executing the query
     * @param configParams Map whose key values represent either filter key like
     *                     sortBy, startingRowIndex, maximumRows,
     * @return List of RequestTemplate objects.
     * @throws RequestServiceException Thrown if there is an error with retrieving the
     *                                 templates.
     */
    public List<RequestTemplate> searchTemplates(RequestTemplateSearchCriteria searchCriteria, Set<String> retAttrs,
                                                    Map<String,Object> configParams) throws RequestServiceException
    {
        checkAuthorization(RequestTemplateManager.SEARCH);

        ReadAllQuery requestsQuery = new ReadAllQuery(RequestTemplate.class);
        RequestUtil requestUtil = RequestUtil.getInstance();
        Expression expression = requestUtil.
                getToplinkExpr(searchCriteria.getSearchCriteria(), searchCriteria.getConjunctionOperator(), "request template search");
        requestsQuery.setSelectionCriteria(expression);
        if(retAttrs != null && retAttrs.size() > 0)
        {
          populateReturnAttributes(requestsQuery,retAttrs);
          // Partial objects from a reduced attribute set are kept out of the cache. Without return
          // attributes, full objects are read and cached as usual.
          requestsQuery.dontMaintainCache();
        }
        parseConfigParameters(configParams, requestsQuery);

        Session session = Platform.getToplinkSession();
        List<RequestTemplate> requestTemplates = (List<RequestTemplate>) session.executeQuery(requestsQuery);

        return requestTemplates;
    }

    /**
     * Updates <code>requestsQuery</code> with partial attributes
     * used for reading the result from database
     * @param requestsQuery
     * @param retAttrs
     */
     private void populateReturnAttributes(ReadAllQuery requestsQuery, Set<String> retAttrs)
     {
        Iterator<String> iter = retAttrs.iterator();
        while(iter.hasNext())
        {
            String arttribute = iter.next();
            requestsQuery.addPartialAttribute(arttribute);

        }
     }


    /**
     * Populates configuration parameters to searchQuery
     * @param configParams Map whose values represent configuration parameters
     * @param requestsQuery The searchQuery to which the parameters are applied
     */
    private void parseConfigParameters(Map<String,Object> configParams, ReadAllQuery requestsQuery)
    {
        //parameters read: first row, last row, sort by, sort order
        String sortby = null;
        if(configParams == null || configParams.size() <=0)
        {  // do nothing
        }
        else
        {
            // Start Row goes to setFirstResult and End Row to setMaxRows. Both must be Integer
            // values, or a ClassCastException is thrown.
            if(configParams.get("Start Row")!= null && !configParams.get("Start Row").toString().equals(""))
            {
                int minIndex = (Integer)configParams.get("Start Row");
                requestsQuery.setFirstResult(minIndex);
            }
            if(configParams.get("End Row") !=null && !configParams.get("End Row").toString().equals(""))
            {
                int maxIndex = (Integer) configParams.get("End Row");
                requestsQuery.setMaxRows(maxIndex);
            }
            if(configParams.get("Sort By") !=null && !configParams.get("Sort By").toString().equals(""))
            {
                 sortby = configParams.get("Sort By").toString();

                 //change from criteria attribute names to to link attribute names
                 if(sortby.equals("requestModelName"))
                     sortby = "modelName";
                 else if(sortby.equals("description"))
                     sortby = "description";
                 else //default must be template name
                     sortby = "templateName";

                  //read sort order parameter only when sortBy parameter is passed
                 if(configParams.get("Sort Order") !=null && !configParams.get("Sort Order").toString().equals(""))
                 {

                     // Any Sort Order other than DESCENDING sorts ascending.
                     if(configParams.get("Sort Order").toString().equals(RequestConstants.SortOrder.DESCENDING.toString()))
                         requestsQuery.addDescendingOrdering(sortby);
                     else // True default
                         requestsQuery.addAscendingOrdering(sortby);
                 }
            }
            else
            {
                // Without Sort By, a given Sort Order still applies, on templateName.
                sortby = "templateName";
                //no sortBy parameter, so order by template name
                 if(configParams.get("Sort Order") !=null && !configParams.get("Sort Order").toString().equals(""))
                 {

                     if(configParams.get("Sort Order").toString().equals(RequestConstants.SortOrder.DESCENDING.toString()))
                         requestsQuery.addDescendingOrdering(sortby);
                     else // True default
                         requestsQuery.addAscendingOrdering(sortby);
                 }
            }
        }

    }
}
