package cn.brisavik.app.utils;

/**
 * One question of a round with int operands. The result is worked out here, on the producer
 * thread, so an unknown operator or a zero divisor throws where the producer's catch shows the
 * warning dialog. The object never changes after it is built.
 */
public class Formula {
    private final String formula;
    private final int result;

    public Formula(int first, int second, char operator) {
        switch (operator) {
            case '+':
                result = first + second;
                break;
            case '-':
                result = first - second;
                break;
            case '×':
                result = first * second;
                break;
            case '÷':
                result = first / second;
                break;
            default:
                throw new IllegalArgumentException("运算符错误：" + operator);
        }
        formula = first + String.valueOf(operator) + second + "=";
    }

    //题目，以"="结尾
    public String getFormula() {
        return formula;
    }

    //当前题已是最后一题时，下一题位置显示的文字
    public String getFormula(int none) {
        return "无";
    }

    public int getResult() {
        return result;
    }
}
