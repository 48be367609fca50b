package org.xx.armory.docs.impl;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

import org.xx.armory.docs.Document;
import org.xx.armory.docs.Template;
import org.xx.armory.docs.TemplateContext;

/**
 * An {@link org.xx.armory.docs.Template}-implementation which rendered with microsoft office word 2003 binary
 * file format.
 */
public final class Word2003Template implements Template, Closeable {

    /**
     * The render document.
     */
    private Document doc;

    /**
     * Create new instance with the specified document.
     * 
     * @param doc the render document.
     */
    public Word2003Template(final Document doc) {
        super();
        this.doc = doc;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String[] getKeywords() {
        return null;
    }

    @Override
    public void render(final OutputStream out, final TemplateContext context)
            throws IOException {

    }

    @Override
    public void close() throws IOException {

    }

}
