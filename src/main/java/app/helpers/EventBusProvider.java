package app.helpers;

import org.greenrobot.eventbus.EventBus;

/** The app's one event bus, shared by the player service and the screens. */
public class EventBusProvider {

    private static final EventBus bus = new EventBus();

    public static EventBus getBus() {
        return bus;
    }
}
