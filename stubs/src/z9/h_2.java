// Stand-in for the irbottomnavigation library (SpaceOnClickListener, under the code's minified name).
package z9;

/** Told of taps on SpaceNavigationView. */
public interface h_2 {
    /** The centre button was tapped. */
    void b();

    /** Another item was tapped and is now selected. */
    void a(int itemIndex, String itemName);

    /** The selected item was tapped again. */
    void c(int itemIndex, String itemName);
}
