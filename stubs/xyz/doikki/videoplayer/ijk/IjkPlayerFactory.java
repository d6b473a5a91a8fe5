/*
 * Stand-in for dkplayer's IjkPlayer module (xyz.doikki.android.dkplayer:player-ijk), which no
 * registry here serves: the factory hands on to dkplayer-java's own MediaPlayer-based player.
 */
package xyz.doikki.videoplayer.ijk;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;

public final class IjkPlayerFactory {
    private IjkPlayerFactory() {
    }

    public static PlayerFactory<AndroidMediaPlayer> create() {
        return AndroidMediaPlayerFactory.create();
    }
}
