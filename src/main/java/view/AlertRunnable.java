/*
 * Holds a title and message and shows them through UiService.alert whenever this Runnable is run.
 */
package view;

final class AlertRunnable implements Runnable {
    private String title;
    private String message;

    AlertRunnable(String title, String message) {
        this.title   = title;
        this.message = message;
    }

    @Override public final void run() {
        UiService.alert(title, message);
    }
}
