/*
 * Extends BmobUser with profile columns, all stored as strings, numbers included. UserActivity
 * parses experience with Integer.parseInt and subtracts age from the current year, so both must
 * hold decimal digits. It also matches sex against 男 exactly.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobUser;

/**
 * User row (table _User); username, password and mobilePhoneNumber come from BmobUser.
 */
public class _User extends BmobUser {

    /**
     * A URL string that UserActivity passes to Glide as the avatar source.
     */
    private String headportrait;//头像地址
    private String sex;//"男"或"女"
    private String age;//出生年份
    private String signature;
    /**
     * Wrapper type, so it reads as null for users where the column was never set.
     */
    private Boolean admin;
    private String address;
    private String experience;//经验值，十进制数字串
    private String background;

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
