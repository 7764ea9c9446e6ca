/*
 * Builds one SQL predicate fragment for a string column, using ? placeholders. Each bind value is
 * appended, in placeholder order, to the caller's list as a one-entry map keyed by this instance.
 * getWhereClause admits only EQUAL, IN and BEGINS_WITH and passes them to
 * createSQLPredicateForOperator. A TAGS column instead becomes a CONTAINS text query, whose value
 * is star-trimmed by recursiveStarReplace and escaped by escapesTagsForSpecialCharacters.
 * setObjectInPreparedStetement binds each recorded value as a string.
 */
package oracle.iam.catalog.vo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Class to implement search criteria for simple (single value) string column 
 * type.
 * 
 */

public class StringType implements DataType{

    List<SearchCriteria.Operator> supportedOperator=new ArrayList<SearchCriteria.Operator>();
    List<SearchCriteria.Operator> operators=Arrays.asList(SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.IN, SearchCriteria.Operator.BEGINS_WITH);
    
    /**
     * Each ? written produces exactly one appended map, left to right, and an empty fragment adds
     * none.
     */
    @Override
    public String getWhereClause(Object leftOperand, Object rightOperand, SearchCriteria.Operator operator, List<HashMap<DataType, Object>> 
            preparedStatementIndexvalues) throws CatalogException {

        // Any other operator throws CatalogException before anything is appended, with the message
        // key reused as the error code.
        if(operators.contains(operator))
            return createSQLPredicateForOperator(leftOperand, rightOperand, operator, preparedStatementIndexvalues);
        else
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130127", new Object[]{operator, MetaDataDefinition.Type.String}), "IAM-7130127");
    }

    private String createSQLPredicateForOperator(Object leftOperand, Object rightOperand, SearchCriteria.Operator operator, List<HashMap<DataType, Object>> 
                            preparedStatementIndexvalues) {
        StringBuffer buffer=new StringBuffer();
        // Columns listed here, matched case-sensitively on the left operand's text, are compared
        // as stored; all others get upper() on both sides so the match ignores case.
        List<String> excludeColumnlist=java.util.Arrays.asList("IS_DELETED", "RISK_UPDATE_DATE", "ITEM_RISK", "CERTIFIABLE", 
                        "APPROVER_USER", "APPROVER_ROLE", "CERTIFIER_ROLE", "CERTIFIER_USER", "FULFILLMENT_ROLE", "FULFILLMENT_USER",
                        "ENTITY_TYPE", "IS_AUDITABLE", "IS_REQUESTABLE");
        // TAGS, in any case, ignores the operator, so all three operators give the same text
        // query; a blank or lone * value gives an empty fragment with no bind value.
        if(leftOperand.toString().equalsIgnoreCase("TAGS")) {
            if(!rightOperand.toString().trim().equals("") && !rightOperand.toString().trim().equals("*")) {
            buffer.append(" CONTAINS(TAGS,?)>0    ");

            String escapedValue=escapesTagsForSpecialCharacters(rightOperand.toString());

            // For input *java* the bound value becomes <query> <textquery
            // grammar="CTXCAT">java*</textquery></query>.
            String tags="<query> <textquery grammar=\"CTXCAT\">{INPUT1}</textquery></query>";
            tags=tags.replace("{INPUT1}", escapedValue);
            addMapToList(tags, preparedStatementIndexvalues);
            }
        } else {
        // Example: NAME with abc gives upper(NAME) = upper(?) binding abc, while IS_DELETED with
        // abc gives IS_DELETED = ?.
        if (operator==SearchCriteria.Operator.EQUAL) {         
            if(excludeColumnlist.contains(leftOperand.toString())) {
            buffer.append(leftOperand.toString());
            buffer.append(" = ?");
            addMapToList(rightOperand.toString(), preparedStatementIndexvalues);
        } else {
            buffer.append("upper(");
            buffer.append(leftOperand.toString());
            buffer.append(")");
            buffer.append(" = upper(?)");
            addMapToList(rightOperand.toString(), preparedStatementIndexvalues);
        }
            } else if (operator==SearchCriteria.Operator.BEGINS_WITH) {        
            if(excludeColumnlist.contains(leftOperand.toString())) {
            buffer.append(leftOperand.toString());
            buffer.append(" like ?");
            // The appended % makes LIKE a prefix match, so ab is bound as ab%.
            rightOperand=rightOperand+"%";
            addMapToList(rightOperand.toString(), preparedStatementIndexvalues);
            } else {
                buffer.append("upper(");
                buffer.append(leftOperand.toString());
                buffer.append(")");   
                buffer.append(" like upper(?)");
                rightOperand=rightOperand+"%";
                addMapToList(rightOperand.toString(), preparedStatementIndexvalues);

            }
            } else if (operator==SearchCriteria.Operator.IN) {
            // Tokens are not trimmed, so "A, B" binds A and " B".
            String[] tokens = rightOperand.toString().split(",");
            buffer.append("(");
            // Each token gets its own one-element IN, joined by OR: A,B on NAME gives (
            // (upper(NAME) IN upper (?)) OR  (upper(NAME) IN upper (?))) binding A then B.
            for (int count = 0; count < tokens.length; count++) {   

                if(excludeColumnlist.contains(leftOperand.toString())) {
                    if(count>0)
                        buffer.append(" OR ");
                    buffer.append(" (");
                    buffer.append(leftOperand.toString());
                    buffer.append(" IN  (?))"); 
                    addMapToList(tokens[count], preparedStatementIndexvalues);
                } else {
                    if(count>0)
                        buffer.append(" OR ");
                buffer.append(" (upper(");
                buffer.append(leftOperand.toString());
                buffer.append(")");   
                buffer.append(" IN upper (?))");
                addMapToList(tokens[count], preparedStatementIndexvalues);
                }
            }
            buffer.append(")");
            }
        }
        return buffer.toString();
    }
    
