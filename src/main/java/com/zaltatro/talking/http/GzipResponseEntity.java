/*
 * Wraps an HTTP entity whose body is gzip-compressed so that reading its content yields the
 * decompressed bytes.
 */
package com.zaltatro.talking.http;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipResponseEntity extends HttpEntityWrapper {
    public GzipResponseEntity(HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    @Override
    public InputStream getContent()  {
        try {
            return new GZIPInputStream(wrappedEntity.getContent());
        } catch (Throwable e) {
            // Rethrows a checked IOException unchanged, because the overriding getContent declares
            // none.
            throw sneakyThrow(e);
        }

    }

    @Override
    public long getContentLength() {
        // -1 marks the length as unknown, since the decompressed size differs from the compressed
        // length.
        return -1;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
