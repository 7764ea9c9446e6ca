package oracle.iam.ida.impl.authorization;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * 
 * There are misc. utility methods used by the Authorization Advice classes
 * 
 * 
 */
public class IDAAuthorizationUtil
{
    /**
     * Prevent instantiation of this utility class
     */
    private IDAAuthorizationUtil()
    {
        // prevent instantiations
    }

    private static final String CLASSNAME = IDAAuthorizationUtil.class.getName();

    // Identifier representing the unusedUUIDStyleEntityId
    private static final String unusedUUIDStyleEntityId = "00000000000000000000000000000000";

    /**
     * Unmodifiable list holding an unmatched String representing a bogus UUID identifier.
     */
    static final List<String> unmatchedUUIDStyleEntityIdList = 
        Collections.unmodifiableList( Arrays.asList(new String[] {unusedUUIDStyleEntityId} ));

    /**
     * Shared Logger object for use by all IDA Authorization Advice classes.
     */
    public static final Logger logger = SuperLogger.getLogger();

    /**
     * Shared Resource Bundle resource for use by all IDA Authorization Advice classes.
     */
    public static final LRB resourceBundle = new LRB();
 
    /** 
     * Cached UserManagerInternal service, used to look up a user's login id
     * from the user's key.
     */
    private static UserManager userManagerInternalService = null;

    /**
     * Method to invoke the platform context manager API to get
     * the logged in user's key.
     * 
     * @return
     *       Returns the String value of the logged in user's key.
     */
    static String getLoggedInUserKey()
    {
        // The cast assumes the context stores the key as a String; the result is null when no user
        // details are in the context.
        String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return loggedUserKey;
    }
    
    /**
     * Helper method which uses reachback to obtain the User's LoginId from the
     * input String user key, if the user key does not represent the current
     * logged in user.  In that case, the logged in user's loginId is obtained
     * from IDAUtil.getLoggedInUser().
     * 
     * If the reachback fails, the input userKey is returned.
     * The returned value is always upper case.
     *  
     * @param userKey
     *       The String representing the user's key (primary identifier).
     * @return
     *      Returns the corresponding String representing the user's LoginId.
     */
    static String getUserLoginIdFromKey(String userKey)
    {
        final String METHODNAME = "getUserLoginIdFromKey";

        logger.entering(CLASSNAME, METHODNAME, String.valueOf(userKey) );

        String userLogin;
        // A null userKey throws NullPointerException here, before any reachback is attempted.
        if( userKey.equals(getLoggedInUserKey()) )
        {
            // The logged in user needs no service lookup, which avoids a reachback for the common
            // self-check case.
            userLogin = IDAUtil.getLoggedInUser();
        }
        else
        {
            // Need to perform reachback to USER service to obtain the user identified by the userKey
            try
            {
                // Lazily cached in a static field without synchronization, so concurrent first
                // calls may each look the service up; every result is used the same way.
                if( null == userManagerInternalService )
                    userManagerInternalService = (UserManager)Platform.getService(UserManagerInternal.class);
                
                Set<String> userAttributes = new HashSet<String>();
                userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                // Only the login attribute is requested, which keeps the lookup narrow.
                User user = userManagerInternalService.getDetails(userKey, userAttributes, false);
                // Get the User's LoginId from the User user:
                userLogin = user.getLogin();
            }
            catch( Exception ex )
            {
                // Log, but don't throw, any exceptions involved in the
                // reachback user operation
                logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
                // On any failure the key itself stands in for the login, so callers always get a
                // non-null value to log and report.
                userLogin = String.valueOf(userKey);
            }
        }
        
        // Normalize the loginId to upper case.
        userLogin = userLogin.toUpperCase();

        logger.exiting(CLASSNAME, METHODNAME, userLogin );

        return userLogin;
    }
 
    /**
     * Helper method to log the AccessDeniedException (at WARNING Level) and then construct this
     * exception, which can be thrown by the caller
     * 
     * @param className
     *           Class Name of the calling class method
     * @param methodName
     *           Method name of the calling class method
     * @param userKey
     *           The user identifier of the user who triggered the AccessDeniedException
     * @param action
     *           The attempted Action which caused the AccessDeniedException
     * @param targetType
     *           The (target) Resource type on which the action was being attempted.
     * @param targetId
     *           The identifier of the (target) instance of the targetType.  May be null if either
     *           the action does not apply an instance, or the instance/identity is not passed in.
     * @return
     *     Returns an instance of AccessDenied Exception which the caller should throw.
     */
    static AccessDeniedException logAndConstructAccessDeniedException(String className, String methodName, 
            String userKey, PolicyConstants.Actions action, PolicyConstants.Resources targetType, String targetId)
    {
        final String userLogin = getUserLoginIdFromKey(userKey);
        // Two message ids are used so the text omits the target instance when none was given; the
        // same four arguments are passed either way.
        final String msgId = (null == targetId) ? "IAM-8140001" : "IAM-8140002";
        
        final String exceptionText = resourceBundle.getLocalizedStringByServerLocale(msgId, new String[]
        {
            userLogin, action.getId(), targetType.getId(), targetId
        });
        logger.logp(Level.WARNING, className, methodName, exceptionText);

        // The exception is built, not thrown; the caller decides when to throw it after the
        // warning has been logged.
        AccessDeniedException ex = new AccessDeniedException(userLogin, action, targetType, targetId); 
        
        return ex;
    }

