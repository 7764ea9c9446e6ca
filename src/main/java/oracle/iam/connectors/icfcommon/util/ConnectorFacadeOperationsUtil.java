package oracle.iam.connectors.icfcommon.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;

import oracle.iam.connectors.icfcommon.ResourceConfig;

import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.common.exceptions.ConnectorException;
import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.ConnectorObject;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.ObjectClassInfo;
import org.identityconnectors.framework.common.objects.OperationOptions;
import org.identityconnectors.framework.common.objects.OperationOptionsBuilder;
import org.identityconnectors.framework.common.objects.ResultsHandler;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;

/**
 * Connector facade operations util: the configuration of a connector's IT resource, the connector
 * facade, object classes, operation options, searches, and the filters written in the search
 * filter syntax of ConnectorSearchFilter: "(a &amp; b)", "(a | b)", "not(a)" and
 * "equalTo('attribute','value')" and the like.
 */
public class ConnectorFacadeOperationsUtil {

    /** The operators of the search filter syntax. */
    public enum ConnectorSearchFilter {
        AND("&"), OR("|"), NOT("not"), EQUAL_TO("equalTo"), GREATER_THAN_OR_EQUAL_TO("greaterThanOrEqualTo"),
        GREATER_THAN("greaterThan"), LESS_THAN_OR_EQUAL_TO("lessThanOrEqualTo"), LESS_THAN("lessThan"),
        CONTAINS("contains"), STARTS_WITH("startsWith"), ENDS_WITH("endsWith"), CONTAINS_ALL_VALUES("containsAllValues");

        private final String id;

        ConnectorSearchFilter(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The configuration of the IT resource of the given name (or, with no name, key) for the
     * application instance: its parameters as the database holds them.
     */
    public static ResourceConfig getResourceConfig(String itResourceName, String itResourceKey, String appInstanceName,
                                                   tcDataBase database) throws Exception {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(database, "select distinct spd.spd_field_name, svp.svp_field_value from spd spd, svp svp, "
            + "svr svr where svp.spd_key=spd.spd_key and svp.svr_key=svr.svr_key and "
            + (itResourceName != null ? "svr.svr_name=?" : "svr.svr_key=?"));
        statement.setString(1, itResourceName != null ? itResourceName : itResourceKey);
        statement.execute();
        tcDataSet rows = statement.getDataSet();
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < rows.getRowCount(); i++) {
            rows.goToRow(i);
            parameters.put(rows.getString("spd_field_name"), rows.getString("svp_field_value"));
        }
        return new ResourceConfig(itResourceName, appInstanceName, parameters);
    }

    /**
     * The facade of the connector that serves the IT resource. The connector bundles and connector
     * servers of target systems are not part of this server, so there is none.
     */
    public static ConnectorFacade getConnectorFacade(ResourceConfig resourceConfig) {
        throw new ConnectorException("No connector bundle is deployed for the IT resource "
                                     + resourceConfig.getItResourceName());
    }

    /** The connector object class of an object type: accounts for User, groups for Group. */
    public static ObjectClass getObjectClass(String objectType) {
        if ("User".equalsIgnoreCase(objectType)) {
            return ObjectClass.ACCOUNT;
        }
        if ("Group".equalsIgnoreCase(objectType)) {
            return ObjectClass.GROUP;
        }
        return new ObjectClass(objectType);
    }

    /** The attributes that the connector's schema returns by default for the object type. */
    public static Collection<String> getDefaultReconAttrs(ResourceConfig resourceConfig, String objectType) {
        List<String> names = new ArrayList<String>();
        ObjectClassInfo info = getConnectorFacade(resourceConfig).schema()
            .findObjectClassInfo(getObjectClass(objectType).getObjectClassValue());
        if (info != null) {
            for (AttributeInfo attribute : info.getAttributeInfo()) {
                if (attribute.isReturnedByDefault()) {
                    names.add(attribute.getName());
                }
            }
        }
        return names;
    }

    /** Options that ask for the given attributes. */
    public static OperationOptions getOperationOptions(Set<String> attributesToGet) {
        return new OperationOptionsBuilder().setAttributesToGet(attributesToGet).build();
    }

    /** The objects of the class that match the filter (all of them with no filter). */
    public static List<ConnectorObject> search(ConnectorFacade facade, ObjectClass objectClass, Filter filter,
                                               OperationOptions options) {
        final List<ConnectorObject> objects = new ArrayList<ConnectorObject>();
        facade.search(objectClass, filter, new ResultsHandler() {
            public boolean handle(ConnectorObject object) {
                return objects.add(object);
            }
        }, options);
        return objects;
    }

