/*
 * Spells a BigDecimal amount as an uppercase Chinese currency string. The integer part is split
 * into decimal digits, which are then walked from the highest place down, adding digit characters,
 * place units and single 零 fillers. The fractional part is cut to two places and written as 角 and
 * 分, or replaced by 整 when it is zero.
 */
package org.xx.armory.commons;

import java.math.BigDecimal;

/**
 * 中文货币单位计算器.
 *
 */
public final class CurrencyFormatter {

    private static final String[] CURRENCY_DIGIT_HZ = new String[]{"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String CURRENCY_HZ_YI = "亿";
    private static final String CURRENCY_HZ_WAN = "万";
    private static final String CURRENCY_HZ_QIAN = "仟";
    private static final String CURRENCY_HZ_BAI = "佰";
    private static final String CURRENCY_HZ_SHI = "拾";
    private static final String CURRENCY_HZ_YUAN = "元";
    private static final String CURRENCY_HZ_ZHEN = "整";
    private static final String CURRENCY_HZ_JIAO = "角";
    private static final String CURRENCY_HZ_FEN = "分";
    /**
     * Place units indexed by a digit's position counted from the ones place, so 万 sits at 4 and 12
     * and 亿 at 8.
     */
    private static final String[] CURRENCY_DIGIT_HZ_UNIT = new String[]{CURRENCY_HZ_YUAN,
        CURRENCY_HZ_SHI, CURRENCY_HZ_BAI, CURRENCY_HZ_QIAN, CURRENCY_HZ_WAN, CURRENCY_HZ_SHI,
        CURRENCY_HZ_BAI, CURRENCY_HZ_QIAN, CURRENCY_HZ_YI, CURRENCY_HZ_SHI, CURRENCY_HZ_BAI, CURRENCY_HZ_QIAN,
        CURRENCY_HZ_WAN, CURRENCY_HZ_SHI, CURRENCY_HZ_BAI, CURRENCY_HZ_QIAN};

    private CurrencyFormatter() {
        throw new UnsupportedOperationException();
    }

    /**
     * 将一个浮点数转换成中文货币表达方式.
     *
     * @param amount
     *     货币数字, 可以为<code>null</code>.
     * @return
     *     中文货币数字, 如果 amount 为 <code>null</code> 则返回空的字符串.
     */
    public static String toHz(BigDecimal amount) {
        if (amount == null) {
            return "";
        } else if (amount.compareTo(BigDecimal.ZERO) == 0) {
            // Zero yields 零元 without the trailing 整.
            return CURRENCY_DIGIT_HZ[0] + CURRENCY_DIGIT_HZ_UNIT[0];
        }
        StringBuilder sb = new StringBuilder();
        final int BUFFER_SIZE = 32;
        int[] buffer = new int[BUFFER_SIZE];

        // 转换整数部分.
        long l = amount.longValue();
        if (l < 0) {
            l = -l; // 取绝对值, 符号被忽略.
        }
        if (l != 0) {
            int i = 0;
            // Digits are stored lowest first; afterwards i indexes the highest digit, e.g. 1005
            // gives buffer 5,0,0,1 and i = 3.
            for (; l >= 10; l /= 10) {
                buffer[i++] = (int)(l % 10);
            }
            buffer[i] = (int)l;
            boolean prevZero = false;
            for (; i >= 0; --i) {
                int d = buffer[i];
                if (d == 0) {
                    // A zero at the 元, 万 or 亿 place still emits its unit, except 万 when the three
                    // digits above it are also zero; 100000000 gives 壹亿元, not 壹亿万元.
                    if ((i % 4) == 0 && ((i % 8) == 0 || buffer[i + 1] + buffer[i + 2] + buffer[i + 3] != 0)) {
                        sb.append(CURRENCY_DIGIT_HZ_UNIT[i]);
                    }
                    prevZero = true;
                    continue;
                }
                // A run of zeros collapses into one 零 before the next nonzero digit: 1005 gives
                // 壹仟零伍元.
                if (prevZero) {
                    sb.append(CURRENCY_DIGIT_HZ[0]);
                }
                sb.append(CURRENCY_DIGIT_HZ[d]);
                sb.append(CURRENCY_DIGIT_HZ_UNIT[i]);
                prevZero = false;
            }
        }

        // 小数部分. 乘上100之后, 判断整数的位数. 注意此处计算小数位和 43.499999999 之类的问题.
        long integerCents = amount.longValue() * 100;
        // Both values truncate toward zero, so 43.499 gives 4300 and 4349, leaving 49 cents and
        // dropping any further places.
        long totalCents = amount.movePointRight(2).longValue();
        // For negative amounts totalCents is the smaller value, so the subtraction is flipped to
        // keep cents positive: -1.25 gives 125 - 100 = 25.
        final int cents = (int)(totalCents > integerCents ? (totalCents - integerCents) : (integerCents - totalCents));
        if (cents != 0) {
            final int jiao = cents / 10;
            final int fen = cents % 10;
            // 角
            if (jiao != 0) {
                sb.append(CURRENCY_DIGIT_HZ[jiao]);
                sb.append(CURRENCY_HZ_JIAO);
            }
            // 分
            if (fen != 0) {
                sb.append(CURRENCY_DIGIT_HZ[fen]);
                sb.append(CURRENCY_HZ_FEN);
            }
        } else {
            sb.append(CURRENCY_HZ_ZHEN);
        }

        return sb.toString();
    }
}
