/*
 * Kinds of layer content: a solid color, an image or a video.
 */
package com.prilaren.edit3d.bean3d;

public enum LayerType {
    ColorLayer,
    ImageLayer,
    VideoLayer,
}
