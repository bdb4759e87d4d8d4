package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.PatternSource;

/**
 * Subclass that fixes the type argument to List<PatternSource>, with no code.
 */
class PatternSourceListType extends b_2<List<PatternSource>> {}
