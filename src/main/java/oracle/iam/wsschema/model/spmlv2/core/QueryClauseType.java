/*
 * Base type for query clauses that adds no fields of its own; SelectionType extends it.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="QueryClauseType")
public class QueryClauseType
  extends ExtensibleType
  implements Serializable
{}
