package net.renlanor.poenews.objects;

import java.io.Serializable;

/**
 * One news item of the server's feed; Gson fills it by field name. pubDateTimeStamp is in seconds.
 */
public class NewsItem implements Serializable {
    private String title;
    private String description;
    private String pubDate;
    private int pubDateTimeStamp;
    private String link;
    private String guid;
    private String category;
    private String reallink;
    private boolean flag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public int getPubDateTimeStamp() {
        return pubDateTimeStamp;
    }

    public void setPubDateTimeStamp(int pubDateTimeStamp) {
        this.pubDateTimeStamp = pubDateTimeStamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReallink() {
        return reallink;
    }

    public void setReallink(String reallink) {
        this.reallink = reallink;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
