package prilaren.com.pack.bean.downloadSource;

/**
 * A theme background (config/theme.json).
 */
public class ThemeSource extends ImageSource {
}
