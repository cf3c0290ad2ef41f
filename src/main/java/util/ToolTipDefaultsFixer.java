package util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javafx.scene.control.Tooltip;
import javafx.util.Duration;

public class ToolTipDefaultsFixer {
    /**
     * Sets the tooltip timers according to the specified delays (in ms)
     *
     * @param openDelay    The delay until the tooltip shows
     * @param visibleDelay The delay until the tooltip hides
     * @param closeDelay   the delay to the next allowed tooltip
     * @return Success or failure
     */
    public static boolean setTooltipTimers(long openDelay, long visibleDelay, long closeDelay) {
        try {
            //fixing tooltip defaults

            Field fieldBehavior = Tooltip.class.getDeclaredField("BEHAVIOR");
            fieldBehavior.setAccessible(true);

            for (Class classTt : Tooltip.class.getDeclaredClasses()) {
                // The nested class is matched by its binary name, using the $ separator.
                if (classTt.getName().equals("javafx.scene.control.Tooltip$TooltipBehavior")) {
                    Constructor constructor = classTt.getDeclaredConstructor(
                            Duration.class, //open
                            Duration.class, //visible
                            Duration.class, //close
                            boolean.class //activate on hover of owner node
                    );
                    constructor.setAccessible(true);
                    // Duration takes milliseconds, so 500 means half a second.
                    Object objTt = constructor.newInstance(
                            new Duration(openDelay),
                            new Duration(visibleDelay),
                            new Duration(closeDelay),
                            Boolean.FALSE //dont activate on hover of owner node
                    );
                    fieldBehavior.set(null, objTt);

                    return true;
                }
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }
}
