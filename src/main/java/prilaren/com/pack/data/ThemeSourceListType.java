/*
 * Jackson type token for deserializing JSON into a List of ThemeSource.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.ThemeSource;

class ThemeSourceListType extends TypeReference<List<ThemeSource>> {}
