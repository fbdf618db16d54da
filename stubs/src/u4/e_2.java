// Stand-in for ExoPlayer's CueGroup (minified u4.e_2):
// a parameter type of a Player.Listener callback that PlayerService overrides; the player
// stand-in never reports it.
package u4;

public class e_2 {
}
