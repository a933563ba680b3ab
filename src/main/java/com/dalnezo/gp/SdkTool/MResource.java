package com.dalnezo.gp.SdkTool;

import android.content.Context;

public class MResource {

    /**
     * The id of a resource of the app (type "layout", "style", "string", ...), 0 if there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
