package prilaren.com.pack.bean.downloadSource;

/**
 * A pattern background (config/pattern.json).
 */
public class PatternSource extends ImageSource {
}