    /**
     * Helper method to walk the input SearchCriteria input, searching for an EQUAL Operator with First Argument
     * specified by the input String attributeName.
     * 
     * When the SearchCriteria contains a conjunction of two criterion (i.e. use of AND operator),
     * this method is invoked recursively to search for each criterion;  but only one of the search
     * result should be non-null.
     *  
     * @param searchCriteria
     * @param attributeName
     * @return
     *      Returns the non-null value found for the attributeName, or null if no criterion containing
     *      the attributeName has been found.
     */
    static String findAttributeInEqualsCriterion(SearchCriteria searchCriteria, String attributeName)
        throws InvalidArgumentException
    {
        final String METHODNAME = "findAttributeInEqualsCriterion";
        if (logger.isLoggable(Level.FINER))
        {
            Object[] params = {searchCriteria, attributeName} ;
            logger.entering(CLASSNAME, METHODNAME, params);
        }
        
        // A null criteria or attribute name yields null, the same result as "not found".
        if( null != searchCriteria && null != attributeName ) 
        {
            String attributeValue = null;
           
            final Object firstArgObj = searchCriteria.getFirstArgument();
            final Object secondArgObj = searchCriteria.getSecondArgument();
            
            switch (searchCriteria.getOperator()) 
            {
                case EQUAL:
                {
                    // Check for two String parameters:
                    if( firstArgObj instanceof String && secondArgObj instanceof String) 
                    {
                        final String firstArg = (String)firstArgObj;
                        final String secondArg = (String)secondArgObj;
                        if( attributeName.equals(firstArg) )
                        {
                            attributeValue = secondArg;
                        }
                    }
                    break;
                }
                case AND:
                {
                    // Check for two SearchCriteria parameters:
                    if( firstArgObj instanceof SearchCriteria && secondArgObj instanceof SearchCriteria ) 
                    {
                        // Both branches are always searched, even after the first finds a value,
                        // so a duplicate in the second branch is still detected.
                        final String firstAttrVal = findAttributeInEqualsCriterion((SearchCriteria)firstArgObj, attributeName);
                        final String secondAttrVal = findAttributeInEqualsCriterion((SearchCriteria)secondArgObj, attributeName);
                        if( null == firstAttrVal )
                        {
                            attributeValue = secondAttrVal;
                        }
                        else if( null == secondAttrVal )
                        {
                            attributeValue = firstAttrVal;
                        }
                        else
                        {
                            // Found the attribute in both EQUALS criterion of the conjunction; this is an illegal searchCriteria
                            final Serializable[] params = {attributeName, searchCriteria};
                            InvalidArgumentException ex = new InvalidArgumentException("IAM-8140009", params );
                            logger.throwing(CLASSNAME, METHODNAME, ex);
                            throw ex;
                        }
                    }
                    break;
                }
                // Operators other than EQUAL and AND, including OR, are not descended into, so
                // attributes under them are never reported.
                default:
                {

                }
            } // switch (searchCriteria.getOperator())

            logger.exiting(CLASSNAME, METHODNAME, attributeValue);
            return attributeValue;
        }
        logger.exiting(CLASSNAME, METHODNAME, null);
        return null;
    }

