package prilaren.com.pack.bean.downloadSource;

/**
 * A gradient background (config/gradient.json).
 */
public class GradientSource extends ImageSource {
}
