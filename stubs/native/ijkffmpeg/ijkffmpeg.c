/*
 * Stand-in for the ffmpeg build "ijkffmpeg" (libijkffmpeg.so) that the download engine of
 * com.dravilix.download.core.jni.DownloadJniWrapper loads before it. The Java code calls nothing
 * in it directly, and the stand-in download engine does no demuxing or merging of media.
 */
int dravilix_ijkffmpeg_stub_version(void)
{
    return 1;
}
