/*
 * Maps a fixed entrance id to its title and its bonus in yuan. Ids 0, 1 and 2 have their own
 * values, and any other id, such as 4, falls through to the ad entrance (广告红包, 5).
 */
package com.evralix.lmsq.api.bean;

/**
 * A fixed home entrance: 0 群红包, 1 摇一摇, 2 彩铃, 4 广告.
 */
public class HomeEntrance {

    private int _id;

    public HomeEntrance(int id) {
        _id = id;
    }

    public String getTitle() {
        switch (_id) {
            case 0:
                return "群红包";
            case 1:
                return "摇一摇";
            case 2:
                return "彩铃红包";
            default:
                return "广告红包";
        }
    }

    /**
     * The bonus in yuan.
     */
    public int getBonus() {
        switch (_id) {
            case 0:
                return 50;
            case 1:
                return 20;
            case 2:
                return 10;
            default:
                return 5;
        }
    }
}
