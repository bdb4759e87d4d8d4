package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.downloadSource.ThemeSource;

/**
 * Subclass that fixes the type argument to List<ThemeSource>, with no code.
 */
class ThemeSourceListType extends b_2<List<ThemeSource>> {}
