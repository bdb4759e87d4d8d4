package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

/**
 * Same type argument as IntegerListType, List<Integer>, with no code.
 */
class IntegerListTypeAlt extends b_2<List<Integer>> {
}
