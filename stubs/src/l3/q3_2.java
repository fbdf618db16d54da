// Stand-in for ExoPlayer's Tracks (minified l3.q3_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package l3;

public class q3_2 {
}
