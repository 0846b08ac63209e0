/*
 * Describes one stream source of a channel and scores it for ordering, favouring the carrier
 * stored under NET_WORK_TYPE, then Other and multi-line networks, then higher type and better
 * quality. The nested classes name the numeric codes used by network, quality and type.
 */
package com.dranelor.tvgo.bean;

import com.dranelor.tvgo.constants.Const;
import com.bramezo.sdk.util.SharedPreferenceUtil;

public class Live {
    public int id;
    public int channelId;
    public String url;
    public int network;//1多线|2电信|3移动|4联通|5其他
    public int type; //播放类型
    public int quality;//画质，1高|2中|3低
    public String source; //来源
    public String updateTime;
    public String createTime;

    //网络线路
    public final static class Network {
        public final static int Multi_Line = 1;
        public final static int CHINANET = 2;
        public final static int UNICOM = 4;
        public final static int CMNET = 3;
        public final static int Other = 5;

    }

    //画质
    public final static class Quality {
        public final static int High = 1;
        public final static int Middle = 2;
        public final static int Low = 3;
    }

    //播放类型
    public final static class Definition {
        public final static int Standard = 1;
        public final static int High = 2;
        public final static int Supper_High = 3;
    }

    /**
     * @return 排序权重，越大越优先
     */
    public int getWeight() {
        // Network sets the hundreds (4 for the stored carrier, 3 for Other, 2 for multi-line, 1
        // otherwise), while 10 * type - quality stays between 7 and 29 for codes 1 to 3, so it
        // only breaks ties. Example: network 2 matching a stored 2, type 2, quality 1 gives 400 +
        // 20 - 1 = 419. With nothing stored the default is Other, which then earns 4.
        int nNet = 1;
        int currNet = SharedPreferenceUtil.getInstance().getInt(Const.NET_WORK_TYPE, Const.Default_Network_Type);
        if (network == currNet) {//运营商
            nNet = 4;
        } else if (network == Network.Other) {
            nNet = 3;
        } else if (network == Network.Multi_Line) {//多线
            nNet = 2;
        }
        // quality 1 is the highest: the smaller it is, the larger the weight
        return 100 * nNet + 10 * type - quality;
    }
}
