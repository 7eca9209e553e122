/*
 * Holds one gem record that Gson fills from JSON, with each field bound to its JSON key by
 * @SerializedName. The class is Serializable so whole instances can be passed or stored, and the
 * ordering from compareTo looks only at the support flag. Apart from that, the getters and setters
 * read and write the fields directly, with no checks.
 */
package net.renlanor.poenews.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gem implements Serializable,Comparable<Gem> {
    /**
     * Gson matches JSON keys to these annotation strings rather than to field names, so renaming a
     * field is harmless, but changing a key string stops that value from being read.
     */
    @SerializedName("required_lvl")
    int required_lvl;
    @SerializedName("gemtags")
    String[] gemtags;
    /**
     * The JSON key is isactive while the field is active; the same key/field split applies to
     * issupport, isvaal and isreward.
     */
    @SerializedName("isactive")
    boolean active;
    @SerializedName("issupport")
    boolean support;
    @SerializedName("iconpath")
    String iconpath;
    @SerializedName("isvaal")
    boolean vaal;
    @SerializedName("color")
    String color;
    @SerializedName("isreward")
    boolean reward;
    @SerializedName("name")
    String name;

    /**
     * The parameter order differs from the field order, so callers must pass required_lvl, color,
     * reward, support, name, vaal, gemtags, iconpath, active in exactly this sequence.
     */
    public Gem(int required_lvl, String color, boolean reward, boolean support, String name, boolean vaal, String[] gemtags, String iconpath, boolean active) {
        this.required_lvl = required_lvl;
        this.color = color;
        this.reward = reward;
        this.support = support;
        this.name = name;
        this.vaal = vaal;
        this.gemtags = gemtags;
        this.iconpath = iconpath;
        this.active = active;
    }

    public int getRequired_lvl() {
        return required_lvl;
    }

    public void setRequired_lvl(int required_lvl) {
        this.required_lvl = required_lvl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVaal() {
        return vaal;
    }

    public void setVaal(boolean vaal) {
        this.vaal = vaal;
    }

    /**
     * This returns the stored array itself, and setGemtags keeps the caller's array too, so a
     * change made through either reference shows up in this gem.
     */
    public String[] getGemtags() {
        return gemtags;
    }

    public void setGemtags(String[] gemtags) {
        this.gemtags = gemtags;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gems with the same support flag compare as 0, so order within each group is left to the
     * sort; a stable sort such as Collections.sort keeps their input order.
     */
    @Override
    public int compareTo(Gem g) {
        // non-support gems sort before support gems
        return Boolean.valueOf(this.isSupport()).compareTo(g.isSupport());
    }
}
