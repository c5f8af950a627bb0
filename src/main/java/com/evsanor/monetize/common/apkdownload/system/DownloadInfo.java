/*
 * Serializable holder for one row of the system download task table: the query-stripped download
 * URL, the DownloadManager id, and the appid, aaid, sales and product values saved with it.
 * SystemDownloader and DownloadCompleteReceiver fill it from cursor columns, and the receiver
 * passes it on for tracking.
 */
package com.evsanor.monetize.common.apkdownload.system;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 系统下载类 信息保存
 */
@Keep
public class DownloadInfo implements Serializable {

    private String url;
    /**
     * DownloadManager id, 0 when unset; SystemDownloader.start treats any value of 0 or less as no
     * earlier download.
     */
    private long id;
    private String appid;
    private String aaid;
    private String sales;
    private String product;


    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
