/*
 * Jackson type token for deserializing JSON into a List of GalleryFileItem.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.file.GalleryFileItem;

class GalleryFileItemListType extends TypeReference<List<GalleryFileItem>> {
}
