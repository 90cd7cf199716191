/*
 * Maps one Update table row: title, content, download url, author and a Boolean flag.
 * UpdateAdapter shows only the title, content and creation time.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * App update record (table Update); the update flag marks one to announce and list.
 */
public class Update extends BmobObject {

    /**
     * Wrapper: null when unset, so a check that unboxes it throws; Boolean.TRUE.equals handles
     * that case.
     */
    private Boolean update;
    private String title;
    private String content;
    private String url;//下载地址
    private _User author;

    public Boolean getUpdate() {
        return update;
    }

    public void setUpdate(Boolean update) {
        this.update = update;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public _User getAuthor() {
        return author;
    }

    public void setAuthor(_User author) {
        this.author = author;
    }
}
