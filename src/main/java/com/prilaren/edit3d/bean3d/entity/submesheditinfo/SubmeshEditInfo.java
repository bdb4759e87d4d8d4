/*
 * Base of the per-submesh edit entries read from JSON. Jackson reads the "type" property and picks
 * SubmeshPictureInfo for "picture" and SubmeshColorInfo for "color". Each subclass constructor
 * sets the same value into type, so serializing writes it back.
 */
package com.prilaren.edit3d.bean3d.entity.submesheditinfo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

// {type, name}
@JsonTypeInfo(property = "type", use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
        @JsonSubTypes.Type(value = SubmeshPictureInfo.class, name = SubmeshEditInfo.SubmeshEditInfoType.Picture),
        @JsonSubTypes.Type(value = SubmeshColorInfo.class, name = SubmeshEditInfo.SubmeshEditInfoType.Color)
})
public abstract class SubmeshEditInfo {

    public interface SubmeshEditInfoType {
        String Picture = "picture";
        String Color = "color";
    }

    public String type;
    public String name;

}
