/*
 * Data holder for version update info: version, description, download url, force flag and uuid.
 */
package com.dranelor.tvgo.bean;

public class VersionBean {
    public String version;
    public String desc;
    public String url;
    public int forceUpdate;
    public String uuid;
}
