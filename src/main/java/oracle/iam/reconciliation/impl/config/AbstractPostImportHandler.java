/*
 * Base for post-import handlers that turn stored reconciliation rules into SQL fragments.
 * getActionRules reads a resource object's action rules. getMatchingRule turns the active rule
 * elements into a WHERE-style expression comparing OIM table columns with staging table columns,
 * recursing into child rules. While building, it records each compared column expression in
 * indexList. The class also derives staging table names, shortening them and adding a hash suffix
 * to fit length limits and valid characters. Subclasses supply the profile and can override the
 * field-length and staging-name hooks.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

public abstract class AbstractPostImportHandler {
	
	protected ResourceType resourceType;
	/**
	 * Maps each compared column expression, as finally built with any UPPER, SUBSTR or transform
	 * wrappers, to its table name; entries accumulate across rule builds on the same instance.
	 */
	protected HashMap<String, String> indexList= new HashMap<String, String>();
	
	/**
	 * Abstract method to get the Profile of the given Resource Object 
	 */
	public abstract Profile getProfile(ResourceObject object);
	
	/**
	 * Default column length for a type; subclasses can override it.
	 */
	protected Integer getFieldLength(Type type) {
		return type.getDefaultSize();
	}
	
	protected ActionRules getActionRules(Long objKey) {
		// One ActionRule per orr row in orr_rule order; an object with no rows yields an
		// ActionRules holding an empty array.
		String sql = "select orr_rule,orr_action from orr where obj_key="+ objKey+" order by orr_rule";
		
		return (ActionRules) new DBAccessTemplate().executeQuery(sql,
				new QueryProcessor<ActionRules>() {

					public ActionRules process(ResultSet rs)
							throws Exception {
						ArrayList<ActionRule> actionRules = new ArrayList<ActionRule>();
						while (rs.next()) {
							actionRules.add(new ActionRule(Condition
									.enumOf(rs.getString(1)), Action.enumOf(rs
									.getString(2))));
						}
						return new ActionRules(actionRules
								.toArray(new ActionRule[0]));
					}
				});
	}

	protected String getMatchingRule(final Long objKey, final String stgTableName,final String oimTableName, final ResourceType resType, final TargetAttribute[] targetAttribs, final HashMap<String,String> fixedAttributes) {
		
		StringBuilder sql = new StringBuilder(0);
		
		// Only valid and active rules for the object are used, and ordering by rre_key keeps the
		// element order of the generated expression stable.
		sql.append("select rre.rre_key ruleElementKey,rre.rre_child_rrl_key childRuleKey, orf.orf_fieldname stgAttr,")
		.append("rre.rre_fieldname oimAttr, rre.rre_operator elemOpr, rre.rre_transform transformName, rre.rre_casesensitive caseSense,")
		.append(" rrl.rrl_operator rrlOper from rrl,rre LEFT OUTER JOIN orf on rre.orf_key=orf.orf_key ")
		.append("where rre.rrl_key=rrl.rrl_key and rrl.rrl_valid=1 and rrl.rrl_active=1 and rrl.obj_key=").append(objKey)				
		.append(" order by rre_key");
		
		return (String) new DBAccessTemplate().executeQuery(sql.toString(),
				new QueryProcessor<String>() {

					public String process(ResultSet rs)
							throws Exception {
						StringBuilder rule = createRule(stgTableName, oimTableName, resType, rs,
								targetAttribs, fixedAttributes);
						
						return rule.toString();
					}
				});
		
	}

	/**
	 * This method will recursively generate the rules for the child rule elements.
	 * The generated sql/rule will be appended to the parentRule.
	 */
	private void getChildRuleElements(final Long childRuleKey,
			final StringBuilder parentRule, final String stgTableName,
			final String oimTableName, final ResourceType resType,
			final TargetAttribute[] targetAttribs,
			final HashMap<String, String> fixedAttributes) {
		
		StringBuilder sql = new StringBuilder(0);
		
		sql.append("select rre.rre_key ruleElementKey,rre.rre_child_rrl_key childRuleKey, orf.orf_fieldname stgAttr,")
		.append("rre.rre_fieldname oimAttr, rre.rre_operator elemOpr, rre.rre_transform transformName, rre.rre_casesensitive caseSense,")
		.append(" rrl.rrl_operator rrlOper from rrl,rre LEFT OUTER JOIN orf on rre.orf_key=orf.orf_key ")
		.append("where rre.rrl_key=rrl.rrl_key and rrl.rrl_valid=1 and rrl.rrl_key=").append(childRuleKey)				
		.append(" order by rre_key");
		
		new DBAccessTemplate().executeQuery(sql.toString(),
				new QueryProcessor<Object>() {
							
					public Object process(ResultSet rs)
							throws Exception {
						
						StringBuilder rule = createRule(stgTableName,
								oimTableName, resType, rs, targetAttribs,
								fixedAttributes);
						// The child's text arrives already parenthesized by createRule when
						// non-empty, so it nests as one group inside the parent.
						parentRule.append(rule.toString());
						return null;
					}
				});	
		
	}
	
	/**
	 * This method constructs a SQL for the given recon rules
	 * During rules generation, also the list of fields for which indexes need to be created,is prepared 
	 */
	private StringBuilder createRule(final String stgTableName,
			final String oimTableName, final ResourceType resType,
			final ResultSet rs, final TargetAttribute[] targetAttribs,
			final HashMap<String, String> fixedAttributes) throws SQLException {
		StringBuilder rule = new StringBuilder(0);
		
		while(rs.next()){
			// Elements after the first are joined with the current row's rule operator, for
			// example "(A) AND (B)".
			if (rule.length()>0) {
				rule.append(" ").append(rs.getString("rrlOper")).append(" ");
			}
			// getLong returns 0 for SQL NULL, so 0 means the element is a plain comparison rather
			// than a nested rule.
			Long childRuleKey =  rs.getLong("childRuleKey");
			//check if child rule is present
			if(0!=childRuleKey) {
				getChildRuleElements(childRuleKey, rule, stgTableName, oimTableName, resType, targetAttribs, fixedAttributes);
			} else {
				final long ruleElementKey = rs.getLong("ruleElementKey");
				final boolean caseSensitive = rs.getBoolean("caseSense");
				final String transformName = rs.getString("transformName");
				final String oimAttr = rs.getString("oimAttr");
				final String stgAttr = rs.getString("stgAttr");
				String oimColName = oimTableName+"."+getOIMFieldForOIMAttr(resType, oimAttr);
				String reconColName = null;
				
				// For fixed attributes, the staging column comes from the matching target
				// attribute's staging field, and only when that attribute's ref equals the
				// element's staging attribute name.
				if (fixedAttributes.containsKey(oimAttr) && targetAttribs.length > 0) {

					TargetAttribute targetAttrib = ProfileUtil
							.getTargetAttribute(targetAttribs, fixedAttributes
									.get(oimAttr));	
					if(null!=targetAttrib && stgAttr.equals(targetAttrib.getRef())) {
						reconColName = stgTableName+"."+targetAttrib.getStagingField().getName();
					}	
				} else {
					reconColName = stgTableName+"."+getStagingField(stgAttr);
				}

				final String elemOperator = rs.getString("elemOpr");
				
				// Case-insensitive elements wrap both sides in UPPER, for example
				// UPPER(USR.USR_LOGIN)=UPPER(RA_X.RA_LOGIN).
				if(!caseSensitive) {
					oimColName = "UPPER("+oimColName+")";
					reconColName = "UPPER("+reconColName+")";
				}
				// The transform is applied after UPPER, so it wraps the upper-cased staging
				// expression.
				reconColName = applyTransform(transformName, reconColName,
						ruleElementKey);
				if (elemOperator.equalsIgnoreCase("Equals")) {
					rule.append("(").append(oimColName + "=" + reconColName).append(")");
				} else if (elemOperator.equalsIgnoreCase("Contains")) {
					rule.append("(").append(
						"INSTR(" + oimColName + "," + reconColName + ")" + " > 0")
						.append(")");
				} else if (elemOperator.equalsIgnoreCase("Starts With")) {
					rule.append("(").append(
						"INSTR(" + oimColName + "," + reconColName + ")" + " = 1")
						.append(")");
				} else if (elemOperator.equalsIgnoreCase("Ends With")) {
					// Ends With takes from the OIM value a tail as long as the staging value and
					// compares it for equality.
					oimColName = "SUBSTR(" + oimColName + ",-LENGTH("
							+ reconColName + "), LENGTH(" + reconColName + "))";
					rule.append("(").append(oimColName + " = " + reconColName).append(")");
					
				}
				// Index entries are recorded for every plain element, whatever its operator.
				indexList.put(reconColName, stgTableName);
				indexList.put(oimColName, oimTableName);
			}				
		}
		
		if (rule.length()>0) {
			// Wraps the whole group, so "(A) OR (B)" becomes "((A) OR (B))"; an empty group stays
			// empty.
			rule.insert(0, "(").append(")");
		}
		return rule;
	}
	
	private String applyTransform(String transformName, String attrName,
			Long ruleElementKey) {

		String transformedVal = attrName;
		HashMap<String, String> transformParams = getTransformParams(ruleElementKey);

		// Start and End Point are zero-based while SQL SUBSTR is one-based, for example Start 2
		// and End 5 give SUBSTR(x,3,3), covering zero-based positions 2 to 4.
		if ("Substring".equalsIgnoreCase(transformName)) {
			String startPoint = transformParams.get("Start Point");
			String endPoint = transformParams.get("End Point");
			int startPointVal = Integer.parseInt(startPoint) + 1;
			int endPointVal = Integer.parseInt(endPoint) + 1;
			transformedVal = "SUBSTR(" + attrName + "," + startPointVal + ","
					+ Integer.toString(endPointVal - startPointVal) + ")";
		} else if ("Endstring".equalsIgnoreCase(
				transformName)) {
			// Endstring keeps the text from the zero-based Start Point onward, for example Start 4
			// gives SUBSTR(x,5).
			String startPoint = transformParams.get("Start Point");
			int startPointVal = Integer.parseInt(startPoint) + 1;
			transformedVal = "SUBSTR(" + attrName + "," + startPointVal + ")";

		} else if ("Tokenize".equalsIgnoreCase(
				transformName)) {
			String delimList = transformParams.get("Delimiters");
			String tokenNumber = transformParams.get("Token Number");
			String isSpaceDelim = transformParams.get("Space Delimiter");
			boolean isSpaceDelimFlag = Boolean.valueOf(isSpaceDelim);
			// The Space Delimiter flag adds a space to the delimiter set.
			if (isSpaceDelimFlag) {
				delimList = delimList + " ";
			}
			// Single quotes are doubled so the delimiter list embeds as a SQL string literal, and
			// a null list is passed as SQL NULL.
			String delimLiteral = (delimList == null) ? "NULL"
					: "'" + delimList.replace("'", "''") + "'";
			transformedVal = "xl_sfg_tokenize(" + attrName + "," + delimLiteral
					+ "," + tokenNumber + ")";
		}
		// An unrecognized or null transform name returns the column expression unchanged.
		return transformedVal;
	}

	private HashMap<String, String> getTransformParams(Long ruleElementKey) {
		// Maps each transform parameter name of the rule element to its value; if a name repeats,
		// the later row wins, and an element with no parameters yields an empty map.
		String sql = "select rrt_name, rrt_value from rrt where rre_key="	+ ruleElementKey;
		
		return  (HashMap<String, String>) new DBAccessTemplate().executeQuery(sql, 
				new QueryProcessor<HashMap<String, String>>() {
					public HashMap<String, String> process(ResultSet rs) throws Exception {

						HashMap<String, String> result = new HashMap<String, String>();
						StringBuilder rule = new StringBuilder(0);
						while (rs.next()) {
							result.put(rs.getString("rrt_name"), rs.getString("rrt_value"));
						}

						return result;
					}});
	}

	protected String getStagingField(String fldName)
	{
		return Utility.getUniqueNameForDB(fldName,"RA_");
	}
	
	protected String getStagingTableName(String objName)
	{
		// This object name has a fixed staging table name, bypassing the derivation.
		if("Xellerate Organization".equals(objName))
			return "RA_XELLERATE_ORG";
		// With the RA_ prefix the limit is 26 characters; the multilingual variant uses RAMLS_
		// with a limit of 23.
		return getStagingTableName(objName,26,"RA_");
	}
	protected String getMlsStagingTableName(String objName)
	{
		return getStagingTableName(objName,23,"RAMLS_");
	}
	private String getStagingTableName(String objName,int maxLen,String prefix)
	{
		StringBuilder tblName = new StringBuilder(prefix);
		tblName.append(objName);
		// A name already over the limit is marked for a hash suffix even if no characters get
		// stripped.
		boolean hasChanges = tblName.length() > maxLen;
		for(int i = 0; i <tblName.length(); i++){
			char c = tblName.charAt(i);
			if(!Character.isLetterOrDigit(c) && '_' != c){
				tblName.replace(i,i+1,"");
				// Steps back so the character that shifted into position i is checked too.
				i--;
				hasChanges = true;
			}
		}
		if(hasChanges){
			// The hash comes from the original object name, not the cleaned one, so names that
			// clean to the same text usually still end with different suffixes.
			String hashCode = Integer.toHexString(objName.hashCode());
			int len = tblName.length();
			// Trims just enough so the name plus hash fits, for example a length of 30, an
			// 8-character hash and a limit of 26 delete 12 characters, leaving 18 + 8 = 26.
			if(len + hashCode.length() > maxLen)
				tblName.delete(len - (len + hashCode.length() - maxLen),len);
			tblName.append(hashCode);
		}
		return tblName.toString().toUpperCase();
	}

	private String getOIMFieldForOIMAttr(ResourceType resType,
			String oimAttrName) {
		
		// Resolves an OIM attribute name to its column name through the entity metadata attribute
		// map for the resource type.
		EntityMetadata entityMetadata = ProfileUtil.getEntityMetadata(resType.toString());
		return (String) entityMetadata.getAttributeMap().get(oimAttrName);
	}		
}
