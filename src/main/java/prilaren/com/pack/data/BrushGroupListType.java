package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.brush.BrushGroup;

/**
 * Subclass that fixes the type argument to List<BrushGroup>, with no code.
 */
class BrushGroupListType extends b_2<List<BrushGroup>> {}
