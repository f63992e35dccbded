/*
 * Stand-in for the app's ffmpeg build "ffmpeg" (libffmpeg.so), which the players
 * (com.dravilix.player.core.NativePlayer and com.dravilix.mediaplayer.core.NativePlayer) load
 * before their player library. The Java code calls nothing in it directly, and the stand-in
 * player (libplayer.so) decodes nothing.
 */
int dravilix_ffmpeg_stub_version(void)
{
    return 1;
}
