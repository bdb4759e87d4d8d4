package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.HashSet;

/**
 * Same type argument as LongSetType, HashSet<Long>, with no code.
 */
class LongSetTypeAlt extends b_2<HashSet<Long>> {
}
