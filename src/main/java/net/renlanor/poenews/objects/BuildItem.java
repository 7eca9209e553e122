package net.renlanor.poenews.objects;

import java.io.Serializable;
import java.util.List;

/**
 * One build thread of the server's list; Gson fills it by field name. listGems and the items'
 * listGems are resolved from the gem names by DatabaseHelper.
 */
public class BuildItem implements Serializable {
    private String forum;
    private String threadId;
    private String pubDate;
    private String title;
    private String views;
    private String spe;
    private String createdBy;
    private String replies;
    private String[] gems;
    private Video[] videos;
    private GemsItem[] gemsInItem;
    private List<Gem> listGems;
    private boolean flag;
    private String buildVersion;

    public static class Video implements Serializable {
        private String title;
        private String href;

        public String getTitle() {
            return title;
        }

        public String getHref() {
            return href;
        }
    }

    public static class GemsItem implements Serializable {
        private String nameItem;
        private String[][] gems;
        private List<List<Gem>> listGems;

        public String getNameItem() {
            return nameItem;
        }

        public String[][] getGems() {
            return gems;
        }

        public List<List<Gem>> getListGems() {
            return listGems;
        }

        public void setListGems(List<List<Gem>> listGems) {
            this.listGems = listGems;
        }
    }

    public String getForum() {
        return forum;
    }

    public void setForum(String forum) {
        this.forum = forum;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getSpe() {
        return spe;
    }

    public void setSpe(String spe) {
        this.spe = spe;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String[] getGems() {
        return gems;
    }

    public Video[] getVideos() {
        return videos;
    }

    public void setVideos(Video[] videos) {
        this.videos = videos;
    }

    public GemsItem[] getGemsInItem() {
        return gemsInItem;
    }

    public void setGemsInItem(GemsItem[] gemsInItem) {
        this.gemsInItem = gemsInItem;
    }

    public List<Gem> getListGems() {
        return listGems;
    }

    public void setListGems(List<Gem> listGems) {
        this.listGems = listGems;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
