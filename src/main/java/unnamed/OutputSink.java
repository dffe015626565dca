package unnamed;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

/**
 * 数据输出接口
 */
public interface OutputSink extends Closeable, Flushable {
    /**
     * 从 {@code source} 里面输出 {@code byteCount} 的数据
     */
    void write(Buffer source, long byteCount);

    /**
     * 刷新输出流
     */
    @Override
    void flush();

    /**
     * 返回该输出的 {@link Timeout}
     */
    Timeout timeout();

    /**
     * 关闭该输出
     */
    @Override
    void close();
}
