/*
 * JAXB list wrapper whose entries are written as roleSodConflict elements in list order.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflicts", propOrder = {
    "roleSodConflict"
})
public class RoleSodConflicts implements Serializable {

    @XmlElement(required = true)
    protected List<RoleSodConflict> roleSodConflict;


    // Lazily creates and returns the live list; callers add conflicts to it directly since there
    // is no setter.
    public List<RoleSodConflict> getRoleSodConflict() {
        if (roleSodConflict == null) {
            roleSodConflict = new ArrayList<RoleSodConflict>();
        }
        return this.roleSodConflict;
    }

}
