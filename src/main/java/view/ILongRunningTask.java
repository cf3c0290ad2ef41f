/*
 * Lets a long-running task report its total item count.
 */
package view;

public interface ILongRunningTask {
	public abstract int getTotalItemCount();
}
