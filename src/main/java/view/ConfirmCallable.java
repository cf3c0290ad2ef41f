/*
 * Defers UiService.confirm for a title and message so it can be run as a Callable and its answer
 * returned.
 */
package view;

import java.util.concurrent.Callable;

final class ConfirmCallable implements Callable {
    private String title;
    private String message;

    ConfirmCallable(String title, String message) {
        this.title   = title;
        this.message = message;
    }

    @Override public final Object call() throws Exception {
        return UiService.confirm(title, message);
    }
}
