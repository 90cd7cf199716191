package cn.brisavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper for the rounds' on-screen keypad: reads the question and taps keys by the text they show. */
public final class Keypad {
    private static final int[] KEYS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.zero, R.id.negative};
    private static final Pattern QUESTION = Pattern.compile("(-?\\d+)([+\\-×÷])(-?\\d+)=");

    private Keypad() {
    }

    /** The question the round shows now, e.g. "3+5=". */
    public static String question(Activity round) {
        return ((TextView) round.findViewById(R.id.title)).getText().toString();
    }

    /** Works out the answer of a question text such as "12÷4=". */
    public static String answer(String question) {
        Matcher m = QUESTION.matcher(question);
        if (!m.matches()) throw new AssertionError("not a question: " + question);
        BigInteger a = new BigInteger(m.group(1)), b = new BigInteger(m.group(3));
        switch (m.group(2)) {
            case "+": return a.add(b).toString();
            case "-": return a.subtract(b).toString();
            case "×": return a.multiply(b).toString();
            default: return a.divide(b).toString();
        }
    }

    /** An answer of the same length that is wrong: the last digit moved on by one. */
    public static String wrong(String answer) {
        char last = answer.charAt(answer.length() - 1);
        return answer.substring(0, answer.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
    }

    /** Taps, for each character, the key that shows it (keys may be relabelled by the settings). */
    public static void type(Activity round, String text) {
        for (char c : text.toCharArray()) {
            TextView key = null;
            for (int id : KEYS) {
                TextView view = round.findViewById(id);
                if (view.getText().toString().equals(String.valueOf(c))) key = view;
            }
            if (key == null) throw new AssertionError("no key shows " + c);
            key.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the question on screen correctly. */
    public static void solve(Activity round) {
        type(round, answer(question(round)));
    }

    /** Answers it in prepend input: the minus first, then the digits from the last one. */
    public static void solveBackwards(Activity round) {
        String answer = answer(question(round)), sign = answer.startsWith("-") ? "-" : "";
        type(round, sign + new StringBuilder(answer.substring(sign.length())).reverse());
    }

    /** The labels of the nine digit keys, sorted: "123456789" when each digit is on one key. */
    public static String digitKeys(Activity round) {
        char[] labels = new char[9];
        for (int i = 0; i < 9; i++) labels[i] = ((TextView) round.findViewById(KEYS[i])).getText().charAt(0);
        Arrays.sort(labels);
        return new String(labels);
    }
}
