package org.xx.armory.docs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 文档输出的模板定义接口。
 */
public interface Template {
	/**
	 * 获取当前模板内的文档标题。
	 * 
	 * @return 一个返回当前模板内的文档标题。
	 */
	String getTitle();

	/**
	 * 获取当前模板内的文档作者名称。
	 * 
	 * @return 一个返回当前模板内的文档作者名称。
	 */
	String getAuthor();

	/**
	 * 获取当前模板内的文档主题。
	 * 
	 * @return 一个返回当前模板内的文档主题。
	 */
	String getSubject();

	/**
	 * 获取当前模板内文档的关键字。
	 * 
	 * @return 一个表示当前模板内文档的关键字数组。
	 */
	String[] getKeywords();

	/**
	 * 输出当前模板的文档内容到指定的输出流。
	 * <p>
	 * 根据模板和上下文（context）内容，将文档内容写出到由 out 参数代表的输出流对象中。
	 * <p>
	 * 除非另有说明，模板对象不应关闭 out 参数代表的字节输出流。<strong>如果模板对象不应当关闭该字节输出流，那么为避免误关闭字节输出流，模板对象不应在
	 * out 参数上调用 <code>OutputStream.close()</code> 方法。</strong>
	 * 
	 * @param out
	 *          一个代表输出流对象。
	 * @param context
	 *          模板输出的上下文，提供渲染模板时文档目标数据内容在模板中的替换内容。
	 * @throws IOException
	 *           写出数据到指定的字节输出流时发生异常。
	 */
	void render(OutputStream out, TemplateContext context) throws IOException;
}
