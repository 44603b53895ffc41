/*
 * Small I/O helper for finally blocks; only IOException from close is swallowed, so runtime
 * exceptions still propagate.
 */
package ashy.earl.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Closes c if it is not null, ignoring any IOException.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
