package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * Edge feathering of a clip. feather is the slider position from 0 to 100 and is used as the blur
 * radius in pixels; 0 means no feathering.
 */
public class FeatherParams {
    private static final int DEFAULT_FEATHER = 20;

    public int feather = DEFAULT_FEATHER;

    /**
     * Starts at the panel's default feathering.
     */
    public FeatherParams() {
    }

    public FeatherParams(FeatherParams params) {
        this.feather = params.feather;
    }

    public FeatherParams(int feather) {
        this.feather = feather;
    }

    /**
     * Params that feather nothing.
     */
    public static FeatherParams createNoneFeatherParams() {
        FeatherParams params = new FeatherParams();
        params.feather = 0;
        return params;
    }

    /**
     * True when nothing is feathered.
     */
    @JsonIgnore
    public boolean isDefault() {
        return feather == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatherParams that = (FeatherParams) o;
        return feather == that.feather;
    }

    @Override
    public int hashCode() {
        return Objects.hash(feather);
    }
}
