/*
 * Sets up reconciliation for an application by working from its recon configuration. It registers
 * scheduled tasks and jobs from the job details and builds a SQL owner-matching clause from the
 * identity correlation rule. It also turns situation/response pairs into action rules and
 * configures the recon profile between an index drop and recreate. createMatchingRule records
 * every column expression it emits in indexList, and configureReconProfileWithIndexes later passes
 * that map to dropIndex and createIndex, so matching rules must be built on the same instance
 * before the profile is configured. Subclasses supply addReconConfig and updateReconConfig.
 */
package oracle.iam.application.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.CorrelationRule;
import oracle.iam.application.vo.CorrelationRuleElement;
import oracle.iam.application.vo.JobParamDataType;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.ReconJobDetail;
import oracle.iam.application.vo.ReconJobParameter;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.application.vo.TransformParams;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.impl.config.CoreProfileManagerImpl;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;

public abstract class AbstractReconConfigHandler {

    /**
     * Maps each column expression used in a matching rule, including any UPPER, SUBSTR or tokenize
     * wrapper, to the table it belongs to. Entries only ever accumulate in this class, across
     * every rule element built on this instance.
     */
    protected HashMap<String, String> indexList = new HashMap<>();
    protected ResourceType resourceType;

    /**
     * This method is used to create Reconciliation configuration.
     * 
     * @throws Exception
     */
    public abstract void addReconConfig(Application app) throws Exception;

    /**
     * This method is used to update Reconciliation configuration.
     * 
     * @throws Exception
     */
    public abstract void updateReconConfig(Application app, boolean matchingChanged) throws Exception;

    /**
     * Concatenates prefix and fldName and strips every character that is not a letter, digit or
     * underscore. If anything was stripped, or the unstripped text exceeded maxLen, it trims the
     * name and appends the hex hash of fldName so the result fits maxLen, then upper-cases it.
     * Example: prefix "UD_", fldName "First Name", maxLen 30 gives "UD_FirstName" (12 chars);
     * hasChanges is true, and 12 plus at most 8 hash chars fits, so the result is "UD_FIRSTNAME"
     * followed by the hash. maxLen must be at least the hash length, or the delete start goes
     * negative.
     */
    protected static String getUniqueNameForDB(String fldName, int maxLen, String prefix) {
        StringBuilder generatedName = new StringBuilder(prefix);
        generatedName.append(fldName);
        // Length is judged before stripping, so a name that only becomes short after stripping
        // still gets the hash suffix.
        boolean hasChanges = generatedName.length() > maxLen ? true : false;
        for (int i = 0; i < generatedName.length(); i++) {
            char c = generatedName.charAt(i);
            if (!Character.isLetterOrDigit(c) && ('_' != c)) {
                generatedName.replace(i, i + 1, "");
                // re-check the character that moved into this position
                i--;
                // Any removal forces the hash suffix, so names that differ only in stripped
                // characters still end up different unless their hashes collide.
                hasChanges = true;
            }
        }
        if (hasChanges) {
            String hashCode = Integer.toHexString(fldName.hashCode());
            // Check the length of hashCode. If the length of current
            // generatedName + length of hashCode
            // is > maxLen then reduce the length of generatedName by number of
            // characters greater than maxLen
            // by deleting some characters at last. Now append the hashCode to
            // generatedName.
            int len = generatedName.length();
            if ((len + hashCode.length()) > maxLen) {
                // Removes exactly the excess from the end. Example: len 28, 8-char hash, maxLen 30
                // gives an excess of 6; characters 22 to 28 are deleted, and 22 + 8 = 30.
                generatedName.delete(len - ((len + hashCode.length()) - maxLen), len);
            }
            generatedName.append(hashCode);
        }
        // Upper-casing after the hash is appended also turns the hex digits a-f into capitals.
        return generatedName.toString().toUpperCase();
    }

