package app.models;

/**
 * name "buffer" carries the loading state; any other name carries the play state.
 */
public class BufferEvent {
    public final String name;
    public final Boolean state;

    public BufferEvent(String name, Boolean state) {
        this.name = name;
        this.state = state;
    }
}
