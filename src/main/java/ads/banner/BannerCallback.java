/*
 * An empty class; instances are passed to the banner constructors, which accept them but do not
 * keep them.
 */
package ads.banner;

public class BannerCallback {
}
