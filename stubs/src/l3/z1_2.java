// Stand-in for ExoPlayer's MediaMetadata (minified l3.z1_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package l3;

public class z1_2 {
}
