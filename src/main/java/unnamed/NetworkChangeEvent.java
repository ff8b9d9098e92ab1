package unnamed;

/**
 * EventBus event posted when the connectivity changes.
 */
public class NetworkChangeEvent {
}
