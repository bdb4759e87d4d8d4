/*
 * Source-only annotation that holds a fixed table of three ints.
 */
package prilaren.com.pack.activity.edit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DesignModeFlags {

    int[] VALUES = {0, 4, 5};
}
