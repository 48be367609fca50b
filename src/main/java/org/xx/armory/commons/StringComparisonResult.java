package org.xx.armory.commons;

import org.apache.commons.lang3.CharUtils;

/**
 * 字符串比较结果类。
 */
public final class StringComparisonResult
{
    /**
     * 可以使用的一个空实例。
     */
    final static StringComparisonResult NONE=new StringComparisonResult(-1,null,null);

    /**
     * 第一个不同的字符的位置。
     */
    private final int diffPos;

    /**
     * 第一个字符串中的位于 {@code diffPos} 的字符。
     */
    private final Character ch1;

    /**
     * 第二个字符串中的位于 {@code diffPos} 的字符。
     */
    private final Character ch2;

    /**
     * 构造方法。
     *
     * @param diffPos 第一个不同的字符的位置。
     * @param ch1 第一个字符串中的位于 {@code diffPos} 的字符。
     * @param ch2 第二个字符串中的位于 {@code diffPos} 的字符。
     */
    private StringComparisonResult(int diffPos,Character ch1,Character ch2)
    {
        // ch1 and ch2 may be null, and toString prints a null character as an empty string.
        this.diffPos=diffPos;
        this.ch1=ch1;
        this.ch2=ch2;
    }

    /**
     * 根据指定的参数构造一个实例。
     *
     * @param diffPos 第一个不同的字符的位置。本参数必须大于或等于0。
     * @param ch1 第一个字符串中的位于 {@code diffPos} 的字符。
     * @param ch2 第二个字符串中的位于 {@code diffPos} 的字符。
     *
     * @return 字符串比较结果类。
     */
    public static StringComparisonResult of(int diffPos,Character ch1,Character ch2)
    {
        // diffPos is not checked. A negative value gives an instance that isSame reports as having
        // no difference.
        return new StringComparisonResult(diffPos,ch1,ch2);
    }

    /**
     * 对字符进行格式化。
     *
     * @param ch 要格式化的字符。
     *
     * @return 格式化后的字符。
     */
    private static String formatCh(Character ch)
    {
        //noinspection SpellCheckingInspection
        return ch!=null ? (CharUtils.isAsciiPrintable(ch) ? "'"+ch+"'("+
                                                            CharUtils.unicodeEscaped(ch)+")" : "<?>("+
                                                                                               CharUtils.unicodeEscaped(
                                                                                                       ch)+")") : "";
    }

    /**
     * 单元测试。
     *
     * @param args 运行参数。
     */
    public static void main(String[] args)
    {
        System.out.println(new StringComparisonResult(3,null,'中'));
    }

    /**
     * 查看两个字符串是否相同（即没有区别）。
     *
     * @return 如果字符串相同返回{@code true}，字符串不同返回{@code false}。
     */
    public final boolean isSame()
    {
        // Any negative position, such as the -1 used by NONE, means no difference.
        return diffPos < 0;
    }

    /**
     * 获取结果的字符串表示。
     *
     * @return 结果的字符串表示。
     */
    @Override
    public final String toString()
    {
        if(diffPos < 0)
        {
            return "no diff";
        }
        else
        {
            return "diff at ["+diffPos+"] "+formatCh(ch1)+" != "+formatCh(ch2);
        }
    }
}
