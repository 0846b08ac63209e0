/*
 * Public-field record for one stored item: id, type, key, attribute map, arbitrary payload, a
 * string and six long slots.
 */
package com.bramezo.sdk.db.bean;

import java.util.Map;

public class TData {
	public long _id;
	public int type;
	public String guid; // 唯一标识
	public Map<String,Object> attr;
	public Object data;
	public String extra;
	public long extra1;
	public long extra2;
	public long extra3;
	public long extra4;
	public long extra5;
	public long extra6;

	@Override
    public String toString() {
        // String concatenation prints null fields as "null" and renders attr and data through
        // their own toString.
        return "TData [_id=" + _id + ", type=" + type + ", guid=" + guid + ", attr=" + attr + ", data=" + data
                + ", extra=" + extra + ", extra1=" + extra1 + ", extra2=" + extra2 + ", extra3=" + extra3 + ", extra4="
                + extra4 + ", extra5=" + extra5 + ", extra6=" + extra6 + "]";
    }
}
