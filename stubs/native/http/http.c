/*
 * Stand-in for the native HTTP library "http" (libhttp.so) that the download engine of
 * com.dravilix.download.core.jni.DownloadJniWrapper loads before it. The Java code calls nothing
 * in it directly; the stand-in download engine (libdownload.so) does its own plain-socket HTTP.
 */
int dravilix_http_stub_version(void)
{
    return 0x01000000;
}
