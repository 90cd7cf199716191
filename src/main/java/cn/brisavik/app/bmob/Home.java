/*
 * Maps one row of the Home table shown on the home list. A row has a title and category, and
 * either its own number settings or a pointer to a saved Custom drill. The show flag and every
 * number are wrappers, so columns left unset read as null.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Entry of the home list (table Home): a drill, a setup screen or a challenge.
 */
public class Home extends BmobObject {

    private String title;
    private String category;
    /**
     * Pointer to a Custom row; its fields arrive only when the query includes it.
     */
    private Custom custom;
    /**
     * Boolean wrapper: unboxing it for a row where it is unset throws NullPointerException.
     */
    private Boolean show;
    private Integer titleCount;
    private Integer timeRemain;
    private Integer digit;
    private Integer select;
    private Integer num;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Custom getCustom() {
        return custom;
    }

    public void setCustom(Custom custom) {
        this.custom = custom;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Integer getTitleCount() {
        return titleCount;
    }

    public void setTitleCount(Integer titleCount) {
        this.titleCount = titleCount;
    }

    public Integer getTimeRemain() {
        return timeRemain;
    }

    public void setTimeRemain(Integer timeRemain) {
        this.timeRemain = timeRemain;
    }

    public Integer getDigit() {
        return digit;
    }

    public void setDigit(Integer digit) {
        this.digit = digit;
    }

    public Integer getSelect() {
        return select;
    }

    public void setSelect(Integer select) {
        this.select = select;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