    /**
     * Walks the input SearchCriteria input, searching for and replacing an "EQUAL" Operator with First Argument
     * specified by the input String attributeName, by the input replacementCriterion
     * 
     * When the SearchCriteria contains a conjunction of two criterion (i.e. use of AND operator),
     * this method is invoked recursively to search for appropriate replacement of each criterion;
     * but only one of the replacement criterion should be non-null.
     * 
     * @param searchCriteria
     *      The input SearchCriteria to be replaced
     * @param attrToReplaceName
     *      The attribute 
     * @param replacementCriterion
     *      The criterion to put in place of the matching EQUAL criterion
     * @return
     *      Returns the resulting SearchCriteria, or null if any input is null.
     */
    static SearchCriteria replaceEqualsCriterion(SearchCriteria searchCriteria, String attrToReplaceName, 
                                                 SearchCriteria replacementCriterion)
        throws InvalidArgumentException
    {
        final String METHODNAME = "replaceEqualsCriterion";
        if (logger.isLoggable(Level.FINER))
        {
            Object[] params = {searchCriteria, attrToReplaceName, replacementCriterion} ;
            logger.entering(CLASSNAME, METHODNAME, params);
        }

        if( null != searchCriteria && null != attrToReplaceName && null != replacementCriterion) 
        {
            // Identity of the returned object signals "no replacement"; the AND branch relies on
            // comparing references with ==.
            SearchCriteria result = searchCriteria;
            
            final Object firstArgObj = searchCriteria.getFirstArgument();
            final Object secondArgObj = searchCriteria.getSecondArgument();
            switch (searchCriteria.getOperator()) 
            {
                case EQUAL:
                {
                    // Test for match of String parameters with desired attribute:
                    if( firstArgObj instanceof String ) 
                    {
                        final String firstArg = (String)firstArgObj;
                        // Unlike the lookup, the second argument's type is not checked; any EQUAL
                        // on the attribute is replaced.
                        if( attrToReplaceName.equals(firstArg) )
                        {
                            // Found the match; replace the result with the replacementCriterion;
                            result = replacementCriterion;
                        }
                    }
                    break;
                }
                case AND:
                {                
                    // Check for two SearchCriteria parameters:
                    if( firstArgObj instanceof SearchCriteria && secondArgObj instanceof SearchCriteria ) 
                    {
                        SearchCriteria firstInput = (SearchCriteria)firstArgObj;
                        final SearchCriteria firstResult = replaceEqualsCriterion(firstInput, attrToReplaceName, replacementCriterion);
                        SearchCriteria secondInput = (SearchCriteria)secondArgObj;
                        final SearchCriteria secondResult = replaceEqualsCriterion(secondInput, attrToReplaceName, replacementCriterion);
                        // The input criteria is never mutated; a new AND node is built only when
                        // exactly one side changed.
                        if( firstResult == firstInput && secondInput == secondResult )
                        {
                            // Neither SearchCriteria one is impacted by the desired attribute, which is fine;
                        }
                        else if( firstResult != firstInput && secondInput != secondResult )
                        {
                            // Found the attribute in both EQUALS criterion of the conjunction; this is an illegal searchCriteria
                            final Serializable[] params = {attrToReplaceName, searchCriteria};
                            InvalidArgumentException ex = new InvalidArgumentException("IAM-8140009", params );
                            logger.throwing(CLASSNAME, METHODNAME, ex);
                            throw ex;
                        }
                        else
                        {
                            // One of two conditions is true:
                            // (a) First SearchCriteria was replaced but not the second one;
                            // (b) The second SearchCriteria was replaced but not the first 
                            result = new SearchCriteria(firstResult, secondResult, SearchCriteria.Operator.AND);
                        }
                    }
                    break;
                }
            } // switch (searchCriteria.getOperator())
           
            logger.exiting(CLASSNAME, METHODNAME, result);;
            return result;
        }
        
        logger.exiting(CLASSNAME, METHODNAME, null);
        return null;
    }    

    /**
     * Helper method to create a new SearchCriteria from the input 
     * obligation data.
     * 
     * For each attribute in the Obligations map, this method produces
     * an "EQUAL" criterion when the attribute has a single value, or an
     * "IN" criterion when it has several values, and conjoins these
     * attribute criteria using the AND operator.
     *  
     * @param obligations
     *       Map of the attributeName to a List of String valued data.
     * @return
     *      Returns the conjunction of the attribute SearchCriteria, built by walking
     *      each attribute in the obligations Map.
     */
    static SearchCriteria createSearchCriteriaFromObligationData(Map<String, List<String>> obligations)
    {
        // This logging name differs from the Java method name, so log searches must use this
        // string.
        final String METHODNAME = "createSearchCriteriaFromObligations";
        logger.entering(CLASSNAME, METHODNAME, obligations);
        
        // An empty obligations map leaves this null, so the method returns null rather than an
        // empty criteria.
        SearchCriteria scrit = null;
        for( Map.Entry<String, List<String>> obligation : obligations.entrySet() )
        {
            final String attrName = obligation.getKey();
            final List<String> attrValue = obligation.getValue();
            final SearchCriteria.Operator op;
            final Object value;
            // A single value becomes EQUAL; any other size, including an empty list, becomes IN
            // with the whole list.
            if( 1 == attrValue.size() )
            {
                op = SearchCriteria.Operator.EQUAL;
                value = attrValue.get(0);
            }
            else
            {
                op = SearchCriteria.Operator.IN;
                value = attrValue;
            }
            final SearchCriteria sc = new SearchCriteria(attrName, value, op);
            if( null == scrit )
            {
                scrit = sc;
            }
            else
            {
                // Conjunctions nest to the left: for attributes a, b, c the result is ((a AND b)
                // AND c), in map iteration order.
                final SearchCriteria conjunct = new SearchCriteria(scrit, sc, SearchCriteria.Operator.AND); 
                scrit = conjunct;
            }
        }

        logger.exiting(CLASSNAME, METHODNAME, scrit);
        return scrit;
    }
    
    /**
     * Factory method for use when developing a bogus "unmatched" entity identifier is requested.  The
     * input String, attributeName, is the attribute for a SearchCriterion:  
     * attributeName EQUALS "constantUnmatchedIdentifer"
     * 
     * @param attributeName
     *    The attribute of interest
     * @return
     *    Returns the newly created SearchCriterion describing just the EQUALS criterion.
     */
    static SearchCriteria createUnmatchedEntityIdCriterion(String attributeName)
    {
        // The constant identifier is meant to match no entity, so searches built from this
        // criterion find nothing.
        SearchCriteria sc = new SearchCriteria( attributeName, unusedUUIDStyleEntityId, SearchCriteria.Operator.EQUAL );
        return sc;
    }

}
