/*
 * Maps one Post table row: text, an optional photo file, the author pointer and flags for
 * anonymity, visibility, web and banner. PostActivity reads the content, photo, author and
 * anonymous flag. When anonymous is set, it shows 匿名 in place of the author's name.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * Forum post (table Post).
 */
public class Post extends BmobObject {

    private String content;
    /**
     * Wrapper type; PostActivity unboxes it in an if, so a row needs it set for the post screen to
     * show.
     */
    private Boolean anonymous;
    private Boolean visible;
    private Boolean web;
    private String url;
    private Boolean banner;
    private BmobFile photo;
    /**
     * PostActivity includes this pointer to get the username, and uses its object id for likes and
     * the owner check.
     */
    private _User author;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getWeb() {
        return web;
    }

    public void setWeb(Boolean web) {
        this.web = web;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getBanner() {
        return banner;
    }

    public void setBanner(Boolean banner) {
        this.banner = banner;
    }

    public BmobFile getPhoto() {
        return photo;
    }

    public void setPhoto(BmobFile photo) {
        this.photo = photo;
    }

    public _User getAuthor() {
        return author;
    }

    public void setAuthor(_User author) {
        this.author = author;
    }
}
