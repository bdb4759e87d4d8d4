package prilaren.com.pack.helper.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.util.Map;

/**
 * Glide model whose equality ignores User-Agent, so a changed agent string alone does not make two
 * instances unequal.
 */
public class UrlWithHeaders extends GlideUrl {

    private int cachedHashCode;

    public UrlWithHeaders(String url, Headers headers) {
        super(url, headers);
    }

    // Returns true when the headers differ; the "User-Agent" header is ignored
    private boolean headersDiffer(Map<String, String> first, Map<String, String> second) {
        boolean result = true;
        // A size mismatch counts as a difference even when only User-Agent is extra. Null and
        // missing values both compare as "". Exactly one null map counts as a difference.
        if (first != null && second != null) {
            if (first.size() != second.size()) {
                return true;
            }
            for (Map.Entry<String, String> firstEntry : first.entrySet()) {
                if (firstEntry.getKey().equals("User-Agent")) {
                   continue;
                }
                String firstValue = firstEntry.getValue() == null ? "" : firstEntry.getValue();
                String secondValue = second.get(firstEntry.getKey()) == null ? "" : second.get(firstEntry.getKey());
                if (!firstValue.equals(secondValue)) {
                    return true;
                }
            }
            result = false;
        } else if (first == null && second == null) {
            result = false;
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GlideUrl) {
            GlideUrl other = (GlideUrl) o;
            // Equal only when both getCacheKey() values match and headersDiffer finds no difference.
            return getCacheKey().equals(other.getCacheKey())
                    && !headersDiffer(getHeaders(), other.getHeaders());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed", so a hash that really is 0 is recomputed on every call.
        // Each non-null header value other than User-Agent folds in as h*31 + v.hashCode(). For example, a base of 7 and
        // one value hashing to 2 gives 219.
        if (cachedHashCode == 0) {
            cachedHashCode = getCacheKey().hashCode();
            if (getHeaders() != null) {
                for (String key : getHeaders().keySet()) {
                    if (!key.equals("User-Agent") && getHeaders().get(key) != null) {
                        cachedHashCode = cachedHashCode * 31 + getHeaders().get(key).hashCode();
                    }
                }
            }
        }
        return cachedHashCode;
    }
}
