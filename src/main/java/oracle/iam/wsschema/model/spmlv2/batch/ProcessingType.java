package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * How the requests of a batch are processed; an unset value reads as SEQUENTIAL.
 */
@XmlType(name = "ProcessingType")
@XmlEnum
public enum ProcessingType {

    /**
     * Each constant's name is its XML value, so renaming one changes what documents carry.
     */
    SEQUENTIAL,
    PARALLEL
}
