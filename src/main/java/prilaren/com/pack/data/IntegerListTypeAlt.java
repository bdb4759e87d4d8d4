/*
 * Same List of Integer type token as IntegerListType, declared separately.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class IntegerListTypeAlt extends TypeReference<List<Integer>> {
}
