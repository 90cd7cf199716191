/*
 * A notice row with a title and content; NoticeAdapter shows both along with the inherited
 * creation time.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Notice row (table Notice).
 */
public class Notice extends BmobObject {

    private String title;
    private String content;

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
}
