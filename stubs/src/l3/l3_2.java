// Stand-in for ExoPlayer's Timeline (minified l3.l3_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package l3;

public class l3_2 {
}
