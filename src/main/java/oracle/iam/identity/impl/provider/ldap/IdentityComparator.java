package oracle.iam.identity.impl.provider.ldap;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Orders Identity entries by the value stored under one attribute of their data map, in a
 * direction fixed at construction.
 */
public class IdentityComparator implements Comparator<Identity> {

    private String sortAttrName;
    private boolean ascending;

    public IdentityComparator(String sortAttrName, boolean ascending) {
        this.sortAttrName = sortAttrName;
        this.ascending = ascending;
    }

    /**
     * As per-JDK, Comparator returns neg if o1 < o2 or pos if o1 > o2.
     * For ASCENDING, the values are compared as given: POSITIVE means o1 is
     * GREATER than o2.
     * For DESCENDING, the operands are swapped so the result is reversed.
     * Null values come first when ascending and last when descending.
     */

    @Override
    public int compare(Identity i1, Identity i2) {

        int ret = 0;

        Object o1 = null; // for first Identity
        Object o2 = null; // for second Identity

        if (i1 != null) {
            // A null Identity yields a null value, so it sorts the same as an entry without the
            // attribute.
            o1 = i1.getData().get(sortAttrName);
        }

        if (i2 != null) {
            o2 = i2.getData().get(sortAttrName);
        }

        // Direction is applied inside compareObjects, so the result is returned unchanged here.
        ret = compareObjects(o1, o2);
        // ret for ASCENDING order will be same as comparator
        // ret for DESCENDING order will be opposite to comparator

        return ret;
    }

    private int compareObjects(Object o1, Object o2) {

        int ret = 0;

        if (o1 == null || o2 == null) {

            // one object is null but other one is NOT null
            // include if (o1 == null && o2 == null) ret = 0

            if (o1 == null && o2 == null) {
                ret = 0;
            } else if (o1 == null) {
                // These signs mirror the operand swap used for non-null values below, so
                // descending is the exact reverse of ascending, nulls included.
                if (ascending) {
                    ret = -1;
                } else {
                    ret = 1;
                }
            } else if (o2 == null) {
                if (ascending) {
                    ret = 1;
                } else {
                    ret = -1;
                }
            }
            return ret;
        }

        // both objects are NOT null

        // o1,o2 is of type String
        if (o1 instanceof String) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            if (ascending) {
                // Case is ignored, so "abc" and "ABC" compare equal and keep their input order
                // under a stable sort.
                ret = compareStrings(s1, s2);
            } else {
                // Swapping the operands reverses the order without negating the result.
                ret = compareStrings(s2, s1);
            }
        }
        // o1,o2 is of type Object[]
        else if (o1 instanceof Object[]) {
            Object ao1 = null;
            Object[] a1 = (Object[]) o1;
            if (a1.length > 0) {
                // A multi-valued attribute sorts by its first value only: {"b","a"} sorts as "b",
                // and an empty array counts as null.
                ao1 = a1[0]; // considers only the first value
            }
            Object ao2 = null;
            if (o2 instanceof Object[]) {
                Object[] a2 = (Object[]) o2;
                if (a2.length > 0) {
                    ao2 = a2[0]; // considers only the first value
                }
            } else {
                // A non-array o2 is compared directly against the first value of o1.
                ao2 = o2;
            }
            // The recursive call applies the null and direction rules to the extracted values, so
            // no swap happens here.
            ret = compareObjects(ao1, ao2); // recursive
        }
        // o1,o2 is of type Integer
        else if (o1 instanceof Integer) {
            Integer i1 = (Integer) o1;
            Integer i2 = (Integer) o2;
            if (ascending) {
                ret = compareIntegers(i1, i2);
            } else {
                ret = compareIntegers(i2, i1);
            }
        }
        // o1,o2 is of type Long
        else if (o1 instanceof Long) {
            Long l1 = (Long) o1;
            Long l2 = (Long) o2;
            if (ascending) {
                ret = compareLongs(l1, l2);
            } else {
                ret = compareLongs(l2, l1);
            }
        }
        // o1,o2 is of type Date
        else if (o1 instanceof Date) {
            Date s1 = (Date) o1;
            Date s2 = (Date) o2;
            if (ascending) {
                ret = compareDates(s1, s2);
            } else {
                ret = compareDates(s2, s1);
            }
        }
        // o1,o2 is of type Map
        else if (o1 instanceof Map) {
            Object a1base = null;
            Map a1 = (Map) o1;
            if (a1.size() > 0) {
                // A map sorts by its "base" entry only; an empty map or a missing or null "base"
                // counts as null.
                Object base = a1.get("base");
                if (base != null) {
                    a1base = base; // considers only the base
                }
            }
            Object a2base = null;
            if (o2 instanceof Map) {
                Map a2 = (Map) o2;
                if (a2.size() > 0) {
                    Object base = a2.get("base");
                    if (base != null) {
                        a2base = base; // considers only the base
                    }
                }
            } else {
                // A non-map o2 is compared directly against the "base" of o1.
                a2base = o2;
            }
            ret = compareObjects(a1base, a2base); // recursive
        }
        // any other type is treated as String
        else {
            String s1 = o1.toString();
            String s2 = o2.toString();
            ret = compareObjects(s1, s2); // recursive
        }

        return ret;
    }

    private int compareStrings(String string1, String string2) {
        return string1.compareToIgnoreCase(string2);
    }

    private int compareIntegers(Integer int1, Integer int2) {
        return int1.compareTo(int2);
    }

    private int compareLongs(Long long1, Long long2) {
        return long1.compareTo(long2);
    }

    private int compareDates(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

}
