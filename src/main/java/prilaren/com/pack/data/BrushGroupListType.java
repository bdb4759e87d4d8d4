/*
 * Jackson type token for deserializing JSON into a List of BrushGroup.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.brush.BrushGroup;

class BrushGroupListType extends TypeReference<List<BrushGroup>> {}
