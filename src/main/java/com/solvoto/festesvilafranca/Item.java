/*
 * Holds one social-media post for ItemAdapterSocial: author, text, optional media, link and
 * posting time. Values are set only through the full constructor and read through getters.
 */
package com.solvoto.festesvilafranca;

public class Item
{
    private String nickname;
    private String text;
    private String media;
    private String media_type;
    /**
     * Used by ItemAdapterSocial as a drawable resource id for the network's icon.
     */
    private int source;
    private String profile_image;
    private String link;
    /**
     * Seconds since the epoch as a decimal string; the adapter parses it and multiplies by 1000.
     */
    private String time;

    /**
     * Leaves every field null or 0, so the adapter's getView would fail on such an item.
     */
    public Item()
    {

    }

    public Item(int source, String nickname,  String text, String profile_image, String media, String media_type, String link, String time)
    {
        this.source = source;
        this.nickname = nickname;
        this.text = text;
        this.profile_image = profile_image;
        this.media = media;
        this.media_type = media_type;
        this.link = link;
        this.time = time;
    }

    public int get_source()
    {
        return this.source;
    }

    public String get_nickname()
    {
        return this.nickname;
    }

    public String get_text()
    {
        return this.text;
    }

    public String get_profile_image() { return this.profile_image; }

    public String get_media() {return this.media;}

    public String get_media_type() {return this.media_type;}

    public String get_link() {
        return link;
    }

    public String get_time() {
        return time;
    }
}
