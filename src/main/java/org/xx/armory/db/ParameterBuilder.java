package org.xx.armory.db;

/**
 * 查询参数生产工具.
 * <p>
 * 可以使用建造者模式创建查询参数，语法糖，提供更加流畅的调用形式.
 * <p>
 * 示例代码如下：
 * <pre><code>
 * session.newParameter("$param").setType(ParameterType.STRING).setValue("my value").then()
 *     .query("my sql clause with $param", /&#42; mapper &#42;/);
 * </code></pre>
 */
public interface ParameterBuilder {
    /**
     * 设置当前参数的类型.
     *
     * @param type 类型
     *
     * @return 参数生产工具
     */
    ParameterBuilder setType(final ParameterType type);

    /**
     * 设置当前参数的最大空间.
     *
     * @param size 最大空间
     *
     * @return 参数生产工具
     */
    ParameterBuilder setSize(final int size);

    /**
     * 设置当前参数的匹配方式.
     *
     * @param match 匹配方式
     *
     * @return 参数生产工具
     */
    ParameterBuilder setMatch(final MatchType match);

    /**
     * 设置当前参数的输入输出方向.
     *
     * @param directions 输入输出方向
     *
     * @return 参数生产工具
     */
    ParameterBuilder setDirections(final ParameterDirection... directions);

    /**
     * 设置当前参数的值.
     *
     * @param value 参数值
     *
     * @return 参数生产工具
     */
    ParameterBuilder setValue(final Object value);

    /**
     * 根据当前生产参数的配置创建一个新参数.
     *
     * @return 新创建的配置
     */
    Parameter build();

    /**
     * 将新参数添加到参数列表，并返回关联的用于生产该参数的会话，通常是语法糖使用.
     * <p>
     * 语法糖用法见 {@link ParameterBuilder} 接口的说明.
     *
     * @return 会话对象
     */
    Session then();
}
