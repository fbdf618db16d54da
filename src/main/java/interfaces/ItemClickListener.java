package interfaces;

/** Called to go on after a row tap (and the interstitial, if one is shown): the row position and an extra value. */
public interface ItemClickListener {
    void onClick(int position, String extra);
}
