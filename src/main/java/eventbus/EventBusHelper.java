package eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's handle on its one event bus, {@link EventBus#getDefault()}: events posted here reach
 * the subscribers registered through {@code EventBus.getDefault()} and the other way round.
 */
public final class EventBusHelper {
    /**
     * Holds no state; every call goes to EventBus.getDefault().
     */
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * getInstance, getDefault and getBus all return the same instance.
     */
    public static EventBusHelper getDefault() {
        return INSTANCE;
    }

    public static EventBusHelper getBus() {
        return INSTANCE;
    }

    public void post(Object event) {
        // Uses the library's default bus rather than its own, so subscribers registered either way
        // receive the event.
        EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return EventBus.getDefault().hasSubscriberForEvent(eventClass);
    }

    /** Same question as {@link #hasSubscriberForEvent(Class)}. */
    public boolean hasSubscriber(Class<?> eventClass) {
        return hasSubscriberForEvent(eventClass);
    }
}
