package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.file.GalleryFileItem;

/**
 * Subclass that fixes the type argument to List<GalleryFileItem>, with no code.
 */
class GalleryFileItemListType extends b_2<List<GalleryFileItem>> {
}
