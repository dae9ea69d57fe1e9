/*
 * Uncaught-exception handler that drops every exception without logging; the manager argument is
 * ignored.
 */
package ads.banner.billing;

public class SilentExceptionHandler implements Thread.UncaughtExceptionHandler {
    public SilentExceptionHandler(PurchaseManager conv) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }
}
