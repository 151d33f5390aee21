package app.hooks;

import errors.ErrorUtils;
import rx.annotations.Beta;

/**
 *
 * Render Object but safely
 *
 */
public abstract class SafeRenderer {

	/**
	 *
	 * Render Object without throwing Exception
	 * @param o object to render
	 * @return the rendered object, or the class name of o followed by ".errorRendering" if rendering fails
	 */

	@Beta
	public final String renderSafely(Object o) {
		// An InterruptedException restores the interrupt flag so that callers still see it. Any
		// other Throwable goes to ErrorUtils.handle. Both cases fall through to the fallback
		// string.
		try {
			return render(o);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			ErrorUtils.handle(e);
		}
		return o.getClass().getName() + ".errorRendering";
	}

	/**
	 * Renders o; returns null by default.
	 * @param o object to be rendered
	 * @return string form of object
	 * @throws InterruptedException if rendering is interrupted
	 */
	@Beta
	protected String render(Object o) throws InterruptedException {
		// Returns null by default, so renderSafely returns null until a subclass overrides this
		// method.
		return null;
	}

	/**
	 * Handles an error, does nothing by default
	 * @param error the error to handle
	 */
	@Deprecated
	public void onRenderError(Throwable error) {
	}

}
