/**
 * Delivers one event as a source object, an int type and an int datum.
 */
public interface Callback {
    void onEvent(Object source, int type, int data);
}
