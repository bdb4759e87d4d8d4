/*
 * Jackson type token for deserializing JSON into a List of TextFontGroup.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.textFont.TextFontGroup;

class TextFontGroupListType extends TypeReference<List<TextFontGroup>> {}
