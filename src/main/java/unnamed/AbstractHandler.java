/*
 * Abstract subclass of ShellRunner that adds no members of its own.
 */
package unnamed;

public abstract class AbstractHandler extends ShellRunner {
}
