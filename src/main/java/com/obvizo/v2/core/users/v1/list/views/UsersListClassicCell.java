package com.obvizo.v2.core.users.v1.list.views;

import android.content.Context;
import android.widget.LinearLayout;

/** Cell of the classic users list (its class name tags the log lines of the profile cells). */
public class UsersListClassicCell extends LinearLayout {

    public UsersListClassicCell(Context context) {
        super(context);
    }
}
