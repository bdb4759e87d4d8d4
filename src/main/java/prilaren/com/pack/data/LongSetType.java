/*
 * Jackson type token for deserializing JSON into a HashSet of Long.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashSet;

class LongSetType extends TypeReference<HashSet<Long>> {}
