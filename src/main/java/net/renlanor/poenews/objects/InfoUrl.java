/*
 * Pulls the lng and thr query values out of a URL string and checks lng against a fixed set of
 * language codes. It then rebuilds a query string from whichever values were found. The
 * constructor does all the parsing, and isValid and getParams only read the two fields it sets.
 */
package net.renlanor.poenews.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoUrl {
    private String lng;
    private String thr;
    /**
     * These are static and are replaced by every construction; no other method reads them.
     */
    private static Pattern pattern;
    private static Matcher matcher;

    private List<String> languages = Arrays.asList("gb","fr","ru","th","es","br","de","ko");

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getThr() {
        return thr;
    }

    public void setThr(String thr) {
        this.thr = thr;
    }

    /**
     * Example: "...?lng=fr&thr=123" sets lng "fr" and thr "123". If lng is not directly followed
     * by &thr, only thr is searched, so "...?thr=45&lng=de" gives thr "45" and lng null. An empty
     * capture leaves its field null.
     */
    public InfoUrl(String url){
        pattern = Pattern.compile("lng=([^&]*)&thr=(\\d*)");
        matcher = pattern.matcher(url);

        if(matcher.find()){
            if(!"".equals(matcher.group(1))){this.setLng(matcher.group(1));}
            if(!"".equals(matcher.group(2))){this.setThr(matcher.group(2));}
        }else{
            pattern = Pattern.compile("thr=(\\d*)");
            matcher = pattern.matcher(url);
            if (matcher.find()) {
                if(!"".equals(matcher.group(1))){this.setThr(matcher.group(1));}
            }
        }
    }

    public boolean isValid(){
       // thr is required, but lng may be absent; when present it must be in languages, so lng "us"
       // makes the URL invalid.
       if(this.thr == null || (this.lng != null && !languages.contains(this.lng))) {
           return false;
       }else{
           return true;
       }
    }

    /**
     * Gives "lng=fr&thr=123" for both values, "thr=123" when lng is null, and "" when neither was
     * found.
     */
    public  String getParams(){
        List<String> list = new ArrayList<String>();
        if(lng!=null){list.add("lng="+lng);}
        if(thr!=null){list.add("thr="+thr);}
        return TextUtils.join("&", list);
    }
}
