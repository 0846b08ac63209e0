/*
 * Holds a channel and its candidate live streams, handed out ordered by weight.
 */
package com.dranelor.tvgo.bean;

import java.util.Collections;
import java.util.List;

public class Channel {
    public int id;
    public int no;
    public String name;
    public String logo;
    public String url;
    public String hdUrl;
    public List<Live> lives;
    public List<Ads> ads;

    private boolean isSort = false;

    /**
     * Sorts lives in place by descending Live.getWeight on the first call only, so a later change
     * to the stored network type does not reorder them.
     */
    public List<Live> getLives() {
        if (!isSort && lives != null && lives.size() > 1)
            Collections.sort(lives, (o1, o2) -> (o2.getWeight() - o1.getWeight()));
        isSort = true;

        return lives;
    }
}
