package listeners;

import java.util.ArrayList;

import items.EqualizerChangedEvent;

/** Result of an albums request: status "1" = answer read; code/message from the server. */
public interface AlbumsCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<EqualizerChangedEvent> items);
}
