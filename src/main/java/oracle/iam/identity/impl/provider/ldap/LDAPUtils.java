/*
 * Static helpers that post-process relationship navigation results, each held as an ordered list
 * of entity keys plus a map from key to attribute data. getSortedAndPaginatedResult chains
 * getSortedList, getPaginatedList and filterData, so the list sets order and page while the map is
 * trimmed to the page's keys. The merge, remove and reset helpers build new results by set union,
 * set difference or emptying, keeping or combining the status. getSearchScope turns a search depth
 * into a numeric scope, and getDatabase returns the shared database instance.
 */
package oracle.iam.identity.impl.provider.ldap;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.SearchRule;

public class LDAPUtils {

    /**
     * Returns inputList itself when sortAttrName is null; otherwise it wraps each key with its
     * data in an Identity, sorts them with IdentityComparator and returns a new list of keys.
     * Collections.sort is stable, so keys whose values compare equal keep their input order. Null
     * or missing values go first when ascending and last when descending, and strings compare
     * ignoring case.
     */
    public static List<String> getSortedList(List<String> inputList,
            HashMap<String, HashMap<String, Object>> inputData, String sortAttrName, boolean ascending) {

        String METHOD_NAME = "getSortedList";
        // startTime stays -1 unless debug is on, and the elapsed time below is computed only under
        // the same check.
        long startTime = -1;
        if (RoleManagerUtils.isDebug()) {
            startTime = RoleManagerUtils.startTime();
        }

        // get the list of DNs for the page which is sorted
        if (sortAttrName == null) { // DO NOT SORT
            return inputList;
        }

        RoleManagerUtils.debug(METHOD_NAME + " Before sorting");
        List<Identity> iList = new ArrayList<Identity>();
        for (String key : inputList) {
            iList.add(new Identity(key, inputData.get(key)));
            if (RoleManagerUtils.isDebug()) { // print attr which is sorted
                Object obj = inputData.get(key).get(sortAttrName);
                RoleManagerUtils.debug(METHOD_NAME + " key = " + key + " - value = " + obj);
            }
        }
        RoleManagerUtils.debug(METHOD_NAME + " Before sorting (end)");

        // sort; the sorted attribute may be null or not available
        IdentityComparator iComparator = new IdentityComparator(sortAttrName, ascending);
        Collections.sort(iList, iComparator);

        RoleManagerUtils.debug(METHOD_NAME + " After sorting");
        List<String> sortedList = new ArrayList<String>();
        for (Identity identity : iList) {
            String key = identity.getKey();
            sortedList.add(key);
            if (RoleManagerUtils.isDebug()) { // print attr which is sorted
                Object obj = identity.getData().get(sortAttrName);
                RoleManagerUtils.debug(METHOD_NAME + " key = " + key + " - value = " + obj);
            }
        }
        RoleManagerUtils.debug(METHOD_NAME + " After sorting (end)");

        // The string forms of both lists are compared only to log whether sorting changed the
        // order.
        if (RoleManagerUtils.isDebug()) {
            long elapsedTime = RoleManagerUtils.elapsedTime(startTime);
            String rListStr = inputList.toString();
            String srListStr = sortedList.toString();
            if (rListStr.equals(srListStr)) { // two lists are the same
                RoleManagerUtils
                        .debug(METHOD_NAME + " Two lists are the same - took " + elapsedTime);
            } else { // two lists are different
                RoleManagerUtils
                        .debug(METHOD_NAME + " Two lists are different - took " + elapsedTime);
            }
        }

        return sortedList;
    }

