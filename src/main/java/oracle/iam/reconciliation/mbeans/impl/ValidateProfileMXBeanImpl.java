/*
 * Exposes a JMX MXBean that checks and rebuilds reconciliation profiles by name. validate loads
 * the profile through a CoreProfileManagerImpl backed by the platform's MDS instance and prints it
 * as formatted XML via JAXB. It then lists index details for every table the profile touches,
 * collected from its form tree and owner type. Failures are folded into the returned text under a
 * valid or invalid headline. regenerateProfile passes the name to
 * ReconConfigService.configureProfile and reports the outcome as text.
 */
package oracle.iam.reconciliation.mbeans.impl;

import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.impl.config.CoreProfileManagerImpl;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.mbeans.ValidateProfileMXBean;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

public class ValidateProfileMXBeanImpl extends StandardMBean implements ValidateProfileMXBean {
		
		public static final ObjectName objectName = getObjectName();
		
		public ValidateProfileMXBeanImpl() {
			super(ValidateProfileMXBean.class, true);
		}
		
		private static ObjectName getObjectName() {
			ObjectName objName = null;
			try {
				objName = new ObjectName("oracle.iam:type=Reconciliation,name=ProfileValidator");

			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			return objName;
		}
		
		/**
		 * When registration passes no name, the fixed objectName is used, and the returned name is
		 * the one the server registers.
		 */
		public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
			if(null == name) {
				name = objectName;
			}
			
			super.preRegister(server, name);
			return name;
		}
		
		protected String getDescription(MBeanInfo info) {
			// The superclass result is discarded in favour of the fixed text below.
			super.getDescription(info);
			return "Validates and prints a recon profile together with indexes on the involved tables";
		}
		
		protected String getDescription(MBeanOperationInfo info) {
			if("validate".equals(info.getName())) {
				return "Validates the Profile/Resource object name passed as parameter";
			} else if("regenerateProfile".equals(info.getName())) {
				return "Regenerates the Profile passed as paremeter";
			}
			return super.getDescription(info);
		}
		
		protected String getDescription(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
			super.getDescription(op, param, sequence);
			return "Profile/Resource object name";
		}
		
		protected String getParameterName(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
			super.getParameterName(op, param, sequence);
			return "Profile Name";
		}
			
		public String validate(final String profileName) {
			StringBuilder strResult = new StringBuilder();
			// The headline assumes success and is replaced in either catch block; it is inserted
			// at the front only after the body is complete.
			String message = "Profile :: " + profileName + " is Valid";
			
			try {
				CoreProfileManagerImpl profMngr = new CoreProfileManagerImpl(Platform.getMDSInstance());
				strResult.append(getProfileAsString(profMngr.getProfile(profileName)));
				strResult.append("\n\n");
				// getProfile is called a second time to supply the profile for the index query.
				strResult.append(getTableIndex(profMngr.getProfile(profileName)));
			} catch(ConfigException e) {
				message = "Profile :: " + profileName + " is Invalid";
				// A ConfigException may carry the profile that failed; its XML is printed when it
				// is present. A JAXB failure while printing that XML is ignored, so the trace
				// still follows.
				Profile profile = e.getInvalidProfile();
				if(null != profile) {
					try {
						strResult.append(getProfileAsString(profile));						
					} catch (JAXBException e1) {
						//NOOP
					}					
				}				
				strResult.append(Utility.getTrace(e));				
			} catch(Exception e) {
				message = "Profile :: " + profileName + " is Invalid";
				strResult.append(Utility.getTrace(e));					
			}
			// Two inserts at offset 0 put the message first, then a blank line, then the body; the
			// inserts run in reverse of their output order.
			strResult.insert(0, "\n\n");
			strResult.insert(0, message);
			return strResult.toString();
		}

		private String getProfileAsString(Profile profile) throws JAXBException {
			// A new JAXBContext is built on every call, and JAXB_FORMATTED_OUTPUT makes the
			// marshalled XML indented.
			JAXBContext context = JAXBContext.newInstance(Profile.class);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.marshal(profile, result);
			
			return writer.toString();
		}

