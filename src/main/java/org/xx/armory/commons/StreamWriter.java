package org.xx.armory.commons;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 流写入接口。
 */
@FunctionalInterface
public interface StreamWriter
{
    /**
     * 本接口的空实现。
     */
    StreamWriter EMPTY=out -> {};

    /**
     * 将对象写入输出流（不要关闭输出流）。
     *
     * @param out 要写入的输出流。
     *
     * @throws IOException 本次操作发生了I/O错误。
     * @throws NullPointerException 如果 {@code out} 是 {@code null}，
     * 且实现在本方法中使用了 {@code out} 时本异常就将被抛出。
     */
    void writeTo(OutputStream out) throws IOException;
}
