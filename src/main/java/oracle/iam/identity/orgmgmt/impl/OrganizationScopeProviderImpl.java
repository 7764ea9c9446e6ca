/*
 * Holds the organization scopes granted to a caller and turns them into search criteria that
 * restrict organization searches to those scopes. addScope records each grant, with the special
 * ids __TOP__ and ~ kept in their own flags, and marks the cached resolution as stale.
 * resolveScopes then sorts the granted ids into a set that matches only the organization itself
 * and a set that also matches its descendants. Each query method resolves first and reads those
 * two sets. getSearchCriteria(String) builds a different criteria shape when the searched type is
 * Organization.
 */
package oracle.iam.identity.orgmgmt.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.spi.ScopeProvider;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class OrganizationScopeProviderImpl implements ScopeProvider {
    /**
     * Both constants compare two string literals with EQUAL; NULL_SCOPE is returned when building
     * the criteria throws, and SYS_SCOPE when top with hierarchy has been granted.
     */
    public static final SearchCriteria NULL_SCOPE = new SearchCriteria("1", "2", SearchCriteria.Operator.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
    public static final SearchCriteria SYS_SCOPE = new SearchCriteria("1", "1", SearchCriteria.Operator.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String TOP = "__TOP__";
    private static final String TOP_ID = "-1";
    private static final String HOME = "~";
    
    private static final Set<String> orgAttributes = new HashSet<String>();
    
    static {
        orgAttributes.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        orgAttributes.add(OrganizationManagerConstants.AttributeName.ORG_TYPE.getId());
        orgAttributes.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        orgAttributes.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
    }
    
    /**
     * Maps a regular scope id to whether its descendants are included; TOP and HOME never enter
     * this map because addScope routes them to the flags below.
     */
    private Map<String, Boolean> allowedScopes = new HashMap<String, Boolean>();
    /**
     * Cleared by every addScope call and set only at the end of a full resolveScopes pass, so the
     * next query rebuilds the resolved sets.
     */
    private boolean scopesResolved = false;
    private Set<String>  resolvedScopesNoHierarchy = new HashSet<String>();
    private Set<String> resolvedScopedWithHierarchy = new HashSet<String>();
    
    private boolean topAllowed = false;
    private boolean topWithHierarchy = false;
    
    private boolean homeAllowed = false;
    private boolean homeWithHierarchy = false;
    private String homeOrgId = null;

    

    

    /* (non-Javadoc)
     * @see oracle.iam.platform.authopss.spi.ScopeProvider#addScope(java.lang.String, boolean)
     */
    public synchronized void addScope(String scopeId, boolean inheritance) {
        // special handling for TOP and HOME
        if (isTop(scopeId)) {
            topAllowed = true;
            // The OR keeps a hierarchy grant once given: adding TOP with true and later with false
            // still leaves topWithHierarchy true.
            topWithHierarchy |= inheritance;
        } else if (isHome(scopeId)) {
            homeAllowed = true;
            homeWithHierarchy |= inheritance;
        } else {     // regular scope indicator
            Boolean currentValue = allowedScopes.get(scopeId);
            // Repeated grants of one id merge by OR, so "5" added with false and then true maps to
            // true, and "5" added with true and then false stays true.
            boolean result = (currentValue == null) ? inheritance : (inheritance|currentValue);
            
            allowedScopes.put(scopeId, result);
        }
        scopesResolved = false; // initiate scope resolution at the next search request
    }
    
    
   
    
    /**
     * A null org throws NullPointerException here, because equals is called on the argument.
     */
    private static boolean isTop(String org) {
        
        return org.equals(TOP);
    }
    
    private static boolean isHome(String org) {
        
        return org.equals(HOME);
    }
    
    
    /**
     * Synchronized like addScope, so the resolved sets are filled under the same instance lock
     * that guards grant changes.
     */
    private synchronized void resolveScopes() {
        if (scopesResolved)
            return;
        
        
        if (topAllowed) {
            // A TOP grant is represented in the resolved sets by the id "-1".
            resolvedScopesNoHierarchy.add(TOP_ID);
        }
        
        // if top with hierarchy, no need to analyze anything else
        if (topWithHierarchy) {
            // Returns before the allowedScopes loop and without setting scopesResolved, since a
            // hierarchical TOP grant already covers every other scope.
            resolvedScopedWithHierarchy.add(TOP_ID);
            return;
        }
        
        Set<String> tempset = null;
        for (Map.Entry<String, Boolean> entry : allowedScopes.entrySet()) {
            // Splits grants by their flag: with {"5": true, "7": false}, "5" goes to the hierarchy
            // set and "7" to the no-hierarchy set.
            tempset = entry.getValue() ? resolvedScopedWithHierarchy : resolvedScopesNoHierarchy;
            tempset.add(entry.getKey());
        }
        
        scopesResolved = true;
    }

    
    
    
    @Override
    public SearchCriteria getSearchCriteria() {
        // Checked before resolution, so a hierarchical TOP grant returns SYS_SCOPE without
        // building any IN criteria.
        if (topWithHierarchy)
            return SYS_SCOPE;
        
        try {
            resolveScopes();
            
            SearchCriteria retval =  null;
            
            if (!resolvedScopesNoHierarchy.isEmpty()) {
                retval = Utils.generateInCriteria(resolvedScopesNoHierarchy, OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            }
            
            if (!resolvedScopedWithHierarchy.isEmpty()) {
                SearchCriteria sc = Utils.generateInHierarchyCriteria(resolvedScopedWithHierarchy, OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
                // With the example {"5": true, "7": false}, the result is an IN on the id field
                // for "7" ORed with an in-hierarchy match on "5"; with no grants at all both sets
                // are empty and null is returned.
                retval = retval == null ? sc : new SearchCriteria(retval, sc, SearchCriteria.Operator.OR);
            }
            
            return retval;
            
        } catch (Exception e) {
            // Any failure while resolving or building criteria yields NULL_SCOPE instead of
            // propagating the exception.
            return NULL_SCOPE;
        }
    }

    
    
    @Override
    public SearchCriteria getSearchCriteria(String type) {
        // Only the exact type "Organization" gets the specialised form; any other type, including
        // null, falls back to the generic criteria.
        if (!"Organization".equals(type))
            return  getSearchCriteria(); 
        
        if (topWithHierarchy)
            return SYS_SCOPE;
        
        try {
            resolveScopes();
            
            SearchCriteria retval =  null;
            
            if (!resolvedScopesNoHierarchy.isEmpty()) {
                // since we know the type of key, by declaring that we are searching for a table of ORGKEY 
                // in this search criteria, if we have hierarchy scope allowed, then along with it,  
                // just union resolvedScopesNoHierarchy with hierarchy scope and use IN to bring results.
                // resolvedScopesNoHierarchy would be used directly when there is no hierarchy scope allowed.
                SearchCriteria.Operator op = resolvedScopedWithHierarchy.isEmpty() ? SearchCriteria.Operator.IN : SearchCriteria.Operator.TABLE_OF_NUMBER;
                retval = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), resolvedScopesNoHierarchy, op);
            }
            
            if (!resolvedScopedWithHierarchy.isEmpty()) {
                
                SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), 
                                                            resolvedScopedWithHierarchy, SearchCriteria.Operator.IN_HIERARCHY);
                if (retval == null) {
                    retval = sc;
                } else {
                    // Both parts are joined with UNION_ALL and wrapped as a single IN on the id
                    // field. For {"5": true, "7": false}, the id must appear in the union of the
                    // table-of-number set {"7"} and the in-hierarchy set {"5"}.
                    SearchCriteria scU = new SearchCriteria(retval, sc, SearchCriteria.Operator.UNION_ALL);
                    retval = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), 
                                                                                            scU, SearchCriteria.Operator.IN);
                }
            }
            return retval;
            
        } catch (Exception e) {
            return NULL_SCOPE;
        }
    }

    
    
    /* (non-Javadoc)
     * @see oracle.iam.platform.authopss.spi.ScopeProvider#getScopesWithHierarchy()
     */
    @Override
    public List<String> getScopesWithHierarchy() {
        resolveScopes();
        
        // Returns a new list built from the resolved set, so callers can change it without
        // touching the provider's state.
        return new ArrayList<String>(resolvedScopedWithHierarchy);
    }

    
    /* (non-Javadoc)
     * @see oracle.iam.platform.authopss.spi.ScopeProvider#getScopesWithOutHierarchy()
     */
    @Override
    public List<String> getScopesWithOutHierarchy() {
        resolveScopes();
        
        return new ArrayList<String>(resolvedScopesNoHierarchy);
    }

    
    
}
