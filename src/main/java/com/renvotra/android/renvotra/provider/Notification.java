/*
 * Gives the notifications table's content URI and MIME types and carries a notification's text and
 * date, with the date defaulting to the moment the object is created.
 */
package com.renvotra.android.renvotra.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

public class Notification implements RenvoTraContract.RenvoTraNotificationColumns, BaseColumns {

    public static final Uri CONTENT_URI = RenvoTraProvider.BASE_CONTENT_URI.buildUpon().appendPath(RenvoTraProvider.PATH_NOTIFICATION).build();
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renvotra.notification";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renvotra.notification";

    public String text;
    public Date date = new Date();
}
