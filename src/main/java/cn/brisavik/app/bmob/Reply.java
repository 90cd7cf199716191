/*
 * Maps one Reply row that links an author, a recipient and a post with a text. The type flag
 * separates likes from comments. NewsAdapter shows the author's name, the text, the post's content
 * and the time, and opens the post on tap.
 */
package cn.brisavik.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * Comment or like on a post (table Reply), addressed to the recipient.
 */
public class Reply extends BmobObject {

    private String content;
    /**
     * Pointer; its content is filled only when the query that loads replies includes it, while its
     * object id is always present.
     */
    private Post post;
    private _User author;
    /**
     * The user the reply is addressed to, separate from the author who wrote it.
     */
    private _User recipient;
    private Boolean type;//true为点赞
    private Boolean news;
    private Boolean visible;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public _User getAuthor() {
        return author;
    }

    public void setAuthor(_User author) {
        this.author = author;
    }

    public _User getRecipient() {
        return recipient;
    }

    public void setRecipient(_User recipient) {
        this.recipient = recipient;
    }

    public Boolean getType() {
        return type;
    }

    public void setType(Boolean type) {
        this.type = type;
    }

    public Boolean getNews() {
        return news;
    }

    public void setNews(Boolean news) {
        this.news = news;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
