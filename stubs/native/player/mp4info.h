/* Part of the stand-in player library (libplayer.so): MP4 duration and frame size. */
#ifndef DRAVILIX_MP4INFO_H
#define DRAVILIX_MP4INFO_H

typedef struct {
    long long duration_ms;
    int width;
    int height;
} mp4_info_t;

int mp4_read_info(const char *path, mp4_info_t *info);

#endif
