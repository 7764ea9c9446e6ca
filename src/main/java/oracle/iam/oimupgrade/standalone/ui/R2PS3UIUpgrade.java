/*
 * Builds a pre-upgrade impact report of the UI features affected by existing site-layer
 * customizations. examine always returns true and doUpgrade and postUpgradeReport do nothing, so
 * all work happens in preUpgradeReport. That method stops silently unless sourceVersion is one of
 * three accepted values. It then reads customized document names through MDSUtils and matches them
 * against each feature's document list from a resource bundle. It also checks two properties in
 * the PTY table and hands the impacted features plus the unmatched page documents to a
 * template-driven Report.
 */
package oracle.iam.oimupgrade.standalone.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.iam.oimupgrade.exceptions.OIMUpgradeException;
import oracle.iam.oimupgrade.standalone.OIMUpgradable;
import oracle.iam.oimupgrade.standalone.utils.UpgradeUtil;
import oracle.mds.core.MDSSession;

public final class R2PS3UIUpgrade implements OIMUpgradable {
    private static final String REPORT_FILE_NAME = "UISimplificationUpgradeImpactReport.html";
    private static final String REPORT_TEMPLATE = "schema/UISimplificationUpgradeImpactReportTemplate.vm";
    private static final String CUST_LAYER_NAME = "site";
    private static final String CUST_LAYER_VALUE = "site";

    private static final String SKIN_PROPERTY_NAME = "OIM.SkinFamily";
    /**
     * Skin values counted as unchanged; any other value, including null when the property row is
     * missing, marks the SKIN feature as impacted.
     */
    private static final Set<String> SKIN_PROPERTY_OOTB_VALUES = new HashSet<String>();
    static {
        SKIN_PROPERTY_OOTB_VALUES.add("DEFAULT");
        SKIN_PROPERTY_OOTB_VALUES.add("fusionFx");
        SKIN_PROPERTY_OOTB_VALUES.add("skyros");
    }

    private static final String HOMEPAGE_PROPERTY_NAME = "OIM.IdentityHomepage";
    /**
     * Compared case-insensitively; a missing property gives null, which equalsIgnoreCase treats as
     * different, so HOMEPAGE is then marked impacted.
     */
    private static final String HOMEPAGE_PROPERTY_OOTB_VALUE = "NONE";

    /**
     * Documents under these prefixes are dropped from the not-impacted list unless they appear
     * exactly in EXCLUSION_OVERRIDES.
     */
    private static final Set<String> EXCLUDED_PAGE_PREFIXES = new HashSet<String>();

    static {
        EXCLUDED_PAGE_PREFIXES.add("/oracle/iam/ui/runtime/form/");
        EXCLUDED_PAGE_PREFIXES.add("/oracle/adfinternal/pageeditor/");
    }

    /**
     * Exact paths kept in the not-impacted list even though they start with an excluded prefix.
     */
    private static final Set<String> EXCLUSION_OVERRIDES = new HashSet<String>();
    static {
        EXCLUSION_OVERRIDES.add("/oracle/iam/ui/runtime/form/view/pages/userBulkForm.jsff");
        EXCLUSION_OVERRIDES.add("/oracle/iam/ui/runtime/form/view/pages/userCreateForm.jsff");
        EXCLUSION_OVERRIDES.add("/oracle/iam/ui/runtime/form/view/pages/userModifyForm.jsff");
    }

    /**
     * List order sets the report order, because matches are collected into a LinkedHashSet; each
     * prefix needs bundle keys such as prefix_NAME and prefix_DOCUMENTS.
     */
    private static final List<UIFeature> FEATURES = new LinkedList<UIFeature>();
    static {
        FEATURES.add(new UIFeature("LHS"));
        FEATURES.add(new UIFeature("HF"));
        FEATURES.add(new UIFeature("LOGIN"));
        FEATURES.add(new UIFeature("HOMEPAGE"));
        FEATURES.add(new UIFeature("ROLE"));
        FEATURES.add(new UIFeature("CATALOG"));
        FEATURES.add(new UIFeature("REGISTRATION"));
        FEATURES.add(new UIFeature("MYINFO"));
        FEATURES.add(new UIFeature("FIRSTLOGIN"));
    }

