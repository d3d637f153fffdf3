package cn.teltaren.android.qtapplib.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One volume report of the media channel: the mixed total and each speaker's volume, keyed by
 * the speaker's media uid as a decimal string.
 */
public class VolumnBean {

    private int totalVolume;
    private final Map<String, Integer> volumnMaps = new HashMap<String, Integer>();

    public int getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(int totalVolume) {
        this.totalVolume = totalVolume;
    }

    /**
     * The live map; callers add the speakers to it.
     */
    public Map<String, Integer> getVolumnMaps() {
        return volumnMaps;
    }
}
