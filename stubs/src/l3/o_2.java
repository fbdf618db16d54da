// Stand-in for ExoPlayer's DeviceInfo (minified l3.o_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package l3;

public class o_2 {
}
