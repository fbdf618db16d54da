package interfaces;

/** Song (or playlist) row taps, and the signal that the list became empty or changed. */
public interface SongClickListener {
    void onSongClick(int position);

    void onEmptyList();
}
