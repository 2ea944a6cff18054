/*
 * Preference that, when tapped, opens a web address read from its XML attributes in an app
 * handling ACTION_VIEW.
 */
package com.projects.pelayo.speedcubetimer;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class WebPreference extends Preference {

    private final Context context;
    private final String url;

    public WebPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.WebPreference);
        // Index 0 is the first attribute of the WebPreference styleable; it is null when the
        // attribute is not set.
        this.url = a.getString(0);
        this.context = context;
        a.recycle();
    }

    @Override
    protected void onClick() {
        super.onClick();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.url));
        this.context.startActivity(i);
    }
}