		private String getTableIndex(Profile profile) throws Exception {
			Set<String> tableNames = new HashSet<String>();
			getTableNames(tableNames, profile);
			
			// Queries the Oracle data dictionary views for indexes on the collected tables.
			// Expressions are joined in for function-based indexes, and constraints are joined in
			// to show the constraint type of any constraint that uses the index.
			StringBuilder stmt = new StringBuilder("SELECT aic.index_name INDEX_NAME, aic.table_name TABLE_NAME, aic.column_name COLUMN_NAME , uie.column_expression COLUMN_EXPRESSION ,alc.constraint_type CONSTRAINT_TYPE "
										+ "FROM all_ind_columns aic "
										+ " LEFT JOIN user_ind_expressions uie ON uie.index_name = aic.index_name "
										+ "LEFT JOIN all_constraints alc ON aic.index_name = alc.index_name "
										+ "WHERE aic.table_name IN (");
			// Adds one ? placeholder per table name, separated by commas; three names give ' ? ,
			// ? ,  ? '. The bind values come from the same set's toArray, so their count matches
			// the placeholders.
			if(!tableNames.isEmpty()) {
				for(int i = 0; i < tableNames.size() - 1; i++) {
					stmt.append(" ? , ");
				}
				stmt.append(" ? ");
			}
			stmt.append(") ORDER BY TABLE_NAME");
			DBAccessTemplate template = new DBAccessTemplate();
			return template.executeQuery(stmt.toString(), tableNames.toArray(new Object[0]), new QueryProcessor<String>() {
						@Override
						public String process(ResultSet rs) throws Exception {
							StringBuilder str = new StringBuilder("Database Table Index Details : \n");
							while(rs.next()) {
								// For an expression index the expression is shown, and otherwise
								// the plain column name. CONSTRAINT_TYPE is null when no
								// constraint uses the index and is then appended as the text null.
								String index = rs.getString("COLUMN_EXPRESSION");
								if(null == index) {
									index = rs.getString("COLUMN_NAME");
								}
								str.append("Index '").append(index);
								str.append("' name '").append(rs.getString("INDEX_NAME"));
								str.append("' on table '").append(rs.getString("TABLE_NAME"));
								str.append("' and type '").append(rs.getString("CONSTRAINT_TYPE")).append("'\n");
							}							
							return str.toString();
						}
			});			
		}

		/**
		 * Adds the owner's table only when the profile has both a matching rule and an owner type,
		 * then walks the form tree.
		 */
		private void getTableNames(Set<String> tableNames, Profile profile) {
			if(null != profile.getMatchingRule()) {
				ResourceType ownerType = profile.getOwnerType();
				if(null != ownerType) {
					tableNames.add(ProfileUtil.getOIMTableName(ownerType));
				}			
			}
			getTableNames(tableNames, profile.getForm());
		}


		/**
		 * Recurses through all nested child forms and adds both the table name and the staging
		 * name at every level; the set removes duplicates.
		 */
		private void getTableNames(Set<String> tableNames, Form form) {
			tableNames.add(form.getOimTableName());
			tableNames.add(form.getStagingTableName());
			Form[] childForms = form.getForm();
			if(null != childForms) {
				for(Form childForm : childForms) {
					getTableNames(tableNames, childForm);
				}
			}
		}


		/**
		 * Only ConfigException is turned into text; any other exception propagates to the JMX
		 * caller. The returned text starts with a blank line.
		 */
		public String regenerateProfile(final String profileName) {
			StringBuilder strResult = new StringBuilder();
			try {
				ReconConfigService config = Platform.getService(ReconConfigService.class);
				config.configureProfile(profileName);
				strResult.append("Profile :: ").append(profileName).append(" regenerated successfully");
			} catch(ConfigException e) {
				strResult.append("Profile :: ").append(profileName).append(" could not be regenerated");
				strResult.append(Utility.getTrace(e));
			}
			strResult.insert(0, "\n\n");
			return strResult.toString();
		}
}
