/*
 * Jackson type token for deserializing JSON into a List of Integer.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class IntegerListType extends TypeReference<List<Integer>> {}
