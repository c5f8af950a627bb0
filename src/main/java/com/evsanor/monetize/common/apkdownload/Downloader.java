/*
 * Single-method contract that each download strategy implements to begin its download.
 */
package com.evsanor.monetize.common.apkdownload;

public interface Downloader {
  void start();
}
