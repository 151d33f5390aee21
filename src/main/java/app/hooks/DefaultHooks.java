/*
 * Eagerly built single PassThroughHooks subclass whose inherited methods return arguments
 * unchanged.
 */
package app.hooks;

final class DefaultHooks extends PassThroughHooks {
	private static final DefaultHooks INSTANCE = new DefaultHooks();

	private DefaultHooks() {

	}

	public static PassThroughHooks getInstance() {
		return INSTANCE;
	}

}
