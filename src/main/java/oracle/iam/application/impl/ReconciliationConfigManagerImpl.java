/*
 * Builds the reconciliation settings of an installed application's object class by reading
 * database tables, and hands adding or updating those settings to a handler chosen by whether the
 * application is authoritative. getReconConfig resolves the application name to an object key and
 * maps each reconcilable schema attribute from its staging name to its target name. It then reads
 * the situation/response pairs and the identity correlation rule for that key. The rule is built
 * recursively: getRuleForInstalledApplication walks the element rows, and a row that points at a
 * child rule calls getChildIdentityCorrelationRule, which runs a nested query and re-enters the
 * same builder. Each plain element also loads its transform parameters with one more query.
 */
package oracle.iam.application.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.impl.spi.ReconciliationConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.CorrelationRule;
import oracle.iam.application.vo.CorrelationRuleElement;
import oracle.iam.application.vo.JobMode;
import oracle.iam.application.vo.JobParamDataType;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.ReconJobDetail;
import oracle.iam.application.vo.ReconJobParameter;
import oracle.iam.application.vo.RuleElementOperator;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.application.vo.TransformParams;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.SearchResult;

public class ReconciliationConfigManagerImpl implements ReconciliationConfigManager {

	@Override
	public ReconConfig getReconConfig(final String applicationName,
			final ObjectClass objClass) throws Exception{
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getReconConfig", new Object[] { applicationName});
		HashMap<String, Object> objITResMap = CommonUtil.getAppInstance(applicationName);		
		if(objITResMap.isEmpty()){
			throw new NoApplicationException("Application does not exist with the name "+applicationName);
		}
		// Only reconcilable attributes enter this map. An attribute with staging name "EMAIL_ADDR"
		// and name "Email" gives the entry EMAIL_ADDR -> Email. If two attributes share a staging
		// name, the later one overwrites the earlier.
		final HashMap<String, String> stagingToTargetNameMap=new HashMap<String, String>();
		List<SchemaAttribute> schemaAttrs=objClass.getForm().getSchemaAttribute();
                
		for(SchemaAttribute attr:schemaAttrs){
			if(attr.isReconcileable()){
                        stagingToTargetNameMap .put(attr.getReconStagingName(), attr.getName());
            }
		}
		// The "objKey" entry keys every later query in this class, both situation responses and
		// correlation rules.
		Long objKey=  (Long) objITResMap.get("objKey");
		ReconConfig reconConfig = new ReconConfig();
		List<SituationResponse> situationResponse = getSituationResponse(objKey);
		reconConfig.setSituationResponse(situationResponse);
		CorrelationRule identityCorrelationRule = getIdentityCorrelationRule(objKey, stagingToTargetNameMap);
		reconConfig.setIdentityCorrelationRule(identityCorrelationRule);
		List<ReconJobDetail> jobDetail = null;
		reconConfig.setJobDetail(jobDetail);
		
		return reconConfig;
	}
	
