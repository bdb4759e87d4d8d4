/*
 * Jackson type token for deserializing JSON into a List of PatternSource.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.PatternSource;

class PatternSourceListType extends TypeReference<List<PatternSource>> {}
