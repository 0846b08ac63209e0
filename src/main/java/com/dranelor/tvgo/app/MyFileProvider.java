/*
 * Subclasses the support library FileProvider without adding anything.
 */
package com.dranelor.tvgo.app;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
