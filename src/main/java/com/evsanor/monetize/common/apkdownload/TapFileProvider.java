/*
 * Empty FileProvider subclass; @Keep keeps its class name through code shrinking.
 */
package com.evsanor.monetize.common.apkdownload;

import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;

@Keep
public class TapFileProvider extends FileProvider {

}
