/*
 * Jackson type token for deserializing JSON into a List of FilterGroup.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.filters.FilterGroup;

class FilterGroupListType extends TypeReference<List<FilterGroup>> {}
