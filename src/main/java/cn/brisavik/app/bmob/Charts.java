package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Best time of a user for one drill type (table Charts).
 */
public class Charts extends BmobObject {

    private _User user;
    private String type;//题目类型(标题)
    private Double achievement;//用时，秒

    public _User getUser() {
        return user;
    }

    public void setUser(_User user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getAchievement() {
        return achievement;
    }

    public void setAchievement(Double achievement) {
        this.achievement = achievement;
    }
}
