/*
 * Serializable record of one internal download. DownloadTask saves it through the DAO and sends it
 * in progress broadcasts. The id comes from the URL and target path, so the same URL and path
 * always map to one record, which a later task resumes. Size, downloaded bytes and state are
 * volatile with synchronized setters, because the download thread writes them while other threads
 * read them.
 */
package com.evsanor.monetize.common.apkdownload.internal;

import android.support.annotation.Keep;

import com.evsanor.monetize.common.device.Utils;

import java.io.Serializable;

/**
 * Download Info
 */
@Keep
public class DownloadInfo implements Serializable {

  /**
   * SHA-1 of the url is joined with the path and hashed again. The result is deterministic, so
   * restarting the same url and path finds the existing record.
   */
  static String generateId(String url, String path) {
    return Utils.sha1(Utils.sha1(url) + path);
  }

  private String id;
  private String url;
  private String path;
  /**
   * Total length taken from the Content-Length probe; it stays 0 until that probe succeeds.
   */
  private volatile long size = 0;
  private volatile long downloadedSize = 0;
  /**
   * New records start paused; DownloadTask also sets LOADING, 4 when finished and 5 when failed.
   */
  private volatile int state = DownloadRequest.PAUSE;
  private String title;
  private String appid;
  private String aaid;
  private String sales;
  private String product;

  /**
   * Only aaid, appid, sales, product and url are copied; id, path, sizes, state and title stay
   * behind.
   */
  public com.evsanor.monetize.common.apkdownload.system.DownloadInfo convertToSystemInfo(){
    com.evsanor.monetize.common.apkdownload.system.DownloadInfo info =
        new com.evsanor.monetize.common.apkdownload.system.DownloadInfo();
    info.setAaid(aaid);
    info.setAppid(appid);
    info.setSales(sales);
    info.setProduct(product);
    info.setUrl(url);
    return info;
  }

  public String getAaid() {
    return aaid;
  }

  public String getAppid() {
    return appid;
  }

  public long getDownloadedSize() {
    return downloadedSize;
  }

  public String getId() {
    return id;
  }

  public String getPath() {
    return path;
  }

  public String getProduct() {
    return product;
  }

  public String getSales() {
    return sales;
  }

  public long getSize() {
    return size;
  }

  public int getState() {
    return state;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public void setAaid(String aaid) {
    this.aaid = aaid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public synchronized void setDownloadedSize(long downloadedSize) {
    this.downloadedSize = downloadedSize;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public void setSales(String sales) {
    this.sales = sales;
  }

  public synchronized void setSize(long size) {
    this.size = size;
  }

  public synchronized void setState(int state) {
    this.state = state;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
