/*
 * JAXB type that carries a single ReportType string element, with plain field access only.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsReportType", propOrder = {
    "reportType"
})
public class GracSWsReportType {

    // Flagged required in the schema, but nothing at runtime enforces it, so the field stays null
    // until set.
    @XmlElement(name = "ReportType", required = true)
    protected String reportType;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String value) {
        this.reportType = value;
    }

}
