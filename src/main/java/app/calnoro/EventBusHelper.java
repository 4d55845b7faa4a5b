/*
 * Returns EventBus's process-wide default bus, so every caller shares one bus.
 */
package app.calnoro;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
