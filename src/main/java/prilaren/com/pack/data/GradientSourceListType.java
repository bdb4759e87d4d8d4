/*
 * Jackson type token for deserializing JSON into a List of GradientSource.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.GradientSource;

class GradientSourceListType extends TypeReference<List<GradientSource>> {}