    /**
     * Maps a 1-based inclusive start and an end position onto subList's 0-based half-open range,
     * clamping or collapsing bad ranges to an empty page instead of throwing. Example: with 25
     * keys, start 21 and end 30 give rstart 20 and rend clamped to 25, so the last five keys come
     * back.
     */
    public static List<String> getPaginatedList(List<String> inputList, long start, long end) {

        String METHOD_NAME = "getPaginatedList";

        int size = inputList.size();
        RoleManagerUtils.debug(METHOD_NAME + " size = " + size);

        // mapping the API start and end
        // can start be 0 ? yes
        // can start be > end ? yes
        // can start be > size ? yes
        // can start be = size ? yes
        // can end > size? yes
        // can end = 0 ? yes
        // can end be greater than inputList size ? yes

        RoleManagerUtils.debug(METHOD_NAME + " start = " + start + " - end = " + end);

        // The same list instance is returned and start is ignored.
        if (end == LDAPConstants.ALL_ENTRIES) { // -1
            RoleManagerUtils.debug(METHOD_NAME + " end == ALL_ENTRIES ");
            return inputList;
        }

        // A start of 0 is treated like 1, so both begin the page at the first key.
        if (start == 0) {
            start = 1;
        }

        int rstart = (int) start - 1; // remapping to start as 0 instead of 1
        int rend = (int) end;

        // Clamping keeps subList in bounds, e.g. end 30 on 25 keys becomes 25.
        if (rend > size) {
            RoleManagerUtils.debug(METHOD_NAME + " rend > size ");
            rend = size;
        }

        // not handling the case of rstart less than 0 ie start less than 1
        if (rstart == size) {
            RoleManagerUtils.debug(METHOD_NAME + " rstart = size ");
            rstart = 0;
            rend = 0;
        }

        // Setting both to 0 makes subList return an empty page rather than throw.
        if (rstart > rend) { // e.g. rstart = 89 and rend = 20
            RoleManagerUtils.debug(METHOD_NAME + " rstart > rend ");
            rstart = 0;
            rend = 0;
        }

        RoleManagerUtils.debug(METHOD_NAME + " rstart = " + rstart + " - rend = " + rend);

        List<String> pagedList = new ArrayList<String>();
        try {
            // subList returns a view backed by inputList, so changes to either list show in the
            // other.
            pagedList = inputList.subList(rstart, rend); // rstart to rend - 1
        } catch (Exception e) {
            RoleManagerUtils.debug(METHOD_NAME + " exception = " + e);
            // do not throw; log and return an empty page
            LDAPLog.LOGGER.log(Level.WARNING, METHOD_NAME + " - " + e.getMessage());
        }
        RoleManagerUtils.debug(METHOD_NAME + " pagedSize = " + pagedList.size());

        return pagedList;
    }

    /**
     * Builds a new result with the same status but an empty relation list and data map, passing
     * null as the last constructor argument. Reassigning the parameter does not change the
     * caller's reference, so callers must use the returned value.
     */
    public static RelationshipNavigateResult resetRelationshipNavigateResult(
            RelationshipNavigateResult result) {
        List<String> rListEmpty = new ArrayList<String>();
        HashMap<String, HashMap<String, Object>> rDataEmpty = new HashMap<String, HashMap<String, Object>>();
        result = new RelationshipNavigateResult(result.getStatus(), rListEmpty, rDataEmpty, null);
        return result;
    }

    /**
     * When either argument is null or has an empty relation list, the other is returned unchanged
     * and no status is combined. Otherwise the status is FAILURE if either input is not SUCCESS.
     */
    public static RelationshipNavigateResult mergeRelationshipNavigateResult(
            RelationshipNavigateResult result1, RelationshipNavigateResult result2) {

        if (result1 == null) {
            return result2;
        }

        if (result2 == null) {
            return result1;
        }

        if (result1.getRelationList().size() == 0) {
            return result2;
        }

        if (result2.getRelationList().size() == 0) {
            return result1;
        }

        ProviderResult.Status rstatus = ProviderResult.Status.SUCCESS;
        if (!result1.getStatus().equals(ProviderResult.Status.SUCCESS)
                || !result2.getStatus().equals(ProviderResult.Status.SUCCESS)) {
            rstatus = ProviderResult.Status.FAILURE;
        }

        // The HashSet drops duplicate keys, but the merged list's order follows HashSet iteration
        // rather than either input order.
        Set<String> rSet = new HashSet<String>();

        rSet.addAll(result1.getRelationList());
        rSet.addAll(result2.getRelationList());

        List<String> rList = new ArrayList<String>();
        rList.addAll(rSet);

        HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();

        for (String entityID : result1.getRelationData().keySet()) {
            rData.put(entityID, result1.getRelationData().get(entityID));
        }
        // Entries from result2 are put last, so for a key present in both, result2's data wins.
        for (String entityID : result2.getRelationData().keySet()) {
            rData.put(entityID, result2.getRelationData().get(entityID));
        }

        RelationshipNavigateResult result = new RelationshipNavigateResult(rstatus, rList, rData,
                null);
        return result;
    }

    /**
     * Removes from result every key listed in resultToRemove; a result with an empty list comes
     * back as the same object. The status is FAILURE if either input is not SUCCESS.
     */
    public static RelationshipNavigateResult removeRelationshipNavigateResult(
            RelationshipNavigateResult result, RelationshipNavigateResult resultToRemove) {

        if (result.getRelationList().size() == 0) {
            return result;
        }

        ProviderResult.Status rstatus = ProviderResult.Status.SUCCESS;
        if (!result.getStatus().equals(ProviderResult.Status.SUCCESS)
                || !resultToRemove.getStatus().equals(ProviderResult.Status.SUCCESS)) {
            rstatus = ProviderResult.Status.FAILURE;
        }

        Set<String> rSet = new HashSet<String>();

        rSet.addAll(result.getRelationList());
        // This is a set difference, so duplicates and the original order of result's list are not
        // kept.
        rSet.removeAll(resultToRemove.getRelationList());
        List<String> rList = new ArrayList<String>();
        rList.addAll(rSet);

        HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();

        for (String entityID : result.getRelationData().keySet()) {
            // Data entries are dropped by key presence in resultToRemove's data map, not its
            // relation list, so list and data are filtered by separate key sets.
            if (!resultToRemove.getRelationData().keySet().contains(entityID)) {
                rData.put(entityID, result.getRelationData().get(entityID));
            }
        }

        RelationshipNavigateResult result1 = new RelationshipNavigateResult(rstatus, rList, rData,
                null);
        return result1;
    }

