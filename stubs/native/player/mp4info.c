/*
 * Part of the stand-in player library (libplayer.so, see edit_player.c): reads the duration
 * (moov/mvhd) and the frame size of the first video track (moov/trak/tkhd) of an MP4 file,
 * without decoding anything. An http:// url (also behind the app's "qdiv://" prefix) is read
 * over a plain socket: one GET, whose top-level boxes are passed over until moov is read.
 */
#include <netdb.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include "mp4info.h"

#define MAX_MOOV (16 * 1024 * 1024)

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

/* an HTTP answer's body, read through a small buffer */
typedef struct {
    int fd;
    unsigned char buf[4096];
    size_t pos, len;
} http_body_t;

/* reads n bytes of the body into dst (NULL: passes over them); 0 when all came */
static int body_read(http_body_t *b, unsigned char *dst, uint64_t n)
{
    while (n > 0) {
        size_t chunk;
        if (b->pos == b->len) {
            ssize_t got = recv(b->fd, b->buf, sizeof(b->buf), 0);
            if (got <= 0) {
                return -1;
            }
            b->pos = 0;
            b->len = (size_t) got;
        }
        chunk = b->len - b->pos < n ? b->len - b->pos : (size_t) n;
        if (dst != NULL) {
            memcpy(dst, b->buf + b->pos, chunk);
            dst += chunk;
        }
        b->pos += chunk;
        n -= chunk;
    }
    return 0;
}

static int http_connect(const char *url, const char **path, char *host, size_t host_len)
{
    char port[16] = "80";
    const char *p = url + 7, *slash = strchr(p, '/'), *colon;
    struct addrinfo hints, *res, *ai;
    struct timeval tv = {10, 0};
    size_t n;
    int fd = -1;

    if (slash == NULL) {
        slash = p + strlen(p);
    }
    n = (size_t) (slash - p);
    if (n == 0 || n >= host_len) {
        return -1;
    }
    memcpy(host, p, n);
    host[n] = '\0';
    *path = *slash != '\0' ? slash : "/";
    colon = strchr(host, ':');
    if (colon != NULL) {
        snprintf(port, sizeof(port), "%s", colon + 1);
        host[colon - host] = '\0';
    }
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return -1;
    }
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
        if (colon != NULL) {
            host[colon - host] = ':';
        }
    }
    return fd;
}

static int http_read_info(const char *url, mp4_info_t *info)
{
    http_body_t b;
    char host[256], request[2048];
    const char *path;
    unsigned char head[16], *moov = NULL;
    int status = 0;

    b.fd = http_connect(url, &path, host, sizeof(host));
    if (b.fd < 0) {
        return -1;
    }
    b.pos = b.len = 0;
    snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
    if (send(b.fd, request, strlen(request), 0) == (ssize_t) strlen(request)) {
        /* the status line, then the headers up to the empty line */
        char line[1024];
        size_t n = 0;
        int lines = 0;
        while (body_read(&b, head, 1) == 0) {
            if (head[0] != '\n') {
                if (head[0] != '\r' && n < sizeof(line) - 1) {
                    line[n++] = (char) head[0];
                }
                continue;
            }
            line[n] = '\0';
            if (lines++ == 0 && sscanf(line, "HTTP/%*s %d", &status) != 1) {
                break;
            }
            if (n == 0) {
                break;
            }
            n = 0;
        }
    }
    while ((status == 200 || status == 206) && moov == NULL && body_read(&b, head, 8) == 0) {
        uint64_t size = be32(head), header = 8;
        if (size == 1) {
            if (body_read(&b, head + 8, 8) != 0) {
                break;
            }
            size = be64(head + 8);
            header = 16;
        }
        if (size < header || (memcmp(head + 4, "moov", 4) == 0 && size - header > MAX_MOOV)) {
            break;
        }
        if (memcmp(head + 4, "moov", 4) != 0) {
            if (body_read(&b, NULL, size - header) != 0) {
                break;
            }
            continue;
        }
        moov = malloc((size_t) (size - header) + 1);
        if (moov != NULL && body_read(&b, moov, size - header) == 0) {
            FILE *f = fmemopen(moov, (size_t) (size - header), "rb");
            if (f != NULL) {
                walk(f, 0, (long) (size - header), info);
                fclose(f);
            }
        }
    }
    free(moov);
    close(b.fd);
    return info->duration_ms > 0 ? 0 : -1;
}

int mp4_read_info(const char *path, mp4_info_t *info)
{
    FILE *f;
    long end;

    memset(info, 0, sizeof(*info));
    if (strncmp(path, "qdiv://", 7) == 0) {
        path += 7;
    }
    if (strncmp(path, "http://", 7) == 0) {
        return http_read_info(path, info);
    }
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
