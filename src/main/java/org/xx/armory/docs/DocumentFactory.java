package org.xx.armory.docs;

import java.io.IOException;
import java.io.InputStream;

import org.xx.armory.docs.impl.HtmlDocumentFactory;
import org.xx.armory.docs.impl.Word2003DocumentFactory;

/**
 * 文档工厂类型，读取某一格式的文档内容，解析获得 {@link Document} 对象。
 */
public abstract class DocumentFactory {
	/**
	 * 构造函数。
	 */
	protected DocumentFactory() {
	}

	/**
	 * 获取一个 Word 2003 格式文档的 DocumentFactory 实现。
	 * 
	 * @return 一个返回 Word 2003 格式文档 DocumentFactory 对象。
	 */
	public static DocumentFactory getWord2003Factory() {
		// Each call returns a new factory instance; nothing is cached or shared.
		return new Word2003DocumentFactory();
	}

	/**
	 * 获取一个 HTML 格式文档的 DocumentFactory 实现。
	 * 
	 * @return 一个返回 HTML 格式文档 DocumentFactory 对象。
	 */
	public static DocumentFactory getHtmlFactory() {
		// Each call returns a new factory instance, as with the Word 2003 factory.
		return new HtmlDocumentFactory();
	}

	/**
	 * 从指定的输入流中读入文档内容。
	 * <p>
	 * 根据当前 DocumentFactory 所实现的文档格式，解析文档元数据和内容等。
	 * <p>
	 * 除非另有说明，实现类不应关闭 input 参数代表的输入流。<strong>如果实现类不应当关闭该输入流，那么为避免误关闭输入流，实现类不应在
	 * input 参数上调用 <code>Closeable.close</code> 方法。</strong>
	 * 
	 * @param input
	 *          表示文档内容的输入流。
	 * @return 一个用于表示当前文档内容的 {@link Document} 对象实例。
	 * @throws IOException
	 *           读取文档内容时发生 I/O 操作异常。
	 */
	public abstract Document load(InputStream input) throws IOException;
}
