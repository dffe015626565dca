// Stand-in for the Facebook SDK's LoginButton (com.facebook.android:facebook-login).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import unnamed.FacebookManager;

/**
 * A button whose tap starts a Facebook login through {@link FacebookManager}.
 */
public class LoginButton extends Button {

    private final List<String> readPermissions = new ArrayList<>();

    /**
     * Inflation from XML.
     *
     * @param context the context
     * @param attrs   XML attributes
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c instanceof Activity) FacebookManager.getInstance().logInWithReadPermissions((Activity) c, readPermissions);
        });
    }

    /**
     * @param permissions the read permissions the login asks for
     */
    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }
}
