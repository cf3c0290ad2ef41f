/*
 * JavaFX Task base that holds one untyped argument for subclasses to use.
 */
package util;

import javafx.concurrent.Task;

public abstract class TaskWithArgument<V> extends Task<V> {

    protected Object argument;

    public TaskWithArgument(Object argument) {
        this.argument = argument;
    }
}
