// Stand-in for ExoPlayer's VideoSize (minified i5.z_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package i5;

public class z_2 {
}
