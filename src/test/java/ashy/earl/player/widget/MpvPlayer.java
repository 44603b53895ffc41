package ashy.earl.player.widget;

/** The optional player class that a package named is.xyz.mpv may bring; here only a plain player. */
public class MpvPlayer extends DorsazoMediaPlayer.ExoMediaPlayer {
}
