/*
 * Serializable value object carrying the arguments of one download request. It also holds the
 * LOADING, PAUSE and CANCEL state codes that DownloadTask and DownloadInfo use. Every field is set
 * once in the constructor and only read afterwards.
 */
package com.evsanor.monetize.common.apkdownload.internal;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Download Request
 */

@Keep
public class DownloadRequest implements Serializable {

  public static final int LOADING = 2;
  public static final int PAUSE = 3;
  public static final int CANCEL = 4;

  /**
   * dictate is stored as given; nothing here checks it against the state constants.
   */
  public DownloadRequest(String title, String url, String path, int dictate, String appid, String aaid, String sales, String product){
    this.title = title;
    this.url = url;
    this.path = path;
    this.dictate = dictate;
    this.appid = appid;
    this.aaid = aaid;
    this.sales = sales;
    this.product = product;
  }

  public String getAaid() {
    return aaid;
  }

  public String getAppid() {
    return appid;
  }

  public int getDictate() {
    return dictate;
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

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }


  private String title;
  private String url;
  private String path;
  private int dictate;
  private String appid;
  private String aaid;
  private String sales;
  private String product;
}
