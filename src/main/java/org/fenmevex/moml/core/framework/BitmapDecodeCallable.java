package org.fenmevex.moml.core.framework;

import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Decodes a whole stream into a Bitmap; null when it holds no image. */
public final class BitmapDecodeCallable implements ResultProducer {
    private final InputStream input;

    public BitmapDecodeCallable(InputStream input) {
        this.input = input;
    }

    @Override
    public Object produce() {
        return BitmapFactory.decodeStream(new WrappedInputStream(input));
    }
}
