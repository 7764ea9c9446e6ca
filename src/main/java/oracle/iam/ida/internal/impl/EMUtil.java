/*
 * Reads paging and sorting options from a search configuration map and collects entity ids from
 * relations. Each getter falls back to a default when the map is null or empty, or when its entry
 * is missing or blank. The class holds only static methods, and its constructor throws so it is
 * never instantiated.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;

class EMUtil {

    private EMUtil() {
        throw new AssertionError();
    }

    /**
     * Returns the "start" entry as a long, or -1 when it is absent, blank or not an Integer or
     * Long; an Integer 5 gives 5, but the string "5" gives -1.
     */
    public static long getStartRow(Map<String, Object> configParams) {
        long startRow = -1;

        if (configParams == null || configParams.isEmpty()) {
            return startRow;
        }

        Object configObj = configParams.get("start");
        if (configObj == null || configObj.toString().isEmpty()) {
            return startRow;
        }

        return getLongFromObj(configObj, startRow);
    }

    /**
     * Same rules as getStartRow, applied to the "end" entry.
     */
    public static long getEndRow(Map<String, Object> configParams) {
        long endRow = -1;

        if (configParams == null || configParams.isEmpty()) {
            return endRow;
        }

        Object configObj = configParams.get("end");
        if (configObj == null || configObj.toString().isEmpty()) {
            return endRow;
        }

        return getLongFromObj(configObj, endRow);
    }

    public static String getSortAttrName(Map<String, Object> configParams) {
        String sortAttrName = null;

        if (configParams == null || configParams.isEmpty()) {
            return sortAttrName;
        }

        Object configObj = configParams.get("sortAttrName");
        if (configObj == null || configObj.toString().isEmpty()) {
            return sortAttrName;
        }

        return configObj.toString();
    }

    public static Searchable.SortOrder getSortOrder(Map<String, Object> configParams) {
        Searchable.SortOrder sortOrder = Searchable.SortOrder.ASCENDING;

        if (configParams == null || configParams.isEmpty()) {
            return sortOrder;
        }

        Object configObj = configParams.get("order");
        if (configObj == null || configObj.toString().isEmpty()) {
            return sortOrder;
        }

        // Compared by identity, so only the DESCENDING enum constant switches the order; the
        // string "DESCENDING" leaves it ascending.
        if (configObj == Searchable.SortOrder.DESCENDING) {
            sortOrder = Searchable.SortOrder.DESCENDING;
        }

        return sortOrder;
    }

    /**
     * For each relation, adds the id of the participant stored under relationAttribute, skipping
     * relations with no participants or no entry under that key.
     */
    public static List<String> findEntityIdsFromRelations(String relationAttribute, List<Relation> relations) {
        List<String> entityIds = new ArrayList<String>();
        for (Relation relation : relations) {
            Map<String, Entity> participants = relation.getParticipants();
            if (participants == null || participants.isEmpty()) {
                continue;
            }
            Entity entity = participants.get(relationAttribute);
            if (entity != null) {
                entityIds.add(entity.getID());
            }
        }

        return entityIds;
    }

    /**
     * Widens an Integer to long and unwraps a Long; any other type yields defaultValue.
     */
    private static long getLongFromObj(Object obj, long defaultValue) {
        if (obj instanceof Integer) {
            return (long) ((Integer) obj).intValue();
        } else if (obj instanceof Long) {
            return ((Long) obj).longValue();
        }
        return defaultValue;
    }
}
