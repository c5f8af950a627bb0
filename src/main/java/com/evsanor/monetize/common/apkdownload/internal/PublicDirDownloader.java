/*
 * Downloader that targets a file named fileName in the shared external Downloads directory and
 * hands the request, with its tracking fields, to DownloadController. ApkDownloadManager uses it
 * as the fallback when the system downloader fails. start runs no checks of its own, so it relies
 * on the caller to have rejected null arguments.
 */
package com.evsanor.monetize.common.apkdownload.internal;

import android.content.Context;
import android.os.Environment;

import com.evsanor.monetize.common.apkdownload.Downloader;

import java.io.File;

/**
 * Downloads into the public Downloads directory through {@link DownloadController}.
 */
public final class PublicDirDownloader implements Downloader {

  private Context context;
  private String title;
  private String fileName;
  private String url;
  private String appid;
  private String aaid;
  private String sales;
  private String product;

  public PublicDirDownloader(Context context, String title, String fileName, String url ,String appid, String aaid, String sales, String product) {
    this.context = context;
    this.title = title;
    this.fileName = fileName;
    this.url = url;
    this.aaid = aaid;
    this.appid = appid;
    this.sales = sales;
    this.product = product;
  }

  /**
   * The same fileName always gives the same path, which together with the url fixes the download
   * record id.
   */
  @Override public final void start() {

    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File file = new File(dir, fileName);

    DownloadController.INSTANCE.download(context, title, url, file.getPath(), appid, aaid, sales, product);
  }
}