    /** The filter that an expression of the search filter syntax states; null for an empty one. */
    public static Filter getFilter(ResourceConfig resourceConfig, String expression) {
        if (expression == null || expression.trim().length() == 0) {
            return null;
        }
        int[] pos = { 0 };
        Filter filter = parse(expression, pos);
        if (skip(expression, pos) < expression.length()) {
            throw new IllegalArgumentException("Unexpected text at " + pos[0] + " of filter " + expression);
        }
        return filter;
    }

    private static int skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
        return pos[0];
    }

    private static void expect(String s, int[] pos, String token) {
        if (!s.startsWith(token, skip(s, pos))) {
            throw new IllegalArgumentException("'" + token + "' expected at " + pos[0] + " of filter " + s);
        }
        pos[0] += token.length();
    }

    private static Filter parse(String s, int[] pos) {
        skip(s, pos);
        if (s.startsWith("(", pos[0])) {
            pos[0]++;
            Filter left = parse(s, pos);
            skip(s, pos);
            Filter filter = left;
            if (s.startsWith(ConnectorSearchFilter.AND.getId(), pos[0])) {
                pos[0]++;
                filter = FilterBuilder.and(left, parse(s, pos));
            } else if (s.startsWith(ConnectorSearchFilter.OR.getId(), pos[0])) {
                pos[0]++;
                filter = FilterBuilder.or(left, parse(s, pos));
            }
            expect(s, pos, ")");
            return filter;
        }
        int open = s.indexOf('(', pos[0]);
        if (open < 0) {
            throw new IllegalArgumentException("Operator expected at " + pos[0] + " of filter " + s);
        }
        String operator = s.substring(pos[0], open).trim();
        pos[0] = open + 1;
        if (ConnectorSearchFilter.NOT.getId().equals(operator)) {
            Filter filter = FilterBuilder.not(parse(s, pos));
            expect(s, pos, ")");
            return filter;
        }
        String name = quoted(s, pos);
        expect(s, pos, ",");
        String value = quoted(s, pos);
        expect(s, pos, ")");
        if (ConnectorSearchFilter.CONTAINS_ALL_VALUES.getId().equals(operator)) {
            List<Object> values = new ArrayList<Object>();
            String list = value.startsWith("[") && value.endsWith("]") ? value.substring(1, value.length() - 1) : value;
            for (String v : list.split(",")) {
                if (v.trim().length() > 0) {
                    values.add(v.trim());
                }
            }
            return FilterBuilder.containsAllValues(AttributeBuilder.build(name, values));
        }
        if (ConnectorSearchFilter.EQUAL_TO.getId().equals(operator)) {
            return FilterBuilder.equalTo(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.GREATER_THAN_OR_EQUAL_TO.getId().equals(operator)) {
            return FilterBuilder.greaterThanOrEqualTo(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.GREATER_THAN.getId().equals(operator)) {
            return FilterBuilder.greaterThan(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.LESS_THAN_OR_EQUAL_TO.getId().equals(operator)) {
            return FilterBuilder.lessThanOrEqualTo(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.LESS_THAN.getId().equals(operator)) {
            return FilterBuilder.lessThan(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.CONTAINS.getId().equals(operator)) {
            return FilterBuilder.contains(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.STARTS_WITH.getId().equals(operator)) {
            return FilterBuilder.startsWith(AttributeBuilder.build(name, value));
        }
        if (ConnectorSearchFilter.ENDS_WITH.getId().equals(operator)) {
            return FilterBuilder.endsWith(AttributeBuilder.build(name, value));
        }
        throw new IllegalArgumentException("Unknown operator " + operator + " in filter " + s);
    }

    /** A quoted value, in which a doubled quote stands for one quote. */
    private static String quoted(String s, int[] pos) {
        expect(s, pos, "'");
        int end = s.indexOf('\'', pos[0]);
        while (end >= 0 && s.startsWith("''", end)) {
            end = s.indexOf('\'', end + 2);
        }
        if (end < 0) {
            throw new IllegalArgumentException("Unterminated value in filter " + s);
        }
        String value = s.substring(pos[0], end).replace("''", "'");
        pos[0] = end + 1;
        return value;
    }
}
