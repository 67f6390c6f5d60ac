package org.fenmevex.moml.core.framework;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream for BitmapFactory: reads, mark and reset go to the wrapped stream as they are; skip()
 * skips all it is asked unless the stream ends; close() leaves the wrapped stream open for its
 * owner.
 */
public class WrappedInputStream extends FilterInputStream {
    public WrappedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step <= 0) {
                if (in.read() < 0) {
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }

    @Override
    public void close() {
    }
}
