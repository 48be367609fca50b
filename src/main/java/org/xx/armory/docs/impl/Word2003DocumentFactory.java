package org.xx.armory.docs.impl;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.docs.Document;
import org.xx.armory.docs.DocumentFactory;

// The factory for XML-Based MS Word 2003 (.xml) document.

public final
class Word2003DocumentFactory
  extends DocumentFactory
{ //class Word2003DocumentFactory

    private Logger logger =
                      LoggerFactory.getLogger (Word2003DocumentFactory.class);

    public
    Word2003DocumentFactory ()
    {
        this (false);
    } //constructor

    public
    Word2003DocumentFactory (final boolean debugMode)
    {
        super();
    } //constructor

    @Override
    public
    Document load (final InputStream stream)
            throws IOException

    {
        // todo: 实现对 MS Word 2003 XML 的解析, 加密的是否支持?

        return new Document();
    } //load
} //class Word2003DocumentFactory
