/*
 * Exercises the document templates end to end: a DocumentFactory parses a template resource into a
 * Document of blocks, a template class renders it with a TemplateContext into bytes, and the bytes
 * are read back to check the result. The PDF result is checked through text extraction and page
 * resources. The Word 2003 result is reloaded with the same factory and compared through the
 * Document's toString form, where a table row of ${...} placeholders bound to arrays becomes one
 * row per element.
 */
package org.xx.armory.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.xx.armory.docs.impl.PdfTemplate;
import org.xx.armory.docs.impl.Word2003Template;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class DocumentsTest {
    /**
     * Expected toString form of the paragraph that the loaded and the rendered Word document
     * share; it holds no placeholders, so rendering must leave it unchanged.
     */
    private static final String BODY = "<p class=\"\"><span class=\"\" >Hello </span><span class=\"strong\" >bold</span>"
            + "<span class=\"\" > text </span><a class=\"\" href=\"http://example.com/\">link</a><br/>"
            + "<span class=\"\" >next line</span></p>\n";
    /**
     * Expected tail of both dumps: the last table row, the page break and the second-page
     * paragraph.
     */
    private static final String END = "<tr><td><p class=\"[TD]\"><span class=\"\" >End</span></p></td></tr>\n"
            + "</table>\n<page-breaker />\n<p class=\"\"><span class=\"\" >Second page</span></p>\n";

    private static TemplateContext context() {
        // The key is spelled " Title" while the templates use ${title}; the assertions below
        // expect the two to match, giving "Report Q3".
        final TemplateContext context = new TemplateContext(Map.of(" Title", "Q3"));
        // Parallel arrays of equal length: element i of names pairs with element i of scores, so
        // the row holding both placeholders renders twice, as Alice 90 and Bob 85.
        context.put("names", new String[]{"Alice", "Bob"});
        context.put("scores", new Integer[]{90, 85});
        return context;
    }

    private static String row(String name, String score) {
        return "  <tr><td><p class=\"[TD]\"><span class=\"\" >" + name + "</span></p></td>"
                + "<td><p class=\"[TD]\"><span class=\"\" >" + score + "</span></p></td></tr>\n";
    }

    private static Document load(DocumentFactory factory, String resource) throws Exception {
        // The resource name resolves relative to this class's package, and the stream is closed
        // once the factory has read it.
        try (InputStream stream = DocumentsTest.class.getResourceAsStream(resource)) {
            return factory.load(stream);
        }
    }

    @Test
    public void rendersHtmlToPdf() throws Exception {
        final Document doc = load(DocumentFactory.getHtmlFactory(), "report.html");
        final ElementProperties documentProperties = new ElementProperties();
        documentProperties.put("font-family", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        documentProperties.put("font-size", 10);
        final ElementProperties strong = new ElementProperties();
        strong.put("font-weight", "bold");
        strong.put("color", 0x336699);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The last argument maps the style class "strong", used by a span in the template, to the
        // bold, coloured properties built above.
        new PdfTemplate(doc, "Report", "armory", "test", null, documentProperties, null, null, Map.of("strong", strong))
                .render(out, context());

        final PdfReader reader = new PdfReader(out.toByteArray());
        // The second page comes from the page break before "Second page".
        assertEquals(2, reader.getNumberOfPages());
        final String first = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(first, first.contains("Report Q3") && first.contains("Hello bold text link Q3"));
        assertTrue(first, first.contains("Scores") && first.contains("Alice 90") && first.contains("Bob 85"));
        // No unreplaced placeholder may reach the output.
        assertFalse(first, first.contains("${"));
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Second page"));
        // A fill opacity of zero in any extended graphics state on page 1 would draw text
        // invisibly, so each one that is set must be positive.
        final PdfDictionary states = reader.getPageResources(1).getAsDict(PdfName.EXTGSTATE);
        for (PdfName name : states == null ? Set.<PdfName>of() : states.getKeys()) {
            final PdfNumber fillOpacity = states.getAsDict(name).getAsNumber(PdfName.ca);
            assertTrue(name.toString(), fillOpacity == null || fillOpacity.floatValue() > 0);
        }
    }

    @Test
    public void contextGivesValuesAsStrings() {
        final TemplateContext context = context();
        context.put("total", 175);
        assertEquals("175", context.getString("total"));
        assertEquals("90", context.getString("scores", 0));
    }

    @Test
    public void loadsAndWritesWord2003Xml() throws Exception {
        final Document doc = load(DocumentFactory.getWord2003Factory(), "report.xml");
        assertEquals("<p class=\"Heading1\"><span class=\"\" >Report ${title}</span></p>\n" + BODY + "<table>\n"
                + row("Name", "Score") + row("${names}", "${scores}") + "  " + END, doc.toString());
        Table table = null;
        // The loop keeps the last Table block it meets; the document holds a single table.
        for (Block block : doc) {
            table = block instanceof Table ? (Table) block : table;
        }
        // Row 0, column 1 is the Score header cell; row 2 is the End row, whose single cell spans
        // both columns.
        assertEquals(2000, table.get(0).get(1).getWidth());
        assertEquals(2, table.get(2).get(0).getColSpan());

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Word2003Template(doc).render(out, context());
        // Reloading the rendered bytes with the same factory lets the result be compared in the
        // same toString form as the template.
        final Document rendered = DocumentFactory.getWord2003Factory().load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("<p class=\"Heading1\"><span class=\"\" >Report Q3</span></p>\n" + BODY + "<table>\n"
                + row("Name", "Score") + row("Alice", "90") + row("Bob", "85") + "  " + END, rendered.toString());
    }
}
