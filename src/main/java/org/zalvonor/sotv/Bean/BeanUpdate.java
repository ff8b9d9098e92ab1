/*
 * Plain holder of update details: notes, version, app name, a SHA-512 digest string and a size,
 * all kept as strings. Getters and setters do no checking. With no declared constructor, every
 * field stays null until it is set.
 */
package org.zalvonor.sotv.Bean;

public class BeanUpdate {

    private String updateinfo;
    private String version;
    private String appname;
    private String sha512;
    private String size;

    public String getAppname() {
        return appname;
    }

    public String getSha512() {
        return sha512;
    }

    public String getSize() {
        return size;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public String getVersion() {
        return version;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setSha512(String sha512) {
        this.sha512 = sha512;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
