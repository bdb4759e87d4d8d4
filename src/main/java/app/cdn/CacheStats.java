package app.cdn;

/**
 * CDN 请求的缓存统计
 */
public class CacheStats {
}
