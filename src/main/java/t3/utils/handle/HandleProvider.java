/*
 * Anything that makes a Handle on request through createHandle.
 */
package t3.utils.handle;

public interface HandleProvider {

    Handle createHandle();
}
