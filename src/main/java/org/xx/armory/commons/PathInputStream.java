/*
 * Wraps another input stream with a trimmed, non-blank description of where its data came from,
 * and buffers the base stream unless it already is a BufferedInputStream. Only single-byte read
 * and close are forwarded, so bulk reads use InputStream's default loop over read().
 */
package org.xx.armory.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从某个位置读取的输入流。
 */
public class PathInputStream
    extends InputStream
{
    /**
     * 输入流的来源。
     */
    private final String path;

    /**
     * 基础输入流。
     */
    private final InputStream baseStream;

    /**
     * 构造方法。
     *
     * @param path 输入流的来源。
     * @param baseStream 基础输入流。
     */
    public PathInputStream(String path,InputStream baseStream)
    {
        Validators.notBlank(path,"path");
        Validators.notNull(baseStream,"baseStream");

        this.path=path.trim();

        // This avoids double buffering. The File constructor already passes a buffered stream, so
        // that stream is kept as it is.
        if(baseStream instanceof BufferedInputStream)
        {
            this.baseStream=baseStream;
        }
        else
        {
            this.baseStream=new BufferedInputStream(baseStream);
        }
    }

    /**
     * 构造方法。
     *
     * @param file 文件。
     *
     * @throws IOException I/O错误。
     */
    public PathInputStream(File file)
        throws IOException
    {
        // If the file cannot be opened, FileInputStream throws before any wrapping happens.
        this(file.getPath(),new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * 获取输入流的来源。
     *
     * @return 输入流的来源，不会是{@code null}/空串/空白串。
     */
    public final String getPath()
    {
        return this.path;
    }

    @Override
    public int read()
        throws IOException
    {
        return this.baseStream.read();
    }

    @Override
    public void close()
        throws IOException
    {
        this.baseStream.close();
    }
}
