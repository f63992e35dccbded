/*
 * Part of the stand-in player library (libplayer.so, see edit_player.c): reads the duration
 * (moov/mvhd) and the frame size of the first video track (moov/trak/tkhd) of an MP4 file,
 * without decoding anything.
 */
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include "mp4info.h"

static uint32_t be32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static uint64_t be64(const unsigned char *p)
{
    return ((uint64_t) be32(p) << 32) | be32(p + 4);
}

/* walks the boxes in [start, end) of f; descends into moov and trak */
static void walk(FILE *f, long start, long end, mp4_info_t *info)
{
    unsigned char head[8], body[96];
    long pos = start;

    while (pos + 8 <= end) {
        uint64_t size;
        long header = 8;

        if (fseek(f, pos, SEEK_SET) != 0 || fread(head, 1, 8, f) != 8) {
            return;
        }
        size = be32(head);
        if (size == 1) {
            unsigned char large[8];
            if (fread(large, 1, 8, f) != 8) {
                return;
            }
            size = be64(large);
            header = 16;
        } else if (size == 0) {
            size = (uint64_t) (end - pos);
        }
        if (size < (uint64_t) header || pos + (long) size > end) {
            return;
        }
        if (memcmp(head + 4, "moov", 4) == 0 || memcmp(head + 4, "trak", 4) == 0) {
            walk(f, pos + header, pos + (long) size, info);
        } else if (memcmp(head + 4, "mvhd", 4) == 0) {
            size_t n = fread(body, 1, sizeof(body), f);
            if (n >= 20 && body[0] == 0) {
                uint32_t scale = be32(body + 12);
                if (scale > 0) {
                    info->duration_ms = (long long) be32(body + 16) * 1000 / scale;
                }
            } else if (n >= 32 && body[0] == 1) {
                uint32_t scale = be32(body + 20);
                if (scale > 0) {
                    info->duration_ms = (long long) (be64(body + 24) * 1000 / scale);
                }
            }
        } else if (memcmp(head + 4, "tkhd", 4) == 0 && info->width == 0) {
            size_t n = fread(body, 1, sizeof(body), f);
            size_t at = body[0] == 1 ? 88 : 76;
            if (n >= at + 8) {
                info->width = (int) (be32(body + at) >> 16);
                info->height = (int) (be32(body + at + 4) >> 16);
            }
        }
        pos += (long) size;
    }
}

int mp4_read_info(const char *path, mp4_info_t *info)
{
    FILE *f;
    long end;

    memset(info, 0, sizeof(*info));
    if (strncmp(path, "file://", 7) == 0) {
        path += 7;
    }
    f = fopen(path, "rb");
    if (f == NULL) {
        return -1;
    }
    fseek(f, 0, SEEK_END);
    end = ftell(f);
    walk(f, 0, end, info);
    fclose(f);
    return info->duration_ms > 0 ? 0 : -1;
}