    private void addMapToList(String rightOperand, List<HashMap<DataType, Object>> preparedStatementIndexvalues) {
        HashMap<DataType, Object> map=new HashMap<DataType,Object>(1);
        map.put(this, rightOperand.toString());
        preparedStatementIndexvalues.add(map);
    }

    /**
     * Binds value.toString() at the one-based JDBC index, so a null value throws
     * NullPointerException.
     */
    @Override
    public void setObjectInPreparedStetement(PreparedStatement preparedStatement, int index, Object value) throws SQLException {
        preparedStatement.setString(index, value.toString());
        
    }

    /**
     * Matches one non-word character; Java's \w without UNICODE_CHARACTER_CLASS covers only ASCII
     * letters, digits and underscore, so accented letters are escaped too.
     */
    public static String catalog_regex_escape_character="[^\\w]";

    /**
     * Stars are trimmed first so only interior ones get escaped, then one * is appended for a
     * prefix match: c++ dev becomes c\+\+ dev*.
     */
    private String escapesTagsForSpecialCharacters(String tags) {

        tags=recursiveStarReplace(tags);
        Pattern p = Pattern.compile(catalog_regex_escape_character);
        Matcher m = p.matcher(tags);
        StringBuffer replacement = new StringBuffer();

        while (m.find())
        {
            String foundString=m.group();
            // $ and \ are special in an appendReplacement string, hence the extra backslashes; the
            // output is still \$ and \\, one backslash before the character.
            if (foundString.equals("$") || foundString.equals("\\")) {
                m.appendReplacement(replacement, "\\\\\\" + foundString);

            } else if(foundString.equals("&") || foundString.equals(" ") || foundString.equals("|")) {
                // &, space and | pass through unchanged, and any other match, such as + or -, gets
                // one leading backslash.
                m.appendReplacement(replacement, foundString);
            } else
                m.appendReplacement(replacement, "\\\\"+ foundString);

        }
        m.appendTail(replacement);

        return replacement.toString()+"*";
    }


    /**
     * Strips one star per call, leading ones first, so **a* becomes *a*, then a*, then a. A value
     * made only of stars shrinks to a single *, which is returned as is, and surrounding spaces
     * stop the stripping.
     */
    private String recursiveStarReplace(Object rightOperand) {
        if("*".equals(rightOperand.toString()))
            return rightOperand.toString();
        if(rightOperand.toString().startsWith("*")) {
            rightOperand=rightOperand.toString().substring(1);
            rightOperand=recursiveStarReplace(rightOperand);
        } else if(rightOperand.toString().endsWith("*")) {
            rightOperand=rightOperand.toString().substring(0, rightOperand.toString().length()-1);
            rightOperand=recursiveStarReplace(rightOperand);
        }

        return rightOperand.toString();
    }
}
