// Stand-in for Play services' SignInButton (Play services are not available here): a plain "Sign in with Google" button.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Sign in with Google");
        }
        setColorScheme(COLOR_LIGHT);
    }

    public void setColorScheme(int colorScheme) {
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? Color.rgb(66, 133, 244) : Color.WHITE);
        setTextColor(dark ? Color.WHITE : Color.DKGRAY);
    }
}
