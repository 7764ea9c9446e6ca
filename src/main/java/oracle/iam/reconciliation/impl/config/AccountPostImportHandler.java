/*
 * Builds a reconciliation Profile for an account resource object from the object, form and column
 * metadata tables. getProfile collects action rules, the staging and OIM table names and the
 * top-level target attributes. It then adds one child form per multi-valued field, each with its
 * own attributes and matching rule. generateTargetAttributes turns each query row into a
 * TargetAttribute, and updateMapping overlays column mapping data and records key fields in a map.
 * getAccountMatchingRule turns that map into an SQL equality condition and also records the
 * compared columns in the inherited indexList.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public class AccountPostImportHandler extends AbstractPostImportHandler {

	/**
	 * Sets the inherited resourceType, which getProfile passes into the Profile it builds.
	 */
	public AccountPostImportHandler() {
		resourceType = ResourceType.Account;
	}

	public Profile getProfile(ResourceObject obj) {
		String objName = obj.getName();
		ActionRules actionRules = getActionRules(obj.getKey());

		String stagingTableName = getStagingTableName(objName);
		String oimTableName = getOIMTableName(obj.getKey());

		// keyFields is filled only as a side effect of getTargetAttributes, so that call must come
		// before getAccountMatchingRule reads the map when the Form is built.
		HashMap<TargetAttribute, Boolean> keyFields = new HashMap<TargetAttribute, Boolean>();
		TargetAttribute[] targetAttributes = getTargetAttributes(obj.getKey(), keyFields);

		Form form = new Form(objName, stagingTableName, oimTableName,
				getAccountMatchingRule(keyFields, stagingTableName, oimTableName),
				targetAttributes);

		// Each multi-valued field of the object becomes one child form, which is attached under
		// the top-level form.
		Form[] childForms = getOIMChildForms(obj.getKey(), form);
		form.setForm(childForms);

		Profile p = new Profile(objName, resourceType, form, actionRules, obj.getOrderFor());
		// The profile-level rule targets the OIM table of the owner type (obj.getOrderFor()),
		// unlike the form rule, which compares against the account form table; fixed attributes
		// are empty here but subclasses may supply them.
		p.setMatchingRule(getMatchingRule(obj.getKey(), stagingTableName,
				ProfileUtil.getOIMTableName(obj.getOrderFor()), obj.getOrderFor(),
				targetAttributes, getFixedAttributes()));
		p.setAuditEnabled(true);
		return p;
	}

	/**
	 * Joins one equality per key field with " and " and wraps the whole in parentheses. Example:
	 * staging table S with field s1, OIM table O with field o1, case-insensitive, gives
	 * "(UPPER(O.o1)=UPPER(S.s1))". A second, case-sensitive pair adds " and O.o2=S.s2". Clause
	 * order follows HashMap iteration and is not fixed. An empty map returns "" with no
	 * parentheses.
	 */
	private String getAccountMatchingRule(
			HashMap<TargetAttribute, Boolean> keyFields,
			String stgTableName, String oimTableName) {
		StringBuilder rule = new StringBuilder(0);

		for (TargetAttribute ta : keyFields.keySet()) {
			// Values come from updateMapping as boxed primitives, so the unboxing below does not
			// meet null.
			Boolean caseInsensitive = keyFields.get(ta);

			if (rule.length() > 0)
				rule.append(" and ");

			String stgColumn = stgTableName + "." + ta.getStagingField().getName();
			String oimColumn = oimTableName + "." + ta.getOIMAttribute().getFieldName();

			if (caseInsensitive) {
				stgColumn = "UPPER(" + stgColumn + ")";
				oimColumn = "UPPER(" + oimColumn + ")";
			}

			rule.append(oimColumn).append("=").append(stgColumn);

			// Each column expression, including any UPPER wrapper, is mapped to its table name; a
			// repeated expression overwrites the earlier entry. PostImportHandler exposes this map
			// through getIndexList.
			indexList.put(stgColumn, stgTableName);
			indexList.put(oimColumn, oimTableName);
		}

		if (rule.length() > 0)
			rule.insert(0, "(").append(")");

		return rule.toString();
	}

	/**
	 * Follows the object's Provisioning package to its form and returns that form's table name
	 * from the first row, or null when no row matches.
	 */
	private String getOIMTableName(Long objKey) {
		String sql = "select sdk_name from "
				+ "sdk where sdk_key in (select sdk_key from tos where pkg_key in ("
				+ "select pkg_key from pkg where pkg_type='Provisioning' and obj_key=" + objKey + "))";
		DBAccessTemplate template = new DBAccessTemplate();
		return template.executeQuery(sql, new QueryProcessor<String>() {
			public String process(ResultSet rs) throws Exception {
				String udTblName = null;
				if (rs.next()) {
					udTblName = rs.getString("SDK_NAME");
				}
				return udTblName;
			}
		});
	}

	/**
	 * Runs one query for all multi-valued fields of the object and builds a Form for each row. The
	 * staging name drops a leading "UD_" from the table name, so "UD_GRP" becomes "GRP" before
	 * getStagingTableName is applied. Each child form gets its own keyFields map, so its matching
	 * rule uses only its own key columns, and it is named after the multi-valued field.
	 */
	private Form[] getOIMChildForms(final Long objKey, final Form parentForm) {
		String sql = "select orf.orf_key orfKey, sdk.sdk_name tblName,orf.orf_fieldname multiValFldName from "
				+ "sdk,orf,prf where "
				+ "sdk.sdk_key=prf.sdk_key "
				+ "and prf.orf_key=orf.orf_key and orf.orf_fieldtype='"
				+ "Multi-Valued" + "' and orf.obj_key=" + objKey;

		DBAccessTemplate template = new DBAccessTemplate();
		return template.executeQuery(sql, new QueryProcessor<Form[]>() {
			public Form[] process(ResultSet rs) throws Exception {
				ArrayList<Form> formList = new ArrayList<Form>();
				while (rs.next()) {
					String oimTableName = rs.getString("tblName");
					Long orfKey = rs.getLong("orfKey");
					String objName = oimTableName;
					if (oimTableName.startsWith("UD_")) {
						objName = oimTableName.substring(3);
					}
					String stagingTableName = getStagingTableName(objName);
					String multiValAttribName = rs.getString("multiValFldName");
					HashMap<TargetAttribute, Boolean> keyFields = new HashMap<TargetAttribute, Boolean>();
					TargetAttribute[] targetAttributes = getChildTargetAttributes1(objKey, orfKey, keyFields);
					Form form = new Form(multiValAttribName, stagingTableName, oimTableName,
							getAccountMatchingRule(keyFields, stagingTableName, oimTableName),
							targetAttributes);
					formList.add(form);
				}
				return formList.toArray(new Form[0]);
			}
		});
	}

	/**
	 * Selects the child fields whose parent is the given multi-valued field. The outer joins keep
	 * fields that have no column mapping; their null oimColName makes updateMapping leave them
	 * unmapped. Column metadata comes only from the active form version.
	 */
	private TargetAttribute[] getChildTargetAttributes1(final Long objKey,
			final Long parentOrfKey, final HashMap<TargetAttribute, Boolean> keyFields) {

		StringBuilder query = new StringBuilder();
		query.append("select child.orf_key orf_Key ,");
		query.append("child.orf_fieldname orf_fieldname,");
		query.append("child.orf_fieldtype orf_fieldtype, ");
		query.append("child.orf_required orf_required, ");
		query.append("x.prf_columnname oimColName,");
		query.append("x.prf_iskey isKey,");
		query.append("x.prf_case_insensitive caseInsensitive,");
		query.append("x.sdc_label descName,");
		query.append("x.sdc_sql_length len,");
		query.append("x.sdc_variant_type type, ");
		query.append("x.SDC_ENCRYPTED encrypted from orf child left outer join ");
		query.append("(select prf.orf_key, prf.prf_columnname,prf.prf_iskey,prf.prf_case_insensitive,y.sdc_label,");
		query.append("y.sdc_sql_length,y.sdc_variant_type, y.SDC_ENCRYPTED from prf left outer join ");
		query.append("(select sdc.sdc_name,sdc.sdc_label,sdc.sdc_sql_length,sdc.sdc_variant_type, sdc.SDC_ENCRYPTED ");
		query.append("from sdc,sdk where sdk.sdk_key=sdc.sdk_key and sdc.sdc_version=sdk.sdk_active_version) y ");
		query.append("on prf.prf_columnname=y.sdc_name) x on child.orf_key=x.orf_key, ");
		query.append("orf parent where parent.orf_fieldtype='Multi-Valued' ");
		query.append("and child.orf_parent_orf_key=parent.orf_key and child.orf_parent_orf_key=");
		query.append(parentOrfKey + " and parent.obj_key=" + objKey);
		return generateTargetAttributes(keyFields, query.toString());
	}

	/**
	 * Selects the object's top-level fields, meaning no parent field and not multi-valued. Column
	 * metadata is matched on both column name and tos_key.
	 */
	private TargetAttribute[] getTargetAttributes(Long objKey, final HashMap<TargetAttribute, Boolean> keyFields) {
		StringBuilder query = new StringBuilder();
		query.append("select orf_fieldname,");
		query.append("orf_fieldtype,");
		query.append("orf_required,");
		query.append("x.orf_key orf_key, ");
		query.append("x.prf_columnname oimColName,");
		query.append("x.prf_iskey isKey,");
		query.append("x.prf_case_insensitive caseInsensitive,");
		query.append("x.sdc_label descName,");
		query.append("x.sdc_sql_length len,");
		query.append("x.sdc_variant_type type, ");
		query.append("x.SDC_ENCRYPTED encrypted from orf left outer join ");
		query.append("(select prf.orf_key, prf.prf_columnname,prf.prf_iskey,prf.prf_case_insensitive,y.sdc_label,");
		query.append("y.sdc_sql_length,y.sdc_variant_type, y.SDC_ENCRYPTED from prf left outer join ");
		query.append("(select tos.tos_key,sdc.sdc_name,sdc.sdc_label,sdc.sdc_sql_length,sdc.sdc_variant_type, sdc.SDC_ENCRYPTED ");
		query.append("from sdc,tos,sdk where tos.sdk_key=sdk.sdk_key and sdk.sdk_key=sdc.sdk_key and sdc.sdc_version=sdk.sdk_active_version) y ");
		query.append("on prf.prf_columnname=y.sdc_name and prf.tos_key=y.tos_key) x on orf.orf_key=x.orf_key ");
		query.append("where orf_parent_orf_key is null ");
		query.append("and orf_fieldtype != 'Multi-Valued' ");
		query.append("and obj_key=" + objKey);

		return generateTargetAttributes(keyFields, query.toString());
	}

	/**
	 * Each row becomes a TargetAttribute whose type comes from orf_fieldtype. It gets a staging
	 * field with that type's default length and starts as non-key and unencrypted. updateMapping
	 * then refines it and may add it to keyFields.
	 */
	private TargetAttribute[] generateTargetAttributes(
			final HashMap<TargetAttribute, Boolean> keyFields, String sql) {
		DBAccessTemplate template = new DBAccessTemplate();
		return template.executeQuery(sql, new QueryProcessor<TargetAttribute[]>() {
			public TargetAttribute[] process(ResultSet rs) throws Exception {

				ArrayList<TargetAttribute> targetAttributes = new ArrayList<TargetAttribute>();
				while (rs.next()) {
					String dataType = rs.getString("orf_fieldtype");
					Type defaultType = Type.typeOf(dataType);
					String orfFldName = rs.getString("orf_fieldname");
					boolean orfRequired = rs.getBoolean("orf_required");
					StagingField stagingfld = new StagingField(getStagingField(orfFldName), defaultType,
							getFieldLength(defaultType));
					TargetAttribute targetAttr = new TargetAttribute(orfFldName, defaultType,
							false, false, orfRequired, stagingfld);
					updateMapping(rs, targetAttr, defaultType, keyFields);
					targetAttributes.add(targetAttr);
				}
				return targetAttributes.toArray(new TargetAttribute[0]);
			}
		});
	}

	/**
	 * Returns early when the field has no mapped column, leaving the defaults set by
	 * generateTargetAttributes. Otherwise the OIM name falls back to the column name when the
	 * label is null, and the type falls back to the field type when the column has no variant
	 * type.
	 */
	public void updateMapping(ResultSet rs, TargetAttribute targetAttr,
			Type defaultType, HashMap<TargetAttribute, Boolean> keyFieldsMap) throws Exception {
		String oimColName = rs.getString("oimColName");
		if (null == oimColName) {
			return;
		}
		boolean keyField = rs.getBoolean("isKey");
		String oimAttribName = rs.getString("descName");
		if (null == oimAttribName) {
			oimAttribName = oimColName;
		}
		String strType = rs.getString("type");
		Type type = null == strType ? defaultType : Type.typeOf(strType);
		boolean caseInsensitive = rs.getBoolean("caseInsensitive");
		boolean encrypted = rs.getBoolean("encrypted");
		targetAttr.setEncrypted(encrypted);

		// ITResource fields always use that type's default size. For other fields, a SQL NULL or 0
		// length makes getInt return 0, which then falls back to the default size of the column
		// type: for example, len 0 on a String column gives Type.String's default.
		Integer size = targetAttr.getType() == Type.ITResource ? Type.ITResource.getDefaultSize().intValue() : rs.getInt("len");
		if (null == size || 0 == size) {
			size = type.getDefaultSize();
		}
		targetAttr.setKeyField(keyField);
		OIMAttribute oimAttribute = new OIMAttribute(oimAttribName, type, oimColName, type);
		targetAttr.setOIMAttribute(oimAttribute);
		targetAttr.getStagingField().setLength(size);
		// Only key fields enter the map, each with its case-insensitive flag, which
		// getAccountMatchingRule uses to add UPPER.
		if (keyField) {
			keyFieldsMap.put(targetAttr, caseInsensitive);
		}
	}

	/**
	 * Returns an empty map; OrgPostImportHandler overrides it to supply its own fixed attribute.
	 */
	protected HashMap<String, String> getFixedAttributes() {
		return new HashMap<String, String>();
	}
}
