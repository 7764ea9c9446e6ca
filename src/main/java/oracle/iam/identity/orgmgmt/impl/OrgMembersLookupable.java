/*
 * Declares a search over an organization's members that takes criteria, returned attributes, start
 * and end indexes, a sort attribute and order, and attribute definitions, together with enums for
 * sort direction and for direct or indirect membership.
 */
package oracle.iam.identity.orgmgmt.impl;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface OrgMembersLookupable {

  public DataProviderSearchResult searchMembers(String orgKey, SearchCriteria criteria, Set<String> retAttrs, long startIndex, long endIndex, String sortAttribute, SortOrder sortOrder, Map<String, AttributeDefinition> attrDefinitions, MemberShipType memberShipType);

  
  
  public enum SortOrder {
    ASCENDING, 
    DESCENDING;
    
  }
  public enum MemberShipType
  {
    DIRECT, 
    INDIRECT;
    
  }
}
