package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

/**
 * Subclass that fixes the type argument to List<Integer>, with no code.
 */
class IntegerListType extends b_2<List<Integer>> {}
