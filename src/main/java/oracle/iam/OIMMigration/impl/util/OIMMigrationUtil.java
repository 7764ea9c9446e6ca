/*
 * Helpers that move migration artifacts between files and the database: a recursive translator
 * from SearchCriteria trees to parameterised SQL where clauses, a zip extractor, a
 * properties-style bundle reader and merger, and insert-or-update loaders for jar and
 * resource-bundle blobs. The where-clause builder returns SQL text with ? placeholders and appends
 * the bind values to a caller-supplied list in left-to-right order, so the caller binds them by
 * position. The loaders try an insert first; when an integrity constraint rejects it, they update
 * the row that matches the name and type.
 */
package oracle.iam.OIMMigration.impl.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.OIMMigration.exception.InvalidSearchOptionException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class OIMMigrationUtil {

	/**
	 * Inserts take their ids from sequences, and updates locate the row by name and type, so the
	 * parameter order of each statement must match the setter calls below.
	 */
	private static final String UPDATE_JAR = "update OIMHOME_JARS set oj_jar=?,updated_on=?,updated_by=? where oj_name=? and oj_type=?";
	private static final String INSERT_JAR = "insert into OIMHOME_JARS(oj_id,oj_name,oj_type,oj_jar,created_on,created_by) values(OIMHOME_JARS_SEQ.NEXTVAL,?,?,?,?,?)";
	private static final String INSERT_RESOURCE = "insert into RESOURCES(res_id,res_name,res_type,res_resource,created_on,created_by) values(RESOURCES_SEQ.NEXTVAL,?,?,?,?,?)";
	private static final String UPDATE_RESOURCE = "update RESOURCES set res_resource=?,updated_on=?,updated_by=? where res_name=? and res_type=?";
	
	// Builds a SQL where clause from the criteria; bind values are collected in preparedStMap
	public static String searchcriteria(SearchCriteria criteria,
			List<String> preparedStMap) throws InvalidSearchOptionException {
		StringBuffer str = new StringBuffer();
		Object first_arg = criteria.getFirstArgument();
		Object second_arg = criteria.getSecondArgument();
		SearchCriteria.Operator op = criteria.getOperator();

		String operator = null;

		// Only AND, OR, EQUAL, NOT and NOT_EQUAL map to SQL text; the four ordering comparisons
		// are rejected here, before any argument is inspected.
		if (op == SearchCriteria.Operator.AND) {
			operator = " and ";
		} else if (op == SearchCriteria.Operator.OR) {
			operator = " or ";
		} else if (op == SearchCriteria.Operator.EQUAL) {
			operator = " = ";
		} else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
			throw new InvalidSearchOptionException();
		} else if (op == SearchCriteria.Operator.GREATER_THAN) {
			throw new InvalidSearchOptionException();
		} else if (op == SearchCriteria.Operator.LESS_EQUAL) {
			throw new InvalidSearchOptionException();
		} else if (op == SearchCriteria.Operator.LESS_THAN) {
			throw new InvalidSearchOptionException();
		} else if (op == SearchCriteria.Operator.NOT) {
			operator = " NOT ";
		} else if (op == SearchCriteria.Operator.NOT_EQUAL) {
			operator = " != ";

		}

		// AND and OR need two nested criteria, NOT needs one, and comparisons need a String column
		// name as the first argument.
		if (op == SearchCriteria.Operator.AND || op == SearchCriteria.Operator.OR) {
			if (!((first_arg instanceof SearchCriteria) && (second_arg instanceof SearchCriteria))) {
				throw new InvalidSearchOptionException("Search where condition failed");
			}
		} else if (op == SearchCriteria.Operator.NOT) {
			if (!(first_arg instanceof SearchCriteria)) {
				throw new InvalidSearchOptionException("Search where condition failed");
			}
		} else if ((op == SearchCriteria.Operator.GREATER_THAN)
				|| (op == SearchCriteria.Operator.GREATER_EQUAL)
				|| (op == SearchCriteria.Operator.LESS_EQUAL)
				|| (op == SearchCriteria.Operator.LESS_THAN)
				|| (op == SearchCriteria.Operator.EQUAL)
				|| (op == SearchCriteria.Operator.NOT_EQUAL)) {
			if (!(first_arg instanceof String)) {
				throw new InvalidSearchOptionException("Search where condition failed");
			}
		}

		String first = null;

		// Nested criteria recurse with the same bind list, so every placeholder from the left
		// subtree is added before any from the right.
		if (first_arg instanceof SearchCriteria) {
			first = searchcriteria((SearchCriteria)first_arg, preparedStMap);
		}else if (first_arg instanceof String) {
			first = columnName((String)first_arg);
		} else {
			first = columnName(first_arg.toString());
		}

		// NOT ignores the second argument and wraps the nested text: NOT of EQUAL("a","b") gives
		// "( NOT ((A = ?)))". The * to % replace acts on the built SQL text, not on a bound value.
		if (op == SearchCriteria.Operator.NOT) {
			str.append("(").append(operator).append("(").append(first.replace("*", "%")).append(")").append(")");
			return str.toString();
		}

		String second = null;
		// For AND and OR this is the nested right side; for comparisons it is the compared value,
		// which is bound through the list rather than inlined.
		if(second_arg instanceof SearchCriteria)
			second = searchcriteria((SearchCriteria)second_arg, preparedStMap);
		else if (second_arg instanceof String)
			second = (String)second_arg;
		else
			second = second_arg.toString();

		if ((op == SearchCriteria.Operator.AND) || (op == SearchCriteria.Operator.OR)) {
			str.append("(").append(first).append(operator).append(second).append(")");
		} else {
			// A * in an EQUAL or NOT_EQUAL value becomes a LIKE pattern: EQUAL("usr_login","j*")
			// adds "j%" to the list and returns "(USR_LOGIN like ?)".
			if ((second.indexOf("*") >= 0)
					&& ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL))) {
				if (op == SearchCriteria.Operator.EQUAL) {
					String temp = second.replace("*", "%");
					preparedStMap.add(temp);
					str.append("(").append(first).append(" like ").append("?").append(")");
				} else if (op == SearchCriteria.Operator.NOT_EQUAL) {
					String temp = second.replace("*", "%");
					preparedStMap.add(temp);
					str.append("(").append(first).append(" not like ").append("?").append(")");
				}
			} else {
				// With no * in the value, the replace leaves it unchanged and the mapped operator
				// is used: NOT_EQUAL("status","Active") adds "Active" and returns "(STATUS != ?)".
				String temp = second.replace("*", "%");
				preparedStMap.add(temp);
				str.append("(").append(first).append(operator).append("?").append(")");
			}

		}
		return str.toString();
	}

	// Column names are upper-cased and must be plain, optionally qualified, SQL identifiers
	private static String columnName(String name) throws InvalidSearchOptionException {
		String upper = name.toUpperCase();
		// Column text is concatenated into the SQL rather than bound, so it must be a letter or
		// underscore followed by letters, digits, _, $ or #, with optional dot-separated parts:
		// "usr.usr_login" becomes "USR.USR_LOGIN", while "1col" or "a b" throws.
		if (!upper.matches("[A-Z_][A-Z0-9_$#]*(\\.[A-Z_][A-Z0-9_$#]*)*")) {
			throw new InvalidSearchOptionException("Search where condition failed");
		}
		return upper;
	}

	/**
	 * Mode is passed straight to ZipUnzip, and a trailing / is added to the target directory. Any
	 * exception is printed to stdout and null is returned, so callers must handle a null list.
	 */
	public ArrayList<String> extractZIP(String zipLocation,String tempLocation,int Mode)
	{
		ZipUnzip zipUnzip=new ZipUnzip();
		zipUnzip.setMode(Mode);
		ArrayList<String> alListOfFiles=null;
		try
		{

			alListOfFiles=zipUnzip.unZip(zipLocation, tempLocation+"/");
		}
		catch(Exception e)
		{
			System.out.println("Unable to Extract the war file");
		}

		return alListOfFiles;

	}



	/**
	 * Lines starting with # and lines without = are skipped. The split is at the first =, both
	 * sides are trimmed, and the first occurrence of a key wins: " a = b=c " yields key "a" with
	 * value "b=c". On a read error the stack trace is printed and the entries read so far are
	 * returned.
	 */
	public HashMap createResorceBundleKeyValueMap(String fileName){
		HashMap resourceMap=new HashMap();
		try{
			BufferedReader in = new BufferedReader(new FileReader(fileName));


			String line;

			while ((line = in.readLine()) != null) {


				// Only a # in the first column marks a comment; "  # x=1" is kept as key "# x".
				if (!line.startsWith("#" )) {


					int equalsIndex = line.indexOf("=");

					if (equalsIndex != -1) {

						String key = line.substring(0, equalsIndex).trim();

						String value = line.substring(equalsIndex + 1).trim();


						if (!resourceMap.containsKey(key)) {
							resourceMap.put(key, value);
						}

					}

				}

			}

			in.close();

		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e) {

			e.printStackTrace();
		}
		System.out.println(fileName+"="+resourceMap.size());
		return resourceMap;
	}


	// Appends to the crb_11g file the keys that exist only in the DB bundle
	public void createResourceBundle(HashMap resourceMapFromDB,HashMap resourceMapFromImportPackage,String crb_91,String crb_11g){

		try{
			HashMap crbKeytobeMerged=new HashMap();
			// A key counts as missing when the import-package map returns null for it. Maps built
			// by createResorceBundleKeyValueMap never hold null values, so for those maps this
			// means the key is absent.
			Iterator iter1=resourceMapFromDB.keySet().iterator();
			while(iter1.hasNext()){
				String key=(String)iter1.next();
				Object presentCRB11g=resourceMapFromImportPackage.get(key);
				if(presentCRB11g!=null){
					continue;
				}
				else{
					crbKeytobeMerged.put(key, resourceMapFromDB.get(key));
				}
			}
			String crbFileToCreate=crb_11g.substring(crb_11g.lastIndexOf("/")+1);

			// FileWriter opens the file in append mode, which keeps the existing 11g entries. Each
			// merged entry starts with a newline, so it lands on its own line even if the file
			// lacks a trailing newline. Entries follow HashMap iteration order, not source order.
			BufferedWriter outwr=new BufferedWriter(new FileWriter(crb_11g, true));
			Iterator iter2=crbKeytobeMerged.keySet().iterator();
			while(iter2.hasNext()){
				String key=(String)iter2.next();
				outwr.write("\n"+key+"="+crbKeytobeMerged.get(key));
				System.out.println(key+"="+crbKeytobeMerged.get(key));
			}
			outwr.flush();
			outwr.close();
		}
		catch(FileNotFoundException e2){
			e2.printStackTrace();
		}
		catch(IOException e2){
			e2.printStackTrace();
		}
	}


	/**
	 * loggedinUserKey must parse as an int, or NumberFormatException propagates. created_on is a
	 * java.sql.Date taken from the current time. The catch for
	 * SQLIntegrityConstraintViolationException, a subclass of SQLException, has to come before the
	 * SQLException catch, which rethrows every other database error.
	 */
	public void LoadJarToDB(Connection con,String jarName,String jarType,byte fileContent[],String loggedinUserKey) throws Exception{


		try{

			int createdBy=Integer.parseInt(loggedinUserKey);
			Long start=new Date().getTime();
			java.sql.Date createdOn=new java.sql.Date(start);
			PreparedStatement pstmt = con.prepareStatement(INSERT_JAR);
			pstmt.setString(1, jarName);
			pstmt.setString(2, jarType);
			pstmt.setBytes(3,fileContent);
			pstmt.setDate(4, createdOn);
			pstmt.setInt(5, createdBy);
			pstmt.executeUpdate();
			__.LOGGER.log(Level.INFO,"IAM-1070012", jarName);
		}
		catch(SQLIntegrityConstraintViolationException e){
			__.LOGGER.log(Level.INFO,"IAM-1070006");
			boolean response=UpdateJars(con, jarType, jarName,fileContent,loggedinUserKey);
			if(response)
				__.LOGGER.log(Level.INFO,"IAM-1070007");
			else
				__.LOGGER.log(Level.INFO,"IAM-1070008");
		}
		catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Returns true once executeUpdate completes, whatever the row count. A null connection or a
	 * SQLException, which is printed, gives false.
	 */
	private boolean UpdateJars(Connection con,String jarType,String jarName,byte jarBytes[],String loggedInUserKey){
		boolean updateJar=false;
		try {
			if(con!=null){
				int updatedBy=Integer.parseInt(loggedInUserKey);
				Long start=new Date().getTime();
				java.sql.Date updatedOn=new java.sql.Date(start);
				PreparedStatement pstmt = con.prepareStatement(UPDATE_JAR);
				// The first three parameters fill the SET clause; name and type fill the where
				// clause, in the same order as UPDATE_JAR.
				pstmt.setBytes(1, jarBytes);
				pstmt.setDate(2, updatedOn);
				pstmt.setInt(3,updatedBy);
				pstmt.setString(4, jarName);
				pstmt.setString(5, jarType);
				pstmt.executeUpdate();
				__.LOGGER.log(Level.INFO,"IAM-1070013", jarName);
				updateJar=true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return updateJar;
	}


	/**
	 * Follows the same insert-then-update pattern as LoadJarToDB, against RESOURCES and
	 * RESOURCES_SEQ instead of the jar table, with its own message codes.
	 */
	public void LoadResourceBundletoDB(Connection con,String resName,String resType,byte resBytes[],String loggedinUserKey)throws Exception{

		try{

			int createdBy=Integer.parseInt(loggedinUserKey);
			Long start=new Date().getTime();
			java.sql.Date createdOn=new java.sql.Date(start);

			PreparedStatement pstmt = con.prepareStatement(INSERT_RESOURCE);
			pstmt.setString(1, resName);

			pstmt.setString(2, resType);
			pstmt.setBytes(3,resBytes);
			pstmt.setDate(4, createdOn);
			pstmt.setInt(5, createdBy);
			pstmt.executeUpdate();
			__.LOGGER.log(Level.INFO,"IAM-1070019", resName);
		}
		catch(SQLIntegrityConstraintViolationException e){
			__.LOGGER.log(Level.INFO,"IAM-1070006");
			boolean response=UpdateResourceBundles(con, resType, resName, resBytes,loggedinUserKey);
			if(response)
				__.LOGGER.log(Level.INFO,"IAM-1070022");
			else
				__.LOGGER.log(Level.INFO,"IAM-1070023");
		}
		catch (SQLException e) {
			throw e;
		}
	}


	/**
	 * Like UpdateJars, this returns true once the statement runs, even if no row matched. It gives
	 * false on a null connection or a printed SQLException.
	 */
	private boolean UpdateResourceBundles(Connection con,String resType,String resName,byte resBytes[],String loggedInUserKey){
		boolean updateBundle=false;
		try {
			if(con!=null){
				int updatedBy=Integer.parseInt(loggedInUserKey);
				Long start=new Date().getTime();
				java.sql.Date updatedOn=new java.sql.Date(start);
				PreparedStatement pstmt = con.prepareStatement(UPDATE_RESOURCE);
				pstmt.setBytes(1, resBytes);
				pstmt.setDate(2, updatedOn);
				pstmt.setInt(3,updatedBy);
				pstmt.setString(4, resName);
				pstmt.setString(5, resType);
				pstmt.executeUpdate();
				__.LOGGER.log(Level.INFO,"IAM-1070020", resName);
				updateBundle=true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return updateBundle;
	}




}
