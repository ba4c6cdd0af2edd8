// Stand-in for an obfuscated outside class: its one caller tells nothing of its work, so it does nothing.
package com;

import android.app.Activity;

public class er {
    public static void a(Activity activity) {
    }
}
