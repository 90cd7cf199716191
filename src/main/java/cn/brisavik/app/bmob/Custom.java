/*
 * Maps one saved drill row in the Custom table. Each row carries number settings, an operator
 * array, a question count and time, and the challenge fields used once a drill is published: the
 * open flag, rule, reward, precautions and poster. Every number and flag is a wrapper type, so any
 * of them can read as null for a row where it was never set. Callers that unbox one must handle
 * that case.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * Saved drill (table Custom): a practice or custom setup, and the challenge published from it.
 * Wrapper types, so an update sets only the columns given.
 */
public class Custom extends BmobObject {

    private String remarks;
    /**
     * The getter returns this same array instance and the setter stores the one given, so changing
     * the array changes this object.
     */
    private char[] symbol;//运算符
    /**
     * Pointer to the user who saved the drill; its fields are filled only when the query includes
     * it.
     */
    private _User author;
    private Integer oneup;
    private Integer onedown;
    private Integer twoup;
    private Integer twodown;
    private Integer select;
    /**
     * Integer wrapper: null when unset, and unboxing it then throws NullPointerException.
     */
    private Integer questionnum;
    private Integer time;
    private String type;//"练习"或"自定义"
    private Boolean open;//赛事是否开放
    private String rule;
    private String reward;
    private String precautions;
    /**
     * A BmobFile reference; the image is reached through its getUrl, as PostActivity does for post
     * photos.
     */
    private BmobFile photo;//赛事海报

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public char[] getSymbol() {
        return symbol;
    }

    public void setSymbol(char[] symbol) {
        this.symbol = symbol;
    }

    public _User getAuthor() {
        return author;
    }

    public void setAuthor(_User author) {
        this.author = author;
    }

    public Integer getOneup() {
        return oneup;
    }

    public void setOneup(Integer oneup) {
        this.oneup = oneup;
    }

    public Integer getOnedown() {
        return onedown;
    }

    public void setOnedown(Integer onedown) {
        this.onedown = onedown;
    }

    public Integer getTwoup() {
        return twoup;
    }

    public void setTwoup(Integer twoup) {
        this.twoup = twoup;
    }

    public Integer getTwodown() {
        return twodown;
    }

    public void setTwodown(Integer twodown) {
        this.twodown = twodown;
    }

    public Integer getSelect() {
        return select;
    }

    public void setSelect(Integer select) {
        this.select = select;
    }

    public Integer getQuestionnum() {
        return questionnum;
    }

    public void setQuestionnum(Integer questionnum) {
        this.questionnum = questionnum;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getPrecautions() {
        return precautions;
    }

    public void setPrecautions(String precautions) {
        this.precautions = precautions;
    }

    public BmobFile getPhoto() {
        return photo;
    }

    public void setPhoto(BmobFile photo) {
        this.photo = photo;
    }
}