	/**
	 * Searches scheduler jobs whose name equals objName and turns each match into a
	 * ReconJobDetail. The job mode comes from the job's task class name. Returns an empty list
	 * when the search yields null or no jobs.
	 */
	private List<ReconJobDetail> getJobDetails(String objName) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getJobDetails", new Object[] { objName});
		List<ReconJobDetail> reconJobDetails=new ArrayList<ReconJobDetail>();
		SchedulerService schedulerSvc= Platform.getService(SchedulerService.class);
		SearchCriteria finalCriteria = new SearchCriteria("JOB_NAME_FILTER", objName, SearchCriteria.Operator.EQUAL);
		HashMap<String, SearchResult> jobResultMap=schedulerSvc.searchJobs(finalCriteria);
		if(null==jobResultMap || jobResultMap.isEmpty()){
			return reconJobDetails;
		}
		for (String jobName : jobResultMap.keySet()) {
			SearchResult jobResult=jobResultMap.get(jobName);
			JobDetails details = jobResult.getTaskDetail();
			ReconJobDetail reconJob= new ReconJobDetail(jobName, JobMode.getJobMode(details.getTaskClassName()));
			List<ReconJobParameter> parameters= new ArrayList<ReconJobParameter>();
			HashMap<String, JobParameter> paramsList = details.getParams();
			if(null!=paramsList && !paramsList.isEmpty()){
				for (String paramName : paramsList.keySet()) {
					JobParameter scheduleJobParam= paramsList.get(paramName);
					// Each scheduler parameter is copied with its value turned into text by
					// toString, its help text, its data type mapped through
					// JobParamDataType.enumOf, and its required and encrypted flags.
					ReconJobParameter reconJobParam= new ReconJobParameter(paramName, scheduleJobParam.getValue().toString(), scheduleJobParam.getHelpText(), JobParamDataType.enumOf(scheduleJobParam.getDataType()), scheduleJobParam.isRequired(), scheduleJobParam.isEncrypted());
					parameters.add(reconJobParam);
				}
			}
			reconJob.setParameter(parameters);
			reconJobDetails.add(reconJob);
		}
		return reconJobDetails;
	}
	
	/**
	 * Selects the elements of the valid and active rule for the object key, ordered by element
	 * key. The left outer join on the staging field table keeps elements that have no staging
	 * field; those rows arrive with a null stgAttr.
	 */
	private CorrelationRule getIdentityCorrelationRule(final Long objKey, final HashMap<String, String> stagingToTargetNameMap){
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getIdentityCorrelationRule", new Object[] { objKey});
		final String sql="select rre.rre_key ruleElementKey,rre.rre_child_rrl_key childRuleKey, orf.orf_fieldname stgAttr,rre.rre_fieldname oimAttr, rre.rre_operator elemOpr, rre.rre_transform transformName, rre.rre_casesensitive caseSense, rrl.rrl_operator rrlOper from rrl,rre LEFT OUTER JOIN orf on rre.orf_key=orf.orf_key where rre.rrl_key=rrl.rrl_key and rrl.rrl_valid=1 and rrl.rrl_active=1 and rrl.obj_key=? order by rre_key";
        return new DBAccessTemplate().executeQuery(sql, new Long[] { objKey },
                new QueryProcessor<CorrelationRule>() {
                    @Override
                    public CorrelationRule process(ResultSet rs) throws Exception {
						CorrelationRule correlationRule  = getRuleForInstalledApplication(stagingToTargetNameMap, rs);
                        return correlationRule;
                    }
                });
	}
	/**
	 * Holds the name/value transform parameters stored for one rule element key.
	 */
	private static String GET_TRANSFORM_PARAMS = "SELECT RRT_NAME, RRT_VALUE FROM RRT WHERE RRE_KEY= ?";

	/**
	 * Returns the parameters in result order, or an empty list when the element has none.
	 */
	private List<TransformParams> getTransformParams(final Long ruleElementKey) {
		ArrayList<TransformParams> transformParams = new ArrayList<TransformParams>();
		return new DBAccessTemplate().executeQuery(GET_TRANSFORM_PARAMS, new Object[]{ruleElementKey}, new QueryProcessor<List<TransformParams>>() {
			@Override
			public List<TransformParams> process(ResultSet rs) throws Exception {	
				TransformParams transformParam =null;
				while(rs.next()){
					transformParam= new TransformParams(rs.getString("rrt_name"),rs.getString("rrt_value")); 
					transformParams.add(transformParam);
			    }
			return transformParams;
			}
		});
	}

	/**
	 * Unlike the top-level query, this one filters only on rule key and the valid flag, not on the
	 * active flag or object key. A child rule therefore loads whenever a parent element references
	 * it.
	 */
	private CorrelationRule getChildIdentityCorrelationRule(final Long childRuleKey, final HashMap<String, String> stagingToTargetNameMap){
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getIdentityCorrelationRule", new Object[] { childRuleKey});
		final String sql="select rre.rre_key ruleElementKey,rre.rre_child_rrl_key childRuleKey, orf.orf_fieldname stgAttr,rre.rre_fieldname oimAttr, rre.rre_operator elemOpr, rre.rre_transform transformName, rre.rre_casesensitive caseSense, rrl.rrl_operator rrlOper from rrl,rre LEFT OUTER JOIN orf on rre.orf_key=orf.orf_key where rre.rrl_key=rrl.rrl_key and rrl.rrl_valid=1 and rrl.rrl_key=? order by rre_key";
        return new DBAccessTemplate().executeQuery(sql, new Long[] { childRuleKey },
                new QueryProcessor<CorrelationRule>() {
                    @Override
                    public CorrelationRule process(ResultSet rs) throws Exception {						
						CorrelationRule rule = getRuleForInstalledApplication(stagingToTargetNameMap, rs);
                        return rule;
                    }
                });
	}

	/**
	 * Builds one rule from a result set of element rows. A nonzero childRuleKey marks the row as a
	 * reference to a nested rule, loaded recursively, rather than as an element. getLong returns 0
	 * for SQL NULL, so rows without a child key take the element branch. Example: rows
	 * (childRuleKey 0, element A) and (childRuleKey 42) yield element A plus one child rule loaded
	 * from rule key 42.
	 */
	private CorrelationRule getRuleForInstalledApplication(HashMap<String, String> stagingToTargetNameMap, ResultSet rs) throws SQLException {
		CorrelationRule rule;
		List<CorrelationRule> childRules= new ArrayList<CorrelationRule>();
		List<CorrelationRuleElement> ruleElements= new ArrayList<CorrelationRuleElement>();
		rule = new CorrelationRule();
		while (rs.next()) {
		    Long childRuleKey = rs.getLong("childRuleKey");
		    if (0 != childRuleKey) {
		        CorrelationRule childRule = getChildIdentityCorrelationRule(childRuleKey, stagingToTargetNameMap);
		        childRules.add(childRule);
		    } else {
		    	// The operator is read only from element rows. Each such row writes the same
		    	// rule's rrl_operator again, so a rule whose rows are all child references leaves
		    	// the operator unset here.
		    	rule.setRuleOperator(rs.getString("rrlOper"));
		        // The first argument is the target attribute name looked up by staging field. It
		        // is null when the staging field is absent or belongs to an attribute that is not
		        // reconcilable.
		        CorrelationRuleElement ruleElement = new CorrelationRuleElement(stagingToTargetNameMap.get(rs.getString("stgAttr")),
		                rs.getString("oimAttr"),
		                RuleElementOperator.enumOf(rs.getString("elemOpr")),
		                rs.getBoolean("caseSense"));
		        ruleElement.setTransformName(rs.getString("transformName"));
				// This issues a separate query for every element row, inside the outer result set
				// loop.
				ruleElement.setTransformParams(getTransformParams(rs.getLong("ruleElementKey")));
		        ruleElements.add(ruleElement);
		    }
		}
		// The child and element lists are set only when non-empty, so a rule with neither leaves
		// both properties unset.
		if(null!=childRules && !childRules.isEmpty()) {
			rule.setChildIdentityCorrelationRule(childRules);
		}	
		if(null!=ruleElements&&!ruleElements.isEmpty()){
			rule.setRuleElements(ruleElements);
		}
		return rule;
	}
	
	/**
	 * Reads the object's situation/response pairs ordered by situation, converting each text
	 * through Condition.enumOf and Action.enumOf.
	 */
	private List<SituationResponse> getSituationResponse(final Long objKey) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getSituationResponse", new Object[] { objKey});
		final List<SituationResponse> situationResponses=new ArrayList<SituationResponse>();
		final String sql="select orr_rule situation,orr_action response from orr where obj_key=? order by orr_rule";
        return new DBAccessTemplate().executeQuery(sql, new Long[] { objKey },
                new QueryProcessor<List<SituationResponse>>() {
                    @Override
                    public List<SituationResponse> process(ResultSet rs) throws Exception {
                    	while(rs.next()){
                    		SituationResponse situationRes=new SituationResponse();
                    		situationRes.setSituation(Condition.enumOf(rs.getString("situation")));
                    		situationRes.setResponse(Action.enumOf(rs.getString("response")));
                    		situationResponses.add(situationRes);
                        }
						return situationResponses;
                    }
                });
	}

	@Override
	public void addReconConfig(Application application)  throws Exception {
		// The account handler is the default, and authoritative applications switch to the user
		// handler.
		AbstractReconConfigHandler handler = new AccountReconConfigHandler();
		if(application.isAuthoritative()){
			handler = new UserReconConfigHandler();
		}
		handler.addReconConfig(application);
		
	}

	@Override
	public void updateReconConfig(Application application, boolean isAppCreatedViaCI)  throws Exception {
		// This makes the same handler choice as addReconConfig; isAppCreatedViaCI is passed
		// through unchanged.
		AbstractReconConfigHandler handler = new AccountReconConfigHandler();
		if(application.isAuthoritative()){
			handler = new UserReconConfigHandler();
		}
		handler.updateReconConfig(application, isAppCreatedViaCI);
	}
}
