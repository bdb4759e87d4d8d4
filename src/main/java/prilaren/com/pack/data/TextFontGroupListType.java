package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.textFont.TextFontGroup;

/**
 * Subclass that fixes the type argument to List<TextFontGroup>, with no code.
 */
class TextFontGroupListType extends b_2<List<TextFontGroup>> {}
