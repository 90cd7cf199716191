/*
 * Holds one user's app preferences as a Bmob cloud row: extending BmobObject lets the Bmob SDK
 * save, update and query it, with these fields as its columns. Each flag is a nullable Boolean,
 * theme is an int code, and user ties the row to its owner. Callers set fields through the setters
 * before saving and read them back after a query.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

public class Setting extends BmobObject {

    /**
     * The flags are boxed, so one that was never set reads as null rather than false, and unboxing
     * it directly, as in if (getShock()), throws a NullPointerException.
     */
    private Boolean shock;
    private Boolean schulte;
    private Boolean keyboard;
    private Boolean question;
    private Boolean countdown;
    private Boolean custom;
    private Boolean stopCountdown;
    private Boolean inputMethod;
    /**
     * As a primitive, theme reads 0 on a new Setting until setTheme is called.
     */
    private int theme;
    private Boolean soundEffect;
    private Boolean nonnegative;//不出现负数结果
    /**
     * Stays null until setUser is called, so the row has no owner link.
     */
    private _User user;

    public _User getUser() {
        return user;
    }

    public void setUser(_User user) {
        this.user = user;
    }

    public Boolean getShock() {
        return shock;
    }

    public void setShock(Boolean shock) {
        this.shock = shock;
    }

    public Boolean getSchulte() {
        return schulte;
    }

    public void setSchulte(Boolean schulte) {
        this.schulte = schulte;
    }

    public Boolean getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(Boolean keyboard) {
        this.keyboard = keyboard;
    }

    public Boolean getQuestion() {
        return question;
    }

    public void setQuestion(Boolean question) {
        this.question = question;
    }

    public Boolean getCountdown() {
        return countdown;
    }

    public void setCountdown(Boolean countdown) {
        this.countdown = countdown;
    }

    public Boolean getCustom() {
        return custom;
    }

    public void setCustom(Boolean custom) {
        this.custom = custom;
    }

    public Boolean getStopCountdown() {
        return stopCountdown;
    }

    public void setStopCountdown(Boolean stopCountdown) {
        this.stopCountdown = stopCountdown;
    }

    public Boolean getInputMethod() {
        return inputMethod;
    }

    public void setInputMethod(Boolean inputMethod) {
        this.inputMethod = inputMethod;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public Boolean getSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(Boolean soundEffect) {
        this.soundEffect = soundEffect;
    }

    public Boolean getNonnegative() {
        return nonnegative;
    }

    public void setNonnegative(Boolean nonnegative) {
        this.nonnegative = nonnegative;
    }
}
