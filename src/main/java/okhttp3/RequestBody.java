package okhttp3;

import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.ByteString;

/** Supplies the body of an HTTP request. */
public abstract class RequestBody {
  /**
   * Returns the Content-Type of this body, or null if none.
   */
  @Nullable
  public abstract MediaType contentType();

  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo},
   * or -1 if that count is unknown.
   */
  public long contentLength() throws IOException {
    // -1 means the length is unknown, so the body is sent without a fixed length known in advance.
    return -1;
  }

  /**
   * Writes the content of this request to {@code sink}.
   */
  public abstract void writeTo(BufferedSink sink) throws IOException;

  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(@Nullable final MediaType contentType, final ByteString content) {
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // Taken from the ByteString, which cannot change, so each call returns the same value.
        return content.size();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
      }
    };
  }

  /**
   * Returns a new request body that transmits {@code content}.
   */
  public static RequestBody create(@Nullable MediaType contentType, byte[] content) {
    // A null array throws here on content.length before reaching the explicit check.
    return create(contentType, content, 0, content.length);
  }

  /**
   * Returns a new request body that transmits {@code byteCount} bytes of {@code content}
   * starting at {@code offset}.
   */
  public static RequestBody create(@Nullable final MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    // Throws if offset or byteCount is negative or offset + byteCount exceeds the array length;
    // e.g. length 10, offset 8, count 3 is rejected.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        return byteCount;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // The array is referenced, not copied, so changes to it before sending change what is
        // written.
        sink.write(content, offset, byteCount);
      }
    };
  }
}
