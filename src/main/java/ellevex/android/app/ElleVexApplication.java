/*
 * Concrete, final application type; all startup and locale handling is inherited unchanged from
 * AbstractApplication.
 */
package ellevex.android.app;

public final class ElleVexApplication extends AbstractApplication {

}
