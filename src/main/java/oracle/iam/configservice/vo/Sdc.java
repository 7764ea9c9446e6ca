package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of the SDC table: a user-defined field of a form (SDK), with its column, type, length, label, default value and whether it is encrypted.
 */
public class Sdc implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field's own key; sdkKey below is the key of the form the field belongs to.
     */
    private String sdcKey;

    private String sdkKey;

    private String sdcName;

    private String sdcVariantType;

    /**
     * The column's length; a primitive, so an unset value reads as 0, never null.
     */
    private long sdcSqlLength;

    private String sdcLabel;

    private String sdcFieldType;

    /**
     * The field's position among the form's fields; 0 when never set.
     */
    private int sdcOrder;

    private String sdcDefault;

    private String sdcDefaultValue;

    /**
     * A flag held as text, not as a boolean, so compare it as a string.
     */
    private String sdcEncrypted;

    /**
     * A primitive like sdcOrder: 0 when never set.
     */
    private int sdcVersion;

    /**
     * The Date fields are handed over by reference: changing a returned Date changes this row.
     */
    private Date sdcCreate;

    /**
     * Creator and updater are text here, while ConfigAudit keeps its updater as a Long.
     */
    private String sdcCreateby;

    private Date sdcUpdate;

    private String sdcUpdateby;

    public String getSdcKey() {
        return sdcKey;
    }

    public void setSdcKey(String sdcKey) {
        this.sdcKey = sdcKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdcName() {
        return sdcName;
    }

    public void setSdcName(String sdcName) {
        this.sdcName = sdcName;
    }

    public String getSdcVariantType() {
        return sdcVariantType;
    }

    public void setSdcVariantType(String sdcVariantType) {
        this.sdcVariantType = sdcVariantType;
    }

    public long getSdcSqlLength() {
        return sdcSqlLength;
    }

    public void setSdcSqlLength(long sdcSqlLength) {
        this.sdcSqlLength = sdcSqlLength;
    }

    public String getSdcLabel() {
        return sdcLabel;
    }

    public void setSdcLabel(String sdcLabel) {
        this.sdcLabel = sdcLabel;
    }

    public String getSdcFieldType() {
        return sdcFieldType;
    }

    public void setSdcFieldType(String sdcFieldType) {
        this.sdcFieldType = sdcFieldType;
    }

    public int getSdcOrder() {
        return sdcOrder;
    }

    public void setSdcOrder(int sdcOrder) {
        this.sdcOrder = sdcOrder;
    }

    public String getSdcDefault() {
        return sdcDefault;
    }

    public void setSdcDefault(String sdcDefault) {
        this.sdcDefault = sdcDefault;
    }

    public String getSdcDefaultValue() {
        return sdcDefaultValue;
    }

    public void setSdcDefaultValue(String sdcDefaultValue) {
        this.sdcDefaultValue = sdcDefaultValue;
    }

    public String getSdcEncrypted() {
        return sdcEncrypted;
    }

    public void setSdcEncrypted(String sdcEncrypted) {
        this.sdcEncrypted = sdcEncrypted;
    }

    public int getSdcVersion() {
        return sdcVersion;
    }

    public void setSdcVersion(int sdcVersion) {
        this.sdcVersion = sdcVersion;
    }

    public Date getSdcCreate() {
        return sdcCreate;
    }

    public void setSdcCreate(Date sdcCreate) {
        this.sdcCreate = sdcCreate;
    }

    public String getSdcCreateby() {
        return sdcCreateby;
    }

    public void setSdcCreateby(String sdcCreateby) {
        this.sdcCreateby = sdcCreateby;
    }

    public Date getSdcUpdate() {
        return sdcUpdate;
    }

    public void setSdcUpdate(Date sdcUpdate) {
        this.sdcUpdate = sdcUpdate;
    }

    public String getSdcUpdateby() {
        return sdcUpdateby;
    }

    public void setSdcUpdateby(String sdcUpdateby) {
        this.sdcUpdateby = sdcUpdateby;
    }
}
