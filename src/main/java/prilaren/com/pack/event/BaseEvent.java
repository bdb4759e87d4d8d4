package prilaren.com.pack.event;

/**
 * A plain EventBus event that carries only a type code.
 */
public class BaseEvent {
    private final int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
