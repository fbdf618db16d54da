// Stand-in for ExoPlayer's PlaybackParameters (minified l3.o2_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package l3;

public class o2_2 {
}
