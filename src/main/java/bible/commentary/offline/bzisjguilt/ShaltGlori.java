/*
 * Adds no behaviour to the androidx Preference: its three constructors pass straight to the
 * matching superclass ones, so it acts as a plain Preference.
 */
package bible.commentary.offline.bzisjguilt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class ShaltGlori extends Preference {
    public ShaltGlori(Context context) {
        super(context);
    }

    public ShaltGlori(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShaltGlori(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
