/*
 * A single unit of work with no arguments or result, started through run.
 */
package nax.naxan.naxReader.logic;

public interface Task {
	public void run();
}
