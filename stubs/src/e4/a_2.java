// Stand-in for ExoPlayer's Metadata (minified e4.a_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package e4;

public class a_2 {
}
