/*
 * Selects which reading branch the metadata constructor runs.
 */
package com.prilaren.vavcomposition.utils.mediametadata;

public enum MediaType {
    STATIC_IMAGE,
    GIF,
    VIDEO,
    AUDIO
}