    /**
     * Added to every report regardless of customizations, after the detected features.
     */
    private static final List<UIFeature> IMPACTED_FEATURES = new LinkedList<UIFeature>();
    static {
        IMPACTED_FEATURES.add(new UIFeature("RESOURCE"));
        IMPACTED_FEATURES.add(new UIFeature("ATTESTATION"));
    }

    @Override
    public boolean examine(Connection connection, Map<String, String> params, Logger logger) {
        return true;
    }

    @Override
    public void preUpgradeReport(Connection connection, Map<String, String> params, Logger logger)
                    throws OIMUpgradeException {
        try {
            // A missing or unlisted sourceVersion ends the method with no report and no exception.
            if (!isValidUpgradePath(params)) {
                return;
            }

            MDSSession mdsSession = MDSUtils.getOrCreateMDSSession(params);
            Set<String> customizedDocs = MDSUtils.getCustomizedDocuments(mdsSession, CUST_LAYER_NAME, CUST_LAYER_VALUE);

            // A copy of the full set of customized documents
            Set<String> notImpactedDocs = new TreeSet<String>(customizedDocs);
            // Only the copy is filtered; customizedDocs keeps every name, including non-page
            // documents, for the feature matching below.
            excludeNonPageDocs(notImpactedDocs);

            // Released once the document names are in memory; the remaining steps use only the
            // JDBC connection and the bundle.
            MDSUtils.releaseMDSInstance();

            Set<UIFeature> impactedFeatures = new LinkedHashSet<UIFeature>();
            // A feature is impacted when any one of its documents is customized, and then all its
            // documents leave notImpactedDocs. For example, a feature listing "/a.jsff,/b.jsff"
            // with only "/b.jsff" customized is added once, and both paths are removed.
            for (UIFeature feature : FEATURES) {
                for (String document : feature.getDocuments()) {
                    if (customizedDocs.contains(document)) {
                        impactedFeatures.add(feature);
                        notImpactedDocs.removeAll(feature.getDocuments());
                        break;
                    }
                }
            }

            // Check whether skin property was updated
            if (!SKIN_PROPERTY_OOTB_VALUES.contains(getOIMPropertyValue(connection, SKIN_PROPERTY_NAME))) {
                // A new instance works here because UIFeature equality is by prefix, so repeats
                // collapse in the set.
                impactedFeatures.add(new UIFeature("SKIN"));
            }
            // Check whether home page property was updated
            if (!HOMEPAGE_PROPERTY_OOTB_VALUE.equalsIgnoreCase(getOIMPropertyValue(connection,
                            HOMEPAGE_PROPERTY_NAME))) {
                // If HOMEPAGE was already matched by its documents, this add changes nothing and
                // the feature keeps its earlier position.
                impactedFeatures.add(new UIFeature("HOMEPAGE"));
            }
            // Add impacted features
            impactedFeatures.addAll(IMPACTED_FEATURES);

            // Generate the upgrade report
            Report report = new Report(params.get("reportDir"), REPORT_TEMPLATE, REPORT_FILE_NAME);
            // Values handed to the template; notImpactedDocs is a TreeSet, so the remaining
            // documents are passed in sorted order.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("features", impactedFeatures);
            data.put("oimDomain", params.get("domainHome"));
            data.put("notImpactedDocs", notImpactedDocs);
            report.compileReport(data);
        } catch (Exception e) {
            // Every exception ends here, including a missing bundle key thrown while reading a
            // feature's documents, and is passed to UpgradeUtil.customException at SEVERE level.
            UpgradeUtil.customException(ODLLevel.SEVERE, e, "An error occurred while generating pre-upgrade report "
                            + REPORT_FILE_NAME + " :: " + e.getMessage(), true);
        }
    }

    @Override
    public void doUpgrade(Connection connection, Map<String, String> params, Logger logger) {
        // do nothing
    }

    @Override
    public void postUpgradeReport(Connection connection, Map<String, String> params, Logger logger) {
        // do nothing
    }

