package app.interfaces;

/** Actions on the downloads list: a row tap, the list became empty, an action on a row failed. */
public interface DownloadActionListener {
    void onItemClick(int position);

    void onEmpty();

    void onError(int position, Exception e, int type, int method);
}