    /**
     * Sorts, pages and filters result and returns a new result with the original status; attrNames
     * is only logged. If the relation list or data map is null, or the list is empty, the original
     * result is returned untouched.
     */
    public static RelationshipNavigateResult getSortedAndPaginatedResult(Set<String> attrNames,
            long start, long end, String sortAttrName, Navigatable.SortOrder order,
            RelationshipNavigateResult result) {
        String METHOD_NAME = "getSortedAndPaginatedResult";

        int totalSize = 0;
        int totalDataSize = 0;

        List<String> rList = result.getRelationList();
        HashMap<String, HashMap<String, Object>> rData = result.getRelationData();

        // totalSize stays 0 unless both list and map exist, which skips the whole pipeline below.
        if ((rList != null) && (rData != null)) {
            totalSize = rList.size();
            totalDataSize = rData.keySet().size();
        }

        long startTime = -1;
        if (RoleManagerUtils.isDebug()) {
            startTime = RoleManagerUtils.startTime();
            RoleManagerUtils.debug(METHOD_NAME + " - " + attrNames + " - " + start + " - " + end
                    + " - " + sortAttrName + " - " + order + " - " + totalSize + " - "
                    + totalDataSize);
        }

        RelationshipNavigateResult sortedPagedResult = result;

        if (totalSize > 0) {

            // A null order therefore sorts descending.
            boolean ascending = false; // descending unless order is ASCENDING
            if (order != null) {
                ascending = order.equals(Navigatable.SortOrder.ASCENDING);
            }

            // 1. sort the List if sortAttrName provided
            List<String> sortedList = getSortedList(rList, rData, sortAttrName, ascending);
            RoleManagerUtils.debug(METHOD_NAME + " sortedList size = " + sortedList.size());

            // 2. paginate the List
            List<String> pagedAndSortList = getPaginatedList(sortedList, start, end);
            RoleManagerUtils
                    .debug(METHOD_NAME + " pagedAndSortList size = " + pagedAndSortList.size());

            // 3. filter the Data Based on paged List
            HashMap<String, HashMap<String, Object>> pagedData = filterData(pagedAndSortList,
                    rData);

            // 4. build a RelationshipNavigateResult
            sortedPagedResult = new RelationshipNavigateResult(result.getStatus(),
                    pagedAndSortList, pagedData, null);
        } // otherwise return the same result as there are no entries
        if (RoleManagerUtils.isDebug()) {
            long elapsedTime = RoleManagerUtils.elapsedTime(startTime);
            RoleManagerUtils.debug(METHOD_NAME + " - took " + elapsedTime);
        }

        return sortedPagedResult;
    }

    /**
     * Keeps only map entries whose keys are on the page; a page key with no data gets no entry.
     * Each check is a linear List.contains, so cost grows with map size times page size. The
     * result is a HashMap, so order lives only in the list.
     */
    public static HashMap<String, HashMap<String, Object>> filterData(List<String> pagedAndSortList,
            HashMap<String, HashMap<String, Object>> rData) {

        HashMap<String, HashMap<String, Object>> pagedData = new HashMap<String, HashMap<String, Object>>();

        for (String key : rData.keySet()) {

            if (pagedAndSortList.contains(key)) {
                pagedData.put(key, rData.get(key));
            }
        }
        return pagedData;
    }

    /**
     * Maps object scope to 0, one-level scope to 1 and subtree scope to 2; a null or any other
     * depth falls back to 2.
     */
    public static int getSearchScope(SearchRule.SearchDepth searchDepth) {

        int scope = 2; // Default is subtree scope.
        if (searchDepth == SearchRule.SearchDepth.OBJECT_SCOPE) {
            scope = 0;
        } else if (searchDepth == SearchRule.SearchDepth.ONELEVEL_SCOPE) {
            scope = 1;
        } else if (searchDepth == SearchRule.SearchDepth.SUBTREE_SCOPE) {
            scope = 2;
        }
        return scope;
    }

    /**
     * Returns the instance from XLDatabase.getInstance() with no further setup.
     */
    public static tcDataBase getDatabase() {
        tcDataBase tcDataBase = XLDatabase.getInstance();
        return tcDataBase;
    }
}
