package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.GradientSource;

/**
 * Subclass that fixes the type argument to List<GradientSource>, with no code.
 */
class GradientSourceListType extends b_2<List<GradientSource>> {}
