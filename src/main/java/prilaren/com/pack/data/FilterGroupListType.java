package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.filters.FilterGroup;

/**
 * Subclass that fixes the type argument to List<FilterGroup>, with no code.
 */
class FilterGroupListType extends b_2<List<FilterGroup>> {}
