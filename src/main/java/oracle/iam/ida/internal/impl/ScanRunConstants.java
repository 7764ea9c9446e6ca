/*
 * Holds scan type keywords and an enum of scan run types. Each check tests whether the constant's
 * name, or a given string, contains a keyword, so one type can pass several checks.
 */
package oracle.iam.ida.internal.impl;

public class ScanRunConstants {
    
    public static final String PREVENTIVE = "PREVENTIVE";
    public static final String PREVIEW = "PREVIEW";
    public static final String ROLE = "ROLE";
    public static final String MAINTENANCE = "MAINTENANCE";
    public static final String UNKNOWN = "UNKNOWN";
    

    public enum ScanRunType {
        DETECTIVE, 
        DETECTIVE_PREVIEW, 
        PREVENTIVE_PREVIEW, 
        PREVENTIVE_PREVIEW_ROLE,  
        DETECTIVE_PREVIEW_ROLE, 
        MAINTENANCE,
        UNKNOWN;
           
        /**
         * Substring tests on the enum name. PREVENTIVE_PREVIEW_ROLE counts as preventive, preview
         * and role at once, while DETECTIVE_PREVIEW counts as preview only.
         */
        public boolean isPreventiveTypeScan() {
            return toString().contains(PREVENTIVE);
        }

        public boolean isPreviewTypeScan() {
            return toString().contains(PREVIEW);
        }

        public boolean isRoleTypeScan() {
            return toString().contains(ROLE);
        }

        /**
         * The string forms accept any text, and null gives false. Matching is case-sensitive, so
         * "detective_preview" is not a preview scan.
         */
        public static boolean isPreviewScan(String scanType) {
            if (null != scanType)
                return scanType.contains(PREVIEW);
            return false;
        }

        public static boolean isRoleScan(String scanType) {
            if (null != scanType)
                return scanType.contains(ROLE);
            return false;
        }
        
        public static boolean isMaintenanceScan(String scanType) {
            if (null != scanType){
                return scanType.contains(ScanRunConstants.MAINTENANCE);
            }
            return false;
        }

        private static final long serialVersionUID = 1L;  

    }



}
