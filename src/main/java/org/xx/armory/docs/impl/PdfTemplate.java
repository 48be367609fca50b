/*
 * Renders a Document of paragraphs, tables and page breaks to a PDF with iText. Style comes from
 * ElementProperties: the document-wide values are extended, in order, by the entries that a
 * block's or text's class names select in the paragraph, table and text maps. Text may hold
 * ${name} placeholders that render fills from a TemplateContext. When a value is an array,
 * createPdfParagraph and createPdfTable share the repeatCount and maxRepeatCount fields so that a
 * table row is drawn once per array item; concurrent render calls on one instance would share
 * those fields too.
 */
package org.xx.armory.docs.impl;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.Validators;
import org.xx.armory.docs.Block;
import org.xx.armory.docs.Breaker;
import org.xx.armory.docs.Document;
import org.xx.armory.docs.ElementProperties;
import org.xx.armory.docs.HyperLink;
import org.xx.armory.docs.PageBreaker;
import org.xx.armory.docs.Paragraph;
import org.xx.armory.docs.Table;
import org.xx.armory.docs.TableCell;
import org.xx.armory.docs.TableRow;
import org.xx.armory.docs.Template;
import org.xx.armory.docs.TemplateContext;
import org.xx.armory.docs.Text;

public
class PdfTemplate
  implements Template, AutoCloseable
{ //class PdfTemplate

    /**
     * Matches ${name}, where the name is letters, digits and underscores in any case, and group 1
     * holds the name. The lookarounds refuse a match touching $, { or }, so "${a}" matches while
     * "$${a}" and "${a}}" stay plain text. COMMENTS mode ignores spaces in the pattern and treats
     * each # up to the newline as a comment.
     */
    static final Pattern PLACE_HOLDER =
        Pattern.compile (
            "(?<![${}]) # Leading chars.\n"+
            "\\$\\{([a-z0-9_]+)} # Placeholder name.\n"+
            "(?![${}]) # Tailing chars.\n",

            Pattern.CASE_INSENSITIVE |
            Pattern.COMMENTS |
            Pattern.DOTALL);

    private final String title;
    private final String author;
    private final String subject;
    /**
     * Never null; joined with ", " into the PDF keyword metadata.
     */
    private final String [] keywords;
    private final Document doc;
    private final ElementProperties documentProperties;
    /**
     * Style maps keyed by a single class name. The constructor copies the maps, but the
     * ElementProperties values inside them stay shared with the caller.
     */
    private final Map<String, ElementProperties> paragraphProperties;
    private final Map<String, ElementProperties> tableProperties;
    private final Map<String, ElementProperties> textProperties;

    private Logger logger =
                      LoggerFactory.getLogger (PdfTemplate.class);

    ///////////////////////////////////////////////////////////////////////
    //
    //  Whenever a array data is referenced within a table, the length of
    //  the array will be used as the number of times to clone a row having
    //  such a cell.

    private int maxRepeatCount;
    /**
     * Index of the current repetition of a table row; an array placeholder takes the item at
     * repeatCount modulo its length.
     */
    private int repeatCount;

    public
    PdfTemplate (final Document doc,
                 final String title,
                 final String author,
                 final String subject,
                 final String [] keywords,
                 ElementProperties documentProperties,
                 final Map<String, ElementProperties> paragraphProperties,
                 final Map<String, ElementProperties> tableProperties,
                 final Map<String, ElementProperties> textProperties)

    {
        super();

        Validators.notNull (doc,
                            "doc");

        this.doc = doc;
        this.title = StringUtils.trimToEmpty (title);
        this.author = StringUtils.trimToEmpty (author);
        this.subject = StringUtils.trimToEmpty (subject);
        this.keywords = keywords == null ? new String [] {} : keywords;

        // Without document properties only font-size 9 is set; every paragraph's font size and
        // leading start from it.
        if (documentProperties == null) {
            // The following document property is required in any cases.

            documentProperties = new ElementProperties();
            documentProperties.put ("font-size",
                                    9);
        } //if

        this.documentProperties = new ElementProperties (documentProperties);
        this.paragraphProperties =
                paragraphProperties != null ?
                new HashMap<> (paragraphProperties) :
                        new HashMap<> ();

        this.tableProperties =
                tableProperties != null ?
                new HashMap<> (tableProperties) :
                        new HashMap<> ();

        this.textProperties =
                textProperties != null ?
                new HashMap<> (textProperties) :
                        new HashMap<> ();

        repeatCount = 0;
        maxRepeatCount = 0;
    } //constructor

    /**
     * Looks up the style for each whitespace-separated class name, keeping their order. A blank
     * name looks up the "" key, and an unknown name gives a null entry, so "title  strong" gives
     * [map.get("title"), map.get("strong")].
     */
    private static
    ElementProperties [] props (final Map<String, ElementProperties> map,
                                String className)

    {
        className = StringUtils.trimToEmpty (className);

        final String [] classNames =
                className.isEmpty() ?
                new String [] { "" } :
                        className.split ("\\s+");

        final ElementProperties[] ret =
                new ElementProperties [classNames.length];

        for (int i = 0;
             i < classNames.length;
             i += 1)
        {
            ret [i] = map.get (classNames [i].trim());
        } //for

        return ret;
    } //props

    /**
     * Maps center, left or right, in any case and with surrounding spaces, to the iText constant;
     * anything else, empty included, gives -1.
     */
    private static
    int alignment (String align)

    {
        align = StringUtils.trimToEmpty (align).toLowerCase();

        switch (align)
        {
            // todo: support 'justified'.

            case "center":
                return Element.ALIGN_CENTER;

            case "left":
                return Element.ALIGN_LEFT;

            case "right":
                return Element.ALIGN_RIGHT;

            default:
                return -1;  // invalid
        } //switch
    } //alignment

    /**
     * Reads color as 0xRRGGBB and forces the alpha byte to FF, so 0x336699 becomes the opaque
     * 0xFF336699 whatever alpha bits were passed.
     */
    private static
    BaseColor bColor (final int color)

    {
        return new BaseColor (0xFF000000 | color);
    } //bColor

    /**
     * True only for "bold", ignoring case and surrounding spaces; numeric weights such as 700 do
     * not count as bold.
     */
    private static
    boolean bold (final String fontWeight)

    {
        return StringUtils.trimToEmpty (fontWeight)
            .toLowerCase()
            .equals ("bold");
    } //bold

    /**
     * True only for "underline", ignoring case and surrounding spaces.
     */
    private static
    boolean underline (final String textDecoration)

    {
        return StringUtils.trimToEmpty (textDecoration)
            .toLowerCase()
            .equals ("underline");
    } //underline

    /**
     * Combines iText's style bits; the only caller passes italic as false, so the result is
     * Font.BOLD or 0.
     */
    private static
    int style (final boolean bold,
               final boolean italic)

    {
        return (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
    } //style

    @Override
    public final
    String getTitle ()

    {
        return this.title;
    } //getTitle

    @Override
    public final
    String getAuthor ()

    {
        return this.author;
    } //getAuthor

    @Override
    public final
    String getSubject ()

    {
        return this.subject;
    } //getSubject

    @Override
    public final
    String [] getKeywords ()

    {
        return this.keywords;
    } //getKeywords

    /**
     * Writes the whole document to out. The writer is bound and the metadata set before open; then
     * each block is drawn in order, and a PageBreaker starts a new page. An unknown block type
     * aborts with IllegalStateException, an iText DocumentException surfaces as IOException, and
     * pdfDoc is closed only when every block succeeds.
     */
    @Override
    public
    void render (final OutputStream out,
                 final TemplateContext context)
            throws IOException

    {
        Validators.notNull (out,
                            "out");
        Validators.notNull (context,
                            "context");

        final com.itextpdf.text.Document pdfDoc =
                new com.itextpdf.text.Document();
        try
        {
            // Binding the writer has to come before open so that the content is written to out.
            PdfWriter.getInstance (pdfDoc,
                                   out);

            pdfDoc.addAuthor (this.author);
            pdfDoc.addTitle (this.title);
            pdfDoc.addSubject (this.subject);
            pdfDoc.addKeywords (StringUtils.join (this.keywords,
                                                  ", "));
            pdfDoc.addCreationDate();
            pdfDoc.open();

            for (final Block block : this.doc)
            {
                if (block instanceof Paragraph)
                {
                    pdfDoc.add (createPdfParagraph ((Paragraph)block,
                                                    this.documentProperties,
                                                    context));
                } //if
                else if (block instanceof Table)
                {
                    pdfDoc.add (createPdfTable ((Table)block,
                                                this.documentProperties,
                                                context));
                } //else if
                else if (block instanceof PageBreaker)
                {
                    pdfDoc.newPage();
                } //else if
                else
                {
                    throw new IllegalStateException ("unknown block: " +
                                                     block);
                } //else
            } //for

            pdfDoc.close();
        } //try
        catch (final DocumentException ex)
        {
            throw new IOException (ex);
        } //catch
    } //render

    /**
     * Builds one iText paragraph: layout comes from the given properties extended by the
     * paragraph's classes, then one chunk or anchor is added per text item, each with its own font
     * from the text's classes and with placeholders filled from context.
     */
    private
    com.itextpdf.text.Paragraph createPdfParagraph (final Paragraph paragraph,
                                                    final ElementProperties properties,
                                                    final TemplateContext context)
            throws DocumentException,
                   IOException

    {
        Validators.notNull (paragraph,
                            "paragraph");
        Validators.notNull (properties,
                            "properties");
        Validators.notNull (context,
                            "context");

        final com.itextpdf.text.Paragraph ret =
                new com.itextpdf.text.Paragraph();
        // Paragraph classes extend the inherited properties; with the default font-size 9 and no
        // override, the leading set below is 13.5.
        final ElementProperties computedProperties =
                ElementProperties.extend (properties,
                                          props (this.paragraphProperties,
                                                 paragraph.getClassName()));
        ret.setAlignment (alignment (computedProperties.getString ("text-align")));
        ret.setFirstLineIndent (computedProperties.getFloat ("text-indent"));
        ret.setIndentationLeft (computedProperties.getFloat ("margin-left"));
        ret.setIndentationRight (computedProperties.getFloat ("margin-right"));
        ret.setSpacingAfter (computedProperties.getFloat ("margin-bottom"));
        ret.setSpacingBefore (computedProperties.getFloat ("margin-top"));
        // line height is fixed to 1.5 x font-size .
        ret.setLeading (computedProperties.getFloat ("font-size") * 1.5f);

        // One base font per paragraph is built from font-family, Identity-H encoded and embedded,
        // so text classes can change size, weight and color but not the family.
        final BaseFont bf =
                BaseFont.createFont (computedProperties.getString ("font-family"),
                                     BaseFont.IDENTITY_H,
                                     BaseFont.EMBEDDED);

        for (final Text t : paragraph)
        {
            final ElementProperties ep =
                    ElementProperties.extend (computedProperties,
                                              props (this.textProperties,
                                                     t.getClassName()));
            final float fontSize = ep.getFloat ("font-size");
            final Font font = new Font (bf,
                                        fontSize,
                                        style (bold (ep.getString ("font-weight")),
                                               false),
                                        bColor (ep.getInteger ("color")));
            final String text = t.getText();
            final StringBuilder buf = new StringBuilder();
            // Rebuilds the text in buf: the stretch before each match is copied, then the match is
            // replaced by its value.
            final Matcher matcher = PLACE_HOLDER.matcher (text);
            int pos = 0;

            while (matcher.find())
            {
                buf.append (text,
                            pos,
                            matcher.start());

                // A key the context lacks yields null, and the placeholder is kept as "${key}";
                // any other value that is not an array is appended in its string form.
                final String key = matcher.group (1);
                Object value = context.get (key);

                // An array adds the item at repeatCount modulo its length and raises
                // maxRepeatCount to that length, which createPdfTable reads to decide how often to
                // repeat the row. With names = {"a","b","c"} and repeatCount 4, the item is "b".
                // An empty array adds nothing.
                if (value != null &&
                    value.getClass().isArray())
                {
                    // resolves array data.

                    final int arrayLength = Array.getLength (value);

                    if (arrayLength > 0)
                    {
                        if (arrayLength > this.maxRepeatCount)
                        {
                            this.maxRepeatCount = arrayLength;
                        } //if

                        final Object item = Array.get (value,
                                                       this.repeatCount % arrayLength);

                        buf.append (item);
                    } //if
                } //if
                else
                {
                    // resolves normal data or placeholder name.

                    buf.append (value == null ? "${" + key + "}" : value);
                } //else

                pos = matcher.end (0);
            } //while

            // Keeps the text after the last match, or all of the text when nothing matched.
            if (pos != text.length())
            {
                buf.append (text.substring (pos));
            } //if

            // A link keeps the text's font and points to the url as given; Breaker is tested after
            // HyperLink and draws a newline whatever its text.
            if (t instanceof HyperLink)
            {
                final String url = ((HyperLink)t).getUrl();
                final Anchor a = new Anchor (buf.toString(),
                                             font);
                a.setReference (url);

                ret.add (a);
            } //if
            else if (t instanceof Breaker)
            {
                ret.add (Chunk.NEWLINE);
            } //else if
            else
            {
                final String s = buf.toString();

                // A text that is exactly one form feed after substitution starts a new page
                // instead of being printed.
                if (s.equals ("\f"))
                {
                    ret.add (Chunk.NEXTPAGE);
                } //if
                else
                {
                    final Chunk c = new Chunk (s,
                                               font);
                    // The underline is 0.5 thick and sits a quarter of the font size below the
                    // baseline, -2.25 at size 9.
                    if (underline (ep.getString ("text-decoration")))
                    {
                        c.setUnderline (0.5f,
                                        -fontSize * 0.25f);
                    } //if

                    ret.add (c);
                } //else
            } //else
        } //for

        return ret;
    } //createPdfParagraph

    /**
     * Builds a full-width iText table whose column widths come from the first row; each row is
     * drawn at least once, and again while array placeholders in its cells still have items left.
     */
    private
    PdfPTable createPdfTable (final Table table,
                              final ElementProperties properties,
                              final TemplateContext context)
            throws DocumentException,
                   IOException

    {
        final int colsCount = table.getColumnsCount();
        final PdfPTable ret;

        // An empty table is built with a single column.
        if (table.isEmpty()) {
            ret = new PdfPTable (1);
        } //if
        else {
            ret = new PdfPTable (colsCount);
        } //else

        ret.setWidthPercentage (100.0f);

        // A single column gets width 1, which is the whole table width.
        if (colsCount == 1) {
            ret.setWidths (new int [] { 1 });
        } //if
        else {
            // First-row cells of width 30 spanning 1 and width 0 spanning 2 give the widths {30,
            // 1, 1}; the widths are relative, since the table fills 100% of the width.
            final int [] columnWidths = new int [colsCount];
            int i = 0;

            // a cell of the first row gives its width, at least 1, to each column it spans.
            for (final TableCell cell : table.get (0))
            {
                for (int j = 0;
                     j < cell.getColSpan();
                     j++)
                {
                    columnWidths [i++] = Math.max (cell.getWidth(),
                                                   1);
                } //for
            } //for

            ret.setWidths (columnWidths);
        } //else

        // Table classes extend the given properties for alignment and margins only; the paragraphs
        // in the cells are built from the given properties, not from these.
        final ElementProperties tp =
                ElementProperties.extend (properties,
                                          props (this.tableProperties,
                                                 table.getClassName()));
        ret.setHorizontalAlignment (alignment (tp.getString ("align")));
        ret.setSpacingAfter (tp.getFloat ("margin-bottom"));
        ret.setSpacingBefore (tp.getFloat ("margin-top"));

        for (final TableRow row : table)
        {
            // [boundary] A determined table row that has no array reference of any cell.

            this.repeatCount = 0;
            this.maxRepeatCount = 0;

            // The row is drawn once; if any cell read an array, maxRepeatCount now holds the
            // longest length, and the row is drawn again until repeatCount reaches it. Arrays of 3
            // and 2 items give three copies, with the shorter array showing items 0, 1, 0.
            do {
                for (final TableCell cell : row)
                {
                    final PdfPCell pc = new PdfPCell();
                    // Cells are centered both ways, with 5 points of bottom padding and none at
                    // the top.
                    pc.setHorizontalAlignment (PdfPCell.ALIGN_CENTER);
                    pc.setVerticalAlignment (PdfPCell.ALIGN_MIDDLE);
                    pc.setPaddingTop (0.0f);
                    pc.setPaddingBottom (5.0f);
                    pc.setNoWrap (false);

                    for (final Paragraph p : cell)
                    {
                        pc.addElement (createPdfParagraph (p,
                                                           properties,
                                                           context));
                    } //for

                    pc.setColspan (cell.getColSpan());
                    pc.setRowspan (cell.getRowSpan());

                    ret.addCell (pc);
                } //for

                this.repeatCount += 1;

            } while (this.repeatCount < this.maxRepeatCount);
        } //for

        return ret;
    } //createPdfTable

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public
    void close ()
            throws Exception

    {
    } //close
} //class PdfTemplate
