/*
 * Checks Formula (int operands) and MaxFormula (BigInteger operands) against the text they print
 * and the result they compute, for each of the four operators '+', '-', '×' and '÷'. It also
 * checks that each constructor throws on an unknown operator or a zero divisor. The private check
 * helpers keep each case to a single line.
 */
package cn.brisavik.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;

import org.junit.Test;

/** The question classes the rounds are built on: text "a op b=", exact result, bad input. */
public class FormulaTest {

    @Test
    public void formulaWorksEachOperator() {
        check(new Formula(3, 5, '+'), "3+5=", 8);
        check(new Formula(3, 5, '-'), "3-5=", -2);
        check(new Formula(7, 6, '×'), "7×6=", 42);
        check(new Formula(42, 6, '÷'), "42÷6=", 7);
        check(new Formula(0, 9, '×'), "0×9=", 0);
    }

    @Test
    public void formulaRefusesUnknownOperatorAndZeroDivisor() {
        // Only '÷' counts as division; the ASCII slash is an unknown operator.
        assertThrows(IllegalArgumentException.class, () -> new Formula(3, 5, '/'));
        assertThrows(ArithmeticException.class, () -> new Formula(3, 0, '÷'));
    }

    @Test
    public void maxFormulaIsExactBeyondLong() {
        BigInteger big = new BigInteger("99999999999999999999");
        MaxFormula product = new MaxFormula(big, big, '×');
        assertEquals("99999999999999999999×99999999999999999999=", product.getMaxFormula());
        // (10^20 − 1)² = 10^40 − 2·10^20 + 1, a 40-digit number far above Long.MAX_VALUE (about
        // 9.22·10^18), so only exact BigInteger arithmetic gives this value.
        assertEquals(new BigInteger("9999999999999999999800000000000000000001"), product.getResult());
        checkMax(new MaxFormula(BigInteger.valueOf(12), BigInteger.valueOf(30), '+'), "12+30=", 42);
        checkMax(new MaxFormula(BigInteger.valueOf(12), BigInteger.valueOf(30), '-'), "12-30=", -18);
        // A negative first operand keeps its minus sign in the text: "-4×3=".
        checkMax(new MaxFormula(BigInteger.valueOf(-4), BigInteger.valueOf(3), '×'), "-4×3=", -12);
        // Dividing the product back by big has no remainder, so the result must be big exactly;
        // the expected text uses BigInteger's decimal toString.
        checkMax(new MaxFormula(product.getResult(), big, '÷'), product.getResult() + "÷" + big + "=", big);
    }

    @Test
    public void maxFormulaRefusesUnknownOperatorAndZeroDivisor() {
        // Lowercase 'x' is not the multiplication sign '×', so it is refused.
        assertThrows(IllegalArgumentException.class, () -> new MaxFormula(BigInteger.ONE, BigInteger.ONE, 'x'));
        assertThrows(ArithmeticException.class, () -> new MaxFormula(BigInteger.ONE, BigInteger.ZERO, '÷'));
    }

    private static void check(Formula formula, String text, int result) {
        assertEquals(text, formula.getFormula());
        assertEquals(result, formula.getResult());
    }

    /**
     * Wraps the long in a BigInteger so that assertEquals compares two BigIntegers; a boxed Long
     * would never equal a BigInteger.
     */
    private static void checkMax(MaxFormula formula, String text, long result) {
        checkMax(formula, text, BigInteger.valueOf(result));
    }

    private static void checkMax(MaxFormula formula, String text, BigInteger result) {
        assertEquals(text, formula.getMaxFormula());
        assertEquals(result, formula.getResult());
    }
}
