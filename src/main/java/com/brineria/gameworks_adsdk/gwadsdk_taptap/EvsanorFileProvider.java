/*
 * Subclasses the support library FileProvider and adds no behavior of its own.
 */
package com.brineria.gameworks_adsdk.gwadsdk_taptap;

import android.support.v4.content.FileProvider;

public class EvsanorFileProvider extends FileProvider
{

}
