/*
 * Stand-in for the player helper library "qvodplayerutil" (libqvodplayerutil.so) that
 * com.dravilix.mediaplayer.core.NativePlayer loads first. The Java code calls nothing in it
 * directly.
 */
int dravilix_qvodplayerutil_stub_version(void)
{
    return 1;
}
