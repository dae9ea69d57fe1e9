/*
 * Stand-in helper shared by scanner.c and transcode.c (replacements for the app's native "scanner" and
 * "transcode" libraries, which are not part of the project). It runs one of Debian's ffmpeg tools as a child
 * process, without a shell, and hands back what it printed.
 */
#ifndef FFRUN_H
#define FFRUN_H

/* The including file defines _GNU_SOURCE before its first #include (for pipe2). */

#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

/* A growing text buffer. */
typedef struct {
    char *data;
    size_t len;
    size_t cap;
} ffbuf;

static void ffbuf_add(ffbuf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1) cap *= 2;
        char *d = (char *) realloc(b->data, cap);
        if (d == NULL) return;
        b->data = d;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = '\0';
}

static void ffbuf_str(ffbuf *b, const char *s) {
    ffbuf_add(b, s, strlen(s));
}

/*
 * Starts argv[0] (looked up on PATH) with its stdout, and its stderr too when with_stderr is set, on a pipe.
 * Returns the child's pid and the read end of the pipe in *fd, or -1.
 */
static pid_t ffrun_start(char *const argv[], int with_stderr, int *fd) {
    int p[2];
    /* close-on-exec, so that a child started meanwhile on another thread keeps no end of this pipe */
    if (pipe2(p, O_CLOEXEC) != 0) return -1;
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, p[1], 1);
    if (with_stderr) {
        posix_spawn_file_actions_adddup2(&fa, p[1], 2);
    } else {
        posix_spawn_file_actions_addopen(&fa, 2, "/dev/null", O_WRONLY, 0);
    }
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    pid_t pid;
    int rc = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    close(p[1]);
    if (rc != 0) {
        close(p[0]);
        return -1;
    }
    *fd = p[0];
    return pid;
}

/* Waits for the child; returns its exit code, or -1 when it did not exit normally. */
static int ffrun_wait(pid_t pid) {
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Runs argv to its end and collects its output in out (caller frees out->data). Returns the exit code. */
static int ffrun(char *const argv[], int with_stderr, ffbuf *out) {
    int fd;
    pid_t pid = ffrun_start(argv, with_stderr, &fd);
    if (pid < 0) return -1;
    char tmp[4096];
    ssize_t n;
    while ((n = read(fd, tmp, sizeof tmp)) != 0) {
        if (n < 0) {
            if (errno == EINTR) continue;
            break;
        }
        ffbuf_add(out, tmp, (size_t) n);
    }
    close(fd);
    return ffrun_wait(pid);
}

/*
 * Reads one value of ffprobe's "flat" output (-of flat): the line `key="value"` (value with \ escapes).
 * Returns a malloc'd copy of the value, or NULL when the key is not there. The key is matched exactly
 * (case-insensitively when nocase is set).
 */
static char *ffprobe_value(const char *text, const char *key, int nocase) {
    size_t kl = strlen(key);
    const char *line = text;
    while (line != NULL && *line) {
        const char *eol = strchr(line, '\n');
        size_t ll = eol ? (size_t) (eol - line) : strlen(line);
        int same = nocase ? strncasecmp(line, key, kl) == 0 : strncmp(line, key, kl) == 0;
        if (ll > kl && same && line[kl] == '=') {
            const char *v = line + kl + 1;
            const char *end = line + ll;
            if (v < end && *v == '"') {
                v++;
                if (end > v && end[-1] == '"') end--;
            }
            char *res = (char *) malloc((size_t) (end - v) + 1);
            size_t j = 0;
            for (const char *c = v; c < end; c++) {
                if (*c == '\\' && c + 1 < end) c++;
                res[j++] = *c;
            }
            res[j] = '\0';
            return res;
        }
        line = eol ? eol + 1 : NULL;
    }
    return NULL;
}

#endif
