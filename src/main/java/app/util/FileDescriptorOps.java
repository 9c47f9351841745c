/*
 * Static wrappers that pass file descriptor calls straight to android.system.Os for duplicating,
 * closing and seeking; each throws ErrnoException when the call fails.
 */
package app.util;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public class FileDescriptorOps {

    public static FileDescriptor dup(final FileDescriptor oldd) throws ErrnoException {
        return Os.dup(oldd);
    }

    public static void close(final FileDescriptor fd) throws ErrnoException {
        Os.close(fd);
    }

    public static long lseek(
            final FileDescriptor fd,
            final long offset,
            final int whence) throws ErrnoException {
        return Os.lseek(fd, offset, whence);
    }

}
