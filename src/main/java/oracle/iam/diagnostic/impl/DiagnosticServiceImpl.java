package oracle.iam.diagnostic.impl;

import com.thortech.xl.dataobj.tcADPClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import oracle.iam.diagnostic.api.DiagnosticService;
import oracle.iam.diagnostic.utils.RoleOperations;
import oracle.iam.diagnostic.utils.SpmlOperUtil;
import oracle.iam.diagnostic.utils.UserNameProvider;
import oracle.iam.diagnostic.utils.UserOperations;
import oracle.iam.platform.Platform;
import oracle.iam.wsschema.transformer.ObjectTransformer;

/**
 * This class has various methods which return details
 * of various components that make up OIM.
 * 
 */
public class DiagnosticServiceImpl implements DiagnosticService  {


	/**
	 * Query to fetch all Java Task Jars in OIM from DB.
	 * The OJ_JAR column holds the jar content.
	 */
	private static final String SELECT_JAVATASKS_JARS_FROM_DB = 
		"SELECT * FROM OIMHOME_JARS WHERE UPPER(OJ_TYPE)=UPPER('JavaTasks')";
	
	/**
	 * Source-class name passed to logp in every log call of this class.
	 */
	private static final String className = "DiagnosticServiceImpl";

	/**
	 * this method takes an endpoint reference and returns the wsdl associated with it
	 */
	public String getWSDL(String endpointReference)
			throws Exception {

		final String methodName = "getWSDL";

		try {
			return SpmlOperUtil.getWSDL(endpointReference);
		} catch (Exception e) {
			// Logged and rethrown unchanged so callers see the original exception.
			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className,
					methodName, e.getMessage());
			throw e;
		}
	}
	
	/**
	 * this method returns string with diagnose ows security header  
	 */
	public String testOwsmHeader(String spmlUsername, char[] spmlPassword) throws Exception
	{
		return UserOperations.getUserOperationsInstance().testListTargets(spmlUsername, spmlPassword);
	}
	
	/**
	 * this method returns string with diagnose spml oim request invocation  
	 */
	public String testSpmlOimReqInvocation(String userName, String spmlUserName, char[] spmlPassword)
			throws Exception
	{
		return UserOperations.getUserOperationsInstance().testValidateUserName(userName, spmlUserName, spmlPassword);
	}
	
	/**
	 * This method returns direct mapping attribute SPML to OIM and OIM to SPML
	 * Key in returned map is SPML attribute name.
	 * Value in returned map is OIM attribute name. 
	 */
	public Map<String, String> getSPMLOIMAttrMap()
	{
		return ObjectTransformer.getSPMLOIMAttrMap();
	}

	/**
	 * Not implemented; always returns null.
	 */
	public Map<String, String> generateUserName() {

		return null;
	}
	
	/**
	 * This method returns user name generation details configured in
	 * OIM
	 */
	public String getUserNameGenPolicy() throws Exception {

		final String methodName = "getUserNameGenPolicy";
		StringBuilder policyDetails = new StringBuilder();

		try {
			// The result is the plugin ID on its own line, then the policy description,
			// reformatted as XML by formatXml.
			String userNameGenPolicyId = UserNameProvider.getDefaultPluginID();
			policyDetails.append(userNameGenPolicyId + "\n");
			policyDetails.append(UserOperations.getUserOperationsInstance()
					.getUserNamePolicyDescription(userNameGenPolicyId,
							Locale.getDefault()));
			policyDetails = SpmlOperUtil.formatXml(policyDetails);
		} catch (Exception e) {

			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className,
					methodName, e.getMessage());
			throw e;
		}
		return policyDetails.toString();
	}

	/**
	 * This method captures SPML to OIM user creation functionality details.
	 */
	public String testUserCreate(String spmlUserName, char[] spmlPassword) throws Exception {
		final String methodName = "testUserCreate";
		StringBuffer userCreateStatus = new StringBuffer();
		
	     try {
	    	 userCreateStatus.append(UserOperations.getUserOperationsInstance().testAddUser(spmlUserName, spmlPassword));		
		} catch (Exception e) {
			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className, methodName, e.getMessage());
			// A new Exception carrying e's message and e's cause, so e's own type and stack trace
			// are not passed on.
			throw new Exception(e.getMessage(), e.getCause());
		}
		
		return userCreateStatus.toString();
	}

	/**
	 * This method captures SPML to OIM role creation functionality details.
	 */
	public String testRoleCreate(String spmlUserName, char[] spmlPassword) throws Exception
	{
		final String methodName = "testRoleCreate";
		StringBuffer roleCreateStatus = new StringBuffer();
		
	     try {			
	    	 roleCreateStatus.append(RoleOperations.getRoleOperationsInstance().testAddRole(spmlUserName, spmlPassword));	
	    	 
		} catch (Exception e) {
			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className, methodName, e.getMessage());
			// Only the message is kept; the type, cause and stack trace of e are dropped.
			throw new Exception(e.getMessage());
		}
		
		return roleCreateStatus.toString();
	}

	/**
	 * This method validates if OVD connection is working or not.
	 * If connection is successfull, it returns Success message else 
	 * an exeption will be thrown.
	 */
	public String testOvdConnect() throws Exception {

		final String methodName = "testOvdConnect";
		
	     try {			
	    	 return UserOperations.getUserOperationsInstance().testOvdConnect();	 	    	 
		} catch (Exception e) {
			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className, methodName, e.getMessage());
			throw e;
		}
	}
	
	/**
	 * This method tests the LDAP user reserve container.
	 * If configuration is successfull, then it returns Success message.
	 * Else it throws the appropriate exception.
	 */
	public String testLdapUserReserveContainer() throws Exception
	{
		final String methodName = "testLdapUserReserveContainer";
		
	     try {			
	    	 return UserOperations.getUserOperationsInstance().testLdapUserReserveContainer();	 	    	 
		} catch (Exception e) {
			DiagnosticLogger.LOGGER.logp(Level.SEVERE, className, methodName, e.getMessage());
			throw e;
		}

	}
	
	/*
	 * The parameters to this method are HashMap and Name of the class
	 * to which the connector belongs to and method Name.
	 * this method generically calls any method of any class
	 *  
	 * */
	public boolean testConnector(HashMap paramMap,String methodName, String nameOftheClass,StringBuffer response) throws Exception
	{
		
		Class clazz			= null;
		try {
			
			// The class is found by simple or qualified name among JavaTasks jars stored in the
			// database, then loaded through the ADP class loader.
			clazz				= tcADPClassLoader.getClassLoader().findClass(fetchFullyQualifiedClassName(nameOftheClass));
		} catch (Exception e) {
			throw e;
		}

		try {
			// The class needs a public no-argument constructor and a public method named
			// methodName that takes one HashMap. Exceptions thrown inside that method reach the
			// caller wrapped in InvocationTargetException.
			Object instance = clazz.newInstance();
			
			Method method = clazz.getMethod(methodName, HashMap.class);
			
			Object result = method.invoke(instance, paramMap);
			
			
			// Success only when the result's string form is exactly "true". Boolean.TRUE or "true"
			// pass; "TRUE" or Boolean.FALSE do not.
			if (!result.toString().equals("true"))
			{
				return false;
			}
			return true;

			
		}
		catch (Exception e) {		
		throw e;	
		
		}
		

	

}
	
	/**
	 * Returns the dotted name of the first class in a JavaTasks jar that matches nameOftheClass.
	 * Returns null when none matches or the query fails with SQLException. Each jar is copied to a
	 * temp file because JarFile reads from a file.
	 */
	private String fetchFullyQualifiedClassName(String nameOftheClass) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		conn = null;
		String completeClassPath = null;
		try {
			conn = Platform.getOperationalDS().getConnection();
			stmt = conn.prepareStatement(
					SELECT_JAVATASKS_JARS_FROM_DB,
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			rset = stmt.executeQuery();

			while (rset.next()) {

				String JAR_NAME = rset.getString("OJ_NAME");
				byte jarContent[] = rset.getBytes("OJ_JAR"); // BLOB column: containing Java task jar

			   

				File file = null;
				FileOutputStream fos = null;
				JarFile jarFile = null;
				

				try {
					
					// The temp file is named after OJ_NAME in java.io.tmpdir and overwrites any
					// file already at that path.
					file = new File(
							System.getProperty("java.io.tmpdir")
							+ File.separator + JAR_NAME);
					fos = new FileOutputStream(file);
					fos.write(jarContent);
					fos.flush();
					jarFile = new JarFile(file);
				
					Enumeration jarEnumerator = jarFile.entries();
					while (jarEnumerator.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) jarEnumerator
								.nextElement();
						// This local shadows the className constant; it holds an entry path such
						// as com/x/Foo.class.
						String className = entry.getName();
						
						// Entry paths use '/' separators. For nameOftheClass "Foo", the entry
						// com/x/Foo.class matches and gives com.x.Foo. The "/" prefix keeps
						// XFoo.class from matching.
						String entryPath = nameOftheClass.replace('.', '/') + ".class";
						if (className.equals(entryPath) || className.endsWith("/" + entryPath)){
							completeClassPath = className.replace(
									".class", "");
							completeClassPath = completeClassPath.replace('/','.');
							
						}
						
							
							if( completeClassPath != null)
								break;

					}

				} catch (IOException e) {
					// An unreadable jar is skipped; the finally block still closes and deletes its
					// temp file.
					continue;
				} finally {
					// The jar and stream are closed before delete(), and a false return from
					// delete() is ignored.
					try {
						if (jarFile != null) {
							jarFile.close();
						}
					} catch (IOException e) {
					}
					try {
						if (fos != null) {
							fos.close();
						}

					} catch (IOException e) {
					}
					file.delete();

				}

				// stop at the first jar containing a matching class
				if (completeClassPath != null)
					break;

			} // re: iterating jars

		} catch (SQLException e) {
			
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		
		return completeClassPath;
	}
}
