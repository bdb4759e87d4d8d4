package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.HashSet;

/**
 * Subclass that fixes the type argument to HashSet<Long>, with no code.
 */
class LongSetType extends b_2<HashSet<Long>> {}
