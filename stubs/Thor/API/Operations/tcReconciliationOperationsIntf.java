// Stand-in for Thor.API.Operations.tcReconciliationOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import java.util.List;
import java.util.Map;
import java.util.Set;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAttributeNotFoundException;
import Thor.API.Exceptions.tcDataNotProvidedException;
import Thor.API.Exceptions.tcEventDataReceivedException;
import Thor.API.Exceptions.tcEventNotFoundException;
import Thor.API.Exceptions.tcIDNotFoundException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.Exceptions.tcMultipleMatchesFoundException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.tcResultSet;

/** Stand-in interface; holds only the members that the project calls. */
public interface tcReconciliationOperationsIntf {

    long createReconciliationEvent(String resourceName, Map poData, boolean finishEvent) throws tcAPIException;

    long createReconciliationEvent(String resourceObjectName, Map poData, boolean finishEvent, String dateFormat) throws tcAPIException;

    long createReconciliationEvent(String resourceName, Map poData, boolean finishEvent, java.sql.Date date) throws tcAPIException;

    long createReconciliationEvent(String resourceName, Map poData, boolean finishEvent, String dateFormat, java.sql.Date date) throws tcAPIException;

    long createDeleteReconciliationEvent(String resourceObjectName, Map poAttributeList) throws tcAPIException, tcObjectNotFoundException;

    long createDeleteReconciliationEvent(String resourceObjectName, Map poData, String dateFormat) throws tcAPIException, tcObjectNotFoundException;

    boolean ignoreEvent(String resourceObjectName, Map poDataList) throws tcAPIException, tcObjectNotFoundException;

    boolean ignoreEvent(String resourceObjectName, Map poData, String dateFormat) throws tcObjectNotFoundException, tcAPIException;

    void finishReconciliationEvent(long reconciliationEventKey) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    void closeReconciliationEvent(long reconciliationEventKey) throws tcAPIException;

    long[] deleteDetectedAccounts(tcResultSet toDetectedAccounts) throws tcAPIException;

    String getDefaultDateFormat() throws tcAPIException;

    tcResultSet getMissingAccounts(String resourceObjectName, Set finishedEventResourceKeys, Map scopeData) throws tcAPIException, tcIDNotFoundException, tcDataNotProvidedException;

    tcResultSet getMissingAccounts(String resourceObjectName, Set finishedEventResourceKeys) throws tcAPIException, tcIDNotFoundException, tcDataNotProvidedException;

    boolean ignoreEventAttributeData(String resourceObjectName, Map parentData, String multiValuedAttibFieldName, Map[] multiValuedAttibData, String dateFormat) throws tcAPIException, tcObjectNotFoundException;

    boolean ignoreEventAttributeData(String resourceObjectName, Map parentData, String multiValuedAttibFieldName, Map[] multiValuedAttibData) throws tcAPIException, tcObjectNotFoundException;

    void linkEventToResourceInstanceForUser(long reconciliationEventKey, long resourceInstanceForUserKey) throws tcAPIException, tcEventNotFoundException;

    void linkEventToUser(long reconciliationEventKey, long userKey) throws tcAPIException, tcEventNotFoundException, tcUserNotFoundException;

    void processReconciliationEvent(long rceKey) throws tcAPIException;

    Set provideDeletionDetectionData(String resourceObjectName, Map[] dataListScannedResource, Map scopeData) throws tcAPIException, tcIDNotFoundException, tcMultipleMatchesFoundException;

    Set provideDeletionDetectionData(String resourceObjectName, Map[] poDataListScannedResource) throws tcAPIException, tcIDNotFoundException, tcMultipleMatchesFoundException;

    void addDirectBulkMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, List bulkChildData, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    void addDirectBulkMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, List paoAttributeDataList) throws tcAPIException, tcEventNotFoundException, tcAttributeNotFoundException, tcEventDataReceivedException, tcInvalidAttributeException;

    void addDirectBulkMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, List paoAttributeDataList) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    void addDirectBulkMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, List paoAttributeDataList, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcAttributeNotFoundException, tcEventDataReceivedException, tcInvalidAttributeException;

    long addDirectMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, Map childData, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException, tcAttributeNotFoundException;

    long addDirectMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, Map childData) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException, tcAttributeNotFoundException;

    long addDirectMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, Map childData, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    long addDirectMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, Map childData) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    long addMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, Map childData, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    long addMultiAttributeData(long reconciliationEventKey, String multiValuedAttibFieldName, Map childData) throws tcAPIException, tcEventNotFoundException, tcEventDataReceivedException;

    long addMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, Map childData, String dateFormat) throws tcAPIException, tcEventNotFoundException, tcAttributeNotFoundException, tcEventDataReceivedException;

    long addMultiAttributeData(long reconciliationEventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, Map childData) throws tcAPIException, tcEventNotFoundException, tcAttributeNotFoundException, tcEventDataReceivedException, tcInvalidAttributeException;

    void providingAllMultiAttributeData(long eventKey, String attribFlag, boolean multiAttribFlag) throws tcAPIException;

    void providingAllMultiAttributeData(long eventKey, long reconciliationAttributeKey, String multiValuedAttibFieldName, boolean multiAttribFlag) throws tcAPIException;

    void callingEndOfJobAPI() throws tcAPIException;

    void close();

    void deleteBulkMultiAttributeData(String resourceName, Map<String, Object> parentRecord, String multiAttribFldName, List<? extends Map<String, Object>> childRecords) throws tcAPIException;

    void deleteBulkMultiAttributeData(String resourceName, Map<String, Object> parentRecord, String multiAttribFldName, List<? extends Map<String, Object>> childRecords, String dateFormat) throws tcAPIException;
}
