/*
 * Same HashSet of Long type token as LongSetType, declared separately.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashSet;

class LongSetTypeAlt extends TypeReference<HashSet<Long>> {
}
