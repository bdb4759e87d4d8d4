package prilaren.com.pack.enums;

/**
 * Kind of an entry in the photo grids: a picture, or the camera tile that opens the camera.
 */
public enum FileItemType {
    IMAGE,
    ICON_CAMERA
}
