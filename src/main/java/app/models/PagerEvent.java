package app.models;

/**
 * A playlist (id and name); also posted on the bus when the pager's list changes.
 */
public class PagerEvent {
    private final String id;
    private final String name;

    public PagerEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