    /**
     * Returns PTY_VALUE from the first row whose keyword matches, or null when no row does; the
     * statement and the result set are closed by try-with-resources.
     */
    private String getOIMPropertyValue(Connection connection, String name) throws SQLException {
        try (PreparedStatement stmt =
                        connection.prepareStatement("SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = ?")) {
            stmt.setString(1, name);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("PTY_VALUE");
                }
                return null;
            }
        }
    }

    private boolean isValidUpgradePath(Map<String, String> params) {
        String sourceVersion = params.get("sourceVersion");
        // Exact string match, so a null or differently formatted sourceVersion fails.
        if (!"11.1.2.0.0".equals(sourceVersion)
                        && !"11.1.2.1.0".equals(sourceVersion)
                        && !"11.1.2.2.0".equals(sourceVersion)) {
            // The tool applies only to 11.1.2.0.0, 11.1.2.1.0, 11.1.2.2.0
            return false;
        }
        return true;
    }

    /**
     * Removes in place through the iterator, so the set is not modified behind a live loop. For
     * example "/x/page.xml" goes for its extension, "/oracle/adfinternal/pageeditor/p.jspx" goes
     * for its prefix, and "/oracle/iam/ui/runtime/form/view/pages/userCreateForm.jsff" stays as an
     * override.
     */
    private void excludeNonPageDocs(Set<String> docs) {
        Iterator<String> it = docs.iterator();
        while (it.hasNext()) {
            String doc = it.next();
            if ((!doc.endsWith(".jsff")) && (!doc.endsWith(".jspx"))) {
                it.remove();
                continue;
            }
            for (String excludedPrefix : EXCLUDED_PAGE_PREFIXES) {
                if ((doc != null) && (doc.startsWith(excludedPrefix))) {
                    boolean exclusionOverriden = false;
                    for (String exclusionOverride : EXCLUSION_OVERRIDES) {
                        if (exclusionOverride.equals(doc)) {
                            exclusionOverriden = true;
                            break;
                        }
                    }
                    if (!exclusionOverriden) {
                        it.remove();
                    }
                    // Stops after the first prefix that matches, so each document is judged
                    // against one prefix.
                    break;
                }
            }
        }
    }

    /**
     * A feature is identified only by its prefix; all text is read on demand from the bundle as
     * prefix_KEY, and ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    public static final class UIFeature {
        /**
         * Loaded once for the default locale when the class initializes; the bundle name is the
         * outer class name plus "Messages".
         */
        private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
                        R2PS3UIUpgrade.class.getName() + "Messages", Locale.getDefault());
        private String featurePrefix;

        public UIFeature(String featurePrefix) {
            this.featurePrefix = featurePrefix;
        }

        public String getName() {
            return getValueFromBundle("NAME");
        }

        public List<String> getDocuments() {
            // Split on commas with no trimming, so entries must equal the absolute names exactly;
            // "/a.jsff, /b.jsff" would yield " /b.jsff" with a leading space.
            return Arrays.asList(getValueFromBundle("DOCUMENTS").split(","));
        }

        public String getClickPath() {
            return getValueFromBundle("CLICK_PATH");
        }

        public String getDetails() {
            return getValueFromBundle("DETAILS");
        }

        public boolean isWorkAround() {
            // Boolean.parseBoolean is true only for "true" in any case; any other value gives
            // false.
            return Boolean.parseBoolean(getValueFromBundle("WORK_AROUND"));
        }

        public String getRemediation() {
            return getValueFromBundle("REMEDIATION");
        }

        private String getValueFromBundle(String key) {
            return BUNDLE.getString(featurePrefix + "_" + key);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (!(other instanceof UIFeature)) {
                return false;
            }
            UIFeature otherFeature = (UIFeature) other;
            // Equal when both prefixes are null or equal strings, which lets sets merge separately
            // created instances of the same feature.
            return (this.featurePrefix == otherFeature.featurePrefix) || ((this.featurePrefix != null)
                            && this.featurePrefix.equals(otherFeature.featurePrefix));
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses only the prefix, matching equals: 31 plus the prefix's hash, or 31 when the
            // prefix is null.
            result = prime * result + ((this.featurePrefix == null) ? 0 : this.featurePrefix.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "UIFeature(" + featurePrefix + ")";
        }
    }
}
