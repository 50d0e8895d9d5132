/*
 * Shared app constants; LabelSyncTest needs this page size below 12.
 */
package com.app.infolokermedis.app;

public class Const {
    // Posts asked for in one page of the Blogger API's post list
    public static final int BLOGGER_MAX_POSTS = 10;
}
