package models;

import java.io.Serializable;

/** Player status posted on the bus: kind "playicon" (state = playing) or "buffer" (state = buffering). */
public class StatusEvent implements Serializable {

    private final Boolean state;
    private final String kind;

    public StatusEvent(Boolean state, String kind) {
        this.state = state;
        this.kind = kind;
    }

    public Boolean getState() {
        return state;
    }

    public String getKind() {
        return kind;
    }
}
