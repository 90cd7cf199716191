package cn.brisavik.app.utils;

import java.math.BigInteger;

/**
 * One question with BigInteger operands, used by the practice, custom and challenge rounds. Like
 * Formula, the result is worked out here, so an unknown operator or a zero divisor throws on the
 * producer thread; the object never changes after it is built.
 */
public class MaxFormula {
    private final String maxFormula;
    private final BigInteger result;

    public MaxFormula(BigInteger first, BigInteger second, char operator) {
        switch (operator) {
            case '+':
                result = first.add(second);
                break;
            case '-':
                result = first.subtract(second);
                break;
            case '×':
                result = first.multiply(second);
                break;
            case '÷':
                result = first.divide(second);
                break;
            default:
                throw new IllegalArgumentException("运算符错误：" + operator);
        }
        maxFormula = first + String.valueOf(operator) + second + "=";
    }

    //题目，以"="结尾
    public String getMaxFormula() {
        return maxFormula;
    }

    //当前题已是最后一题时，下一题位置显示的文字
    public String getMaxFormula(BigInteger none) {
        return "无";
    }

    public BigInteger getResult() {
        return result;
    }
}
