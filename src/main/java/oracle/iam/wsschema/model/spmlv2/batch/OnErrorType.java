package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * What a batch does after a request fails; an unset value reads as EXIT.
 */
@XmlType(name = "OnErrorType")
@XmlEnum
public enum OnErrorType {

    /**
     * Each constant's name is its XML value, so renaming one changes what documents carry.
     */
    RESUME,
    EXIT
}