    /**
     * For each named job detail, converts its parameters into scheduler JobParameters. It then
     * either ensures the task exists and adds the job (when not updating, or when the job is
     * absent) or merges the parameters into the existing job and updates it. isUpdate is unboxed,
     * so it must not be null.
     */
    protected void createUpdateScheduleTaskAndJobsForRecon(final oracle.iam.application.vo.ReconConfig reconConfig, Boolean isUpdate) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "createUpdateScheduleTaskAndJobsForRecon", new Object[] { reconConfig });
        List<ReconJobDetail> jobDetails = reconConfig.getJobDetail();
        // Check if jobname is provided. If no then return without registering reconciliation jobs.
        if (null == jobDetails || jobDetails.isEmpty()) {
            // No scheduled jobs information is available
            ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050503"));
            return;
        }
        SchedulerService schedulerSvc = Platform.getService(SchedulerService.class);
        // create the schedule jobs
        for (ReconJobDetail reconJobDetail : jobDetails) {
            // Null or blank job names are skipped with a log entry naming the mode, and the
            // remaining jobs are still processed.
            if (null == reconJobDetail.getJobName() || reconJobDetail.getJobName().trim().isEmpty()) {
                // Job name is not provided ignore this job.
                ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050508", new Object[] { reconJobDetail.getMode() }));
                continue;
            }
            // create map of parameters
            HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();
            // loop through each parameter and populate the map
            for (ReconJobParameter reconJobParam : reconJobDetail.getParameter()) {
                JobParameter param = new JobParameter();
                param.setName(reconJobParam.getName());
                param.setEncrypted(reconJobParam.isEncrypted());
                param.setRequired(reconJobParam.isRequired());
                param.setHelpText(reconJobParam.getHelpText());
                JobParamDataType datatype = reconJobParam.getDataType();
                // The data type must be non-null; its enum text becomes the scheduler data type,
                // and it also selects the conversion below.
                param.setDataType(datatype.toString());

                String value = reconJobParam.getValue();

                // Blank values are stored unconverted, so a blank Number never reaches
                // Long.valueOf. Example: Number "42" becomes Long 42 and Boolean "yes" becomes
                // false. A non-numeric Number value throws NumberFormatException, which stops the
                // loop over the remaining jobs.
                if ((null == value) || (value.trim().isEmpty())) {
                    // no value is provided
                    param.setValue(value);
                } else if (datatype.equals(JobParamDataType.Boolean)) {
                    param.setValue(Boolean.valueOf(value));
                } else if (datatype.equals(JobParamDataType.Number)) {
                    param.setValue(Long.valueOf(value));
                } else if (datatype.equals(JobParamDataType.String)) {
                    param.setValue(value);
                } else if (datatype.equals(JobParamDataType.ITResource)) {
                    // TODO : how to handle IT resource ?
                    param.setValue(value);
                }
                // Parameters are keyed by name, so a later parameter with a duplicate name
                // replaces the earlier one.
                parameters.put(reconJobParam.getName(), param);
            }
            // Create job
            JobDetails existingScheduleJob = null;
            // The lookup runs on the create path as well, so an existing job is logged instead of
            // being added a second time.
            existingScheduleJob = schedulerSvc.getJobDetail(reconJobDetail.getJobName());

            // With isUpdate false and the job already present, the task may still be created, but
            // the job itself is left untouched.
            if ((!isUpdate) || (null == existingScheduleJob)) {
                ScheduledTask scheduleTask = new ScheduledTask();
                scheduleTask.setClassName(reconJobDetail.getMode().getScheduleTaskClassName());
                scheduleTask.setName(reconJobDetail.getMode().getDefaultTaskName());

                // The task name comes from the mode's default, so jobs of the same mode share one
                // task, and only the first of them creates it.
                String[] existingScheduleTask = schedulerSvc.getScheduledTasks(scheduleTask.getName());
                if ((null == existingScheduleTask) || (existingScheduleTask.length == 0)) {
                    schedulerSvc.createScheduledTask(scheduleTask);
                } else {
                    ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050506", new Object[] { scheduleTask.getName(), scheduleTask.getClassName() }));
                }

                JobDetails job = new JobDetails(scheduleTask, reconJobDetail.getJobName(), parameters);
                job.setJobScheduleType("None");
                job.setRetrycount(5);

                if (null == existingScheduleJob) {
                    schedulerSvc.addJob(job);
                } else {
                    ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050505", new Object[] { job.getName(), job.getTaskName() }));
                }
            } else {
                // On update, the job's parameter map is replaced wholesale by the merged map
                // before updateJob is called.
                HashMap<String, JobParameter> existingParams = existingScheduleJob.getParams();
                HashMap<String, JobParameter> addedUpdatedparameters = compareNewAndExistingParams(parameters, existingParams);
                existingScheduleJob.setParams(addedUpdatedparameters);
                schedulerSvc.updateJob(existingScheduleJob);
            }

        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "createUpdateScheduleTaskAndJobsForRecon");
    }

    /**
     * Builds the result only from the new parameter names. A name already present reuses the
     * existing JobParameter, keeping its encrypted, required and help settings, with only the
     * value replaced; a new name adds the new object. Existing parameters absent from the new set
     * are dropped. Example: existing {a,b} and new {a,c} give {a with the new value, c}.
     */
    private HashMap<String, JobParameter> compareNewAndExistingParams(HashMap<String, JobParameter> newParameters, HashMap<String, JobParameter> existingParams) {
        HashMap<String, JobParameter> addedUpdatedparameters = new HashMap<String, JobParameter>();
        for (String newParamName : newParameters.keySet()) {
            boolean contains = false;
            for (String oldParamName : existingParams.keySet()) {
                if (oldParamName.equals(newParamName)) {
                    contains = true;
                    JobParameter existingParam = existingParams.get(oldParamName);
                    // This mutates the existing JobParameter in place rather than copying it.
                    existingParam.setValue(newParameters.get(newParamName).getValue());
                    addedUpdatedparameters.put(oldParamName, existingParam);
                    break;
                }
            }
            if (!contains)
                addedUpdatedparameters.put(newParamName, newParameters.get(newParamName));
        }
        return addedUpdatedparameters;
    }

    /**
     * Builds the owner matching rule from the identity correlation rule of the recon configuration.
     * 
     * @return the matching rule, or an empty string if no correlation rule is available
     * @throws SQLException
     */
    protected String createOwnerMatchingRule(final String stgTableName, final String ownerTableName, final ResourceType resType, ReconConfig reconConfig,
            List<SchemaAttribute> schemaAttributes, List<TargetAttribute> targetAttributes) throws SQLException {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "createOwnerMatchingRule",
                new Object[] { stgTableName, ownerTableName, resType, reconConfig, schemaAttributes, targetAttributes });
        CorrelationRule identityCorrelationRule = reconConfig.getIdentityCorrelationRule();
        if (null == identityCorrelationRule) {
            ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050501"));
            return "";
        }

        StringBuilder finalMatchingRule = new StringBuilder(0);

        // create a map with key as OIM target attribute name and value as Attribute display name .
        HashMap<String, String> targetNameToDisplayNameMap = new HashMap<String, String>();
        // create a map with key as OIM target Attribute Display Name and value as Stagging Column name .
        HashMap<String, String> displayNameToStagingColName = new HashMap<String, String>();

        // The two maps are chained in createMatchingRule: target attribute to display name, then
        // display name to staging column. So a schema attribute's display name must equal the OIM
        // attribute name of a target attribute. Example: schema "uid" with display "User Id", plus
        // a target attribute with OIM "User Id" and staging "UD_UID", resolves "uid" to column
        // UD_UID.
        for (SchemaAttribute schemaAttr : schemaAttributes) {
            targetNameToDisplayNameMap.put(schemaAttr.getName(), schemaAttr.getDisplayName());
        }
        for (TargetAttribute ta : targetAttributes) {
            // Target attributes without an OIM attribute are skipped; for duplicate OIM names, the
            // last staging column wins.
            if (null != ta.getOIMAttribute()) {
                displayNameToStagingColName.put(ta.getOIMAttribute().getName(), ta.getStagingField().getName());
            }
        }
        StringBuilder rule = processRuleElementsAndChildRules(stgTableName, ownerTableName, resType, identityCorrelationRule, targetNameToDisplayNameMap, displayNameToStagingColName);
        finalMatchingRule.append(rule);

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "createOwnerMatchingRule", new Object[] { finalMatchingRule.toString() });
        return finalMatchingRule.toString();
    }

    /**
     * Recursively joins this rule's element clauses, then its child rules' clauses, with this
     * rule's operator, and wraps a non-empty result in parentheses. Example: AND with elements e1
     * and e2 plus an OR child with e3 and e4 gives "((e1) AND (e2) AND ((e3) OR (e4)))".
     */
    private StringBuilder processRuleElementsAndChildRules(String stgTableName, String ownerTableName, ResourceType resType, CorrelationRule identityCorrelationRule,
            HashMap<String, String> targetNameToDisplayNameMap, HashMap<String, String> displayNameToStagingColName) {
        StringBuilder finalMatchingRule = new StringBuilder(0);
        String parentRuleOperator = identityCorrelationRule.getRuleOperator();
        List<CorrelationRuleElement> ruleElements = identityCorrelationRule.getRuleElements();
        if (null != ruleElements && (!ruleElements.isEmpty())) {
            for (CorrelationRuleElement ruleElement : ruleElements) {
                // The operator is only checked when something is actually joined, so a rule with a
                // single element and no children may have a null or unsupported operator.
                if (ruleElements.size() > 1 && finalMatchingRule.length() > 0) {
                    finalMatchingRule.append(" ").append(toSqlLogicalOperator(parentRuleOperator)).append(" ");
                }
                StringBuilder matchingRule = createMatchingRule(ruleElement, targetNameToDisplayNameMap, displayNameToStagingColName, stgTableName, ownerTableName, resType);
                finalMatchingRule.append(matchingRule);
            }
        }

        List<CorrelationRule> childRules = identityCorrelationRule.getChildIdentityCorrelationRule();
        if (null != childRules && (!childRules.isEmpty())) {
            for (CorrelationRule childRule : childRules) {
                // Child rules are joined with the parent's operator; each child's own operator is
                // applied only inside its parentheses.
                if (finalMatchingRule.length() > 0) {
                    finalMatchingRule.append(" ").append(toSqlLogicalOperator(parentRuleOperator)).append(" ");
                }
                StringBuilder rule = processRuleElementsAndChildRules(stgTableName, ownerTableName, resType, childRule, targetNameToDisplayNameMap, displayNameToStagingColName);
                finalMatchingRule.append(rule);
            }
        }
        if (finalMatchingRule.length() > 0) {
            finalMatchingRule.insert(0, "(").append(")");
        }

        return finalMatchingRule;
    }

    /**
     * Accepts only AND or OR, in any case and surrounding whitespace, and returns the trimmed
     * text. Example: " or " returns "or". Anything else throws IllegalArgumentException, so only
     * those two words reach the clause.
     */
    private static String toSqlLogicalOperator(String operator) {
        String op = (null == operator) ? "" : operator.trim();
        if ("AND".equalsIgnoreCase(op) || "OR".equalsIgnoreCase(op)) {
            return op;
        }
        throw new IllegalArgumentException("Unsupported rule operator: " + operator);
    }

    /**
     * Null becomes the SQL keyword NULL; otherwise single quotes are doubled and the value is
     * quoted. Example: O'Brien becomes 'O''Brien'.
     */
    private static String toSqlStringLiteral(String value) {
        if (null == value) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Resolves the staging column through the two maps and the owner column through entity
     * metadata for resType. When matching is case-insensitive it upper-cases both, then applies
     * any transform to the recon side only and emits the clause for the element operator. An
     * operator other than the four handled yields an empty clause, but both expressions are still
     * recorded in indexList.
     */
    protected StringBuilder createMatchingRule(CorrelationRuleElement ruleElement, HashMap<String, String> targetNameToDisplayNameMap,
            HashMap<String, String> displayNameToStagingColName, String stgTableName, String ownerTableName, ResourceType resType) {
        StringBuilder matchingRule = new StringBuilder(0);
        String targetAttr = ruleElement.getTargetAttribute();
        // Find the Display Name map for this Target Attribute.
        String oimDisplayName = targetNameToDisplayNameMap.get(targetAttr);

        // find the recon column name for this display name.
        String stagingColName = displayNameToStagingColName.get(oimDisplayName);

        String userAttr = ruleElement.getUserAttribute();
        // The element operator must be non-null; its text is compared case-insensitively with
        // display words such as "Starts With".
        String elemOperator = ruleElement.getElementOperator().toString();

        boolean caseSensitive = ruleElement.isCaseSensitive();
        String transformName = ruleElement.getTransformName();

        String oimColName = ownerTableName + "." + getOIMFieldForOIMAttr(resType, userAttr);
        String reconColName = null;

        reconColName = stgTableName + "." + stagingColName;
        if (!caseSensitive) {
            // compare both columns in upper case
            oimColName = "UPPER(" + oimColName + ")";
            // UPPER is applied before the transform, so a transform wraps the upper-cased column,
            // for example SUBSTR(UPPER(stg.col),1,3).
            reconColName = "UPPER(" + reconColName + ")";
        }

        // Apply transform to recon column name of the string.
        reconColName = applyTransform(transformName, reconColName, ruleElement.getTransformParams());

        if (elemOperator.equalsIgnoreCase("Equals")) {
            matchingRule.append("(").append(oimColName).append("=").append(reconColName).append(")");

        } else if (elemOperator.equalsIgnoreCase("Contains")) {
            // INSTR greater than 0 means the recon value occurs anywhere in the owner value; equal
            // to 1, below, means the owner value starts with it.
            matchingRule.append("(INSTR(").append(oimColName).append(",").append(reconColName).append(") > 0)");

        } else if (elemOperator.equalsIgnoreCase("Starts With")) {
            matchingRule.append("(INSTR(").append(oimColName).append(",").append(reconColName).append(") = 1)");

        } else if (elemOperator.equalsIgnoreCase("Ends With")) {
            // A negative SUBSTR start counts from the end, taking the last LENGTH(recon)
            // characters. Example: owner "jsmith" and recon "smith" give SUBSTR('jsmith',-5,5) =
            // 'smith', which matches. The reassignment means indexList records this SUBSTR
            // expression rather than the plain column.
            oimColName = "SUBSTR(" + oimColName + ",-LENGTH(" + reconColName + "), LENGTH(" + reconColName + "))";
            matchingRule.append("(").append(oimColName).append(" = ").append(reconColName).append(")");
        }

        // Keys are the full expressions, so repeating an expression keeps one entry, holding the
        // table given last.
        indexList.put(reconColName, stgTableName);
        indexList.put(oimColName, ownerTableName);
        return matchingRule;
    }

    /**
     * Applies transform on recon attribute name
     * Used SQL functions 'SUBSTR' and 'xl_sfg_tokenize' to apply the transforms
     * SUBSTR returns a portion of char, beginning at character position, substring_length characters long.
     * 
     * @param transformName
     * @param attrName
     * @param transformParams
     * @return the transformed column expression
     */
    private String applyTransform(String transformName, String attrName, List<TransformParams> transformParams) {

        // Returns attrName unchanged when there are no parameters or the transform name is not one
        // of the three handled. Parameters are looked up by name, and the last duplicate wins.
        String transformedVal = attrName;
        HashMap<String, String> transformParamsMap = new HashMap<String, String>();
        if (null != transformParams && (!transformParams.isEmpty())) {
            for (TransformParams transformParam : transformParams) {
                transformParamsMap.put(transformParam.getName(), transformParam.getValue());
            }
            /**
             * if substring have to be applied
             * Start point is increased by one, because sql substring startpoint begins at 1
             **/
            if ("Substring".equalsIgnoreCase(transformName)) {

                String startPoint = transformParamsMap.get("Start Point");
                String endPoint = transformParamsMap.get("End Point");
                // Both points are zero-based, with the end exclusive. Example: Start Point 0 and
                // End Point 3 give SUBSTR(x,1,3). A missing or non-numeric point throws
                // NumberFormatException.
                int startPointVal = Integer.parseInt(startPoint) + 1;
                int endPointVal = Integer.parseInt(endPoint) + 1;
                transformedVal = "SUBSTR(" + attrName + "," + startPointVal + "," + Integer.toString(endPointVal - startPointVal) + ")";
            }
            /**
             * if endString have to be applied
             **/
            else if ("Endstring".equalsIgnoreCase(transformName)) {

                String startPoint = transformParamsMap.get("Start Point");
                int startPointVal = Integer.parseInt(startPoint) + 1;
                // Example: Start Point 2 gives SUBSTR(x,3), the value from its third character to
                // the end.
                transformedVal = "SUBSTR(" + attrName + "," + startPointVal + ")";
            }
            /**
             * if Tokenize have to be applied
             **/
            else if ("Tokenize".equalsIgnoreCase(transformName)) {

                String delimList = transformParamsMap.get("Delimiters");
                String tokenNumber = transformParamsMap.get("Token Number");
                String isSpaceDelim = transformParamsMap.get("Space Delimiter");
                // Checking if spaceDelimiter has to be considered
                boolean isSpaceDelimFlag = Boolean.valueOf(isSpaceDelim);
                // The flag is true only for "true" in any case; a missing value counts as false.
                if (isSpaceDelimFlag) {
                    delimList = delimList + " ";
                }
                int tokenNumberVal = Integer.parseInt(tokenNumber.trim());
                // The delimiters pass through toSqlStringLiteral and the token number is parsed to
                // an int. Example: Delimiters ",", Token Number "2" and Space Delimiter true give
                // xl_sfg_tokenize(x,', ',2).
                transformedVal = "xl_sfg_tokenize(" + attrName + "," + toSqlStringLiteral(delimList) + "," + tokenNumberVal + ")";
            }
            return transformedVal;
        }
        return transformedVal;
    }

    /**
     * The entity metadata of resType's text maps an attribute name to the column that
     * createMatchingRule prefixes with the owner table.
     */
    protected String getOIMFieldForOIMAttr(ResourceType resType, String oimAttrName) {
        EntityMetadata entityMetadata = ProfileUtil.getEntityMetadata(resType.toString());
        return (String) entityMetadata.getAttributeMap().get(oimAttrName);
    }

    /**
     * Returns null, not an empty set, when there are no situation responses, so callers must
     * handle null. Otherwise it makes one ActionRule per response, in list order.
     */
    protected ActionRules generateActionRules(final oracle.iam.application.vo.ReconConfig reconConfig) {

        List<SituationResponse> situationResponses = reconConfig.getSituationResponse();

        if (null == situationResponses || situationResponses.isEmpty()) {
            // ignore the creation of Action rules.
            ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050500"));
            return null;
        }

        ArrayList<ActionRule> actionRulesList = new ArrayList<>();
        for (SituationResponse situationResp : situationResponses) {
            ActionRule actionRule = new ActionRule(convertToReconCondition(situationResp.getSituation()), convertToReconAction(situationResp.getResponse()));
            actionRulesList.add(actionRule);
        }
        ActionRules actionRules = new ActionRules(actionRulesList.toArray(new ActionRule[] {}));
        return actionRules;
    }

    protected String getObjectNameFromAppInstanceName(String appInstName) {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getObjectNameFromAppInstanceName", new Object[] { appInstName });
        // The application instance name is bound as a query parameter; only the first row's
        // obj_name is read, and an empty string is returned when no row matches.
        return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_OBJKEY_FROM_APPINST"), new String[] { appInstName },
                new QueryProcessor<String>() {
                    @Override
                    public String process(ResultSet rs) throws Exception {
                        String objName = "";
                        if (rs.next()) {
                            objName = rs.getString("obj_name");
                        }
                        return objName;
                    }
                });
    }

    /**
     * Returns the value of the first basic attribute named exactly "Configuration Lookup", or null
     * when none exists.
     */
    protected String getMainLookUpNameFromBasicConfig(Application app) {

        List<BasicAttribute> attributes = app.getBasicConfig();
        String lookupCodeName = null;
        for (BasicAttribute attr : attributes) {
            if ("Configuration Lookup".equals(attr.getName())) {
                lookupCodeName = attr.getValue();
                break;
            }
        }
        return lookupCodeName;
    }

    /**
     * Conversion goes through the enum text, so the application and reconciliation enums must
     * share the same names.
     */
    private Condition convertToReconCondition(oracle.iam.application.vo.Condition appVo) {
        return Condition.enumOf(appVo.toString());
    }

    private Action convertToReconAction(oracle.iam.application.vo.Action appVo) {
        return Action.enumOf(appVo.toString());
    }

    /**
     * Returns the field itself, so callers see later additions and can change the map.
     */
    public HashMap<String, String> getIndexList() {
        return indexList;
    }

    /**
     * Drops indexes on the recorded expressions, configures the profile, then recreates the same
     * indexes. indexList is filled by createOwnerMatchingRule; without that call, an empty map is
     * passed to both index steps.
     */
    public void configureReconProfileWithIndexes(Profile profile) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        CoreProfileManagerImpl coreProfileManager = Platform.getTargetImplementation(profileManager, CoreProfileManagerImpl.class);
        ReconConfigService service = Platform.getService(ReconConfigService.class);

        /**
         * Dropping indexes before configuring the profile.
         */
        System.out.println("Index list for drop/create : " + getIndexList());
        coreProfileManager.dropIndex(getIndexList());

        service.configure(profile);

        /**
         * Creating indexes again after configuring the profile.
         */
        coreProfileManager.createIndex(getIndexList());
    }
}
