package ads;

import android.app.Activity;
import android.content.Context;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.Analytics;

/**
 * Full-screen ad shown for a book from the chapter screen. start loads one through AdMob and
 * shows it when it arrives while the screen is still there; stop forgets the pending request.
 */
public class AdManager {

    public static final AdManager INSTANCE = new AdManager();

    // Bumped by start and stop, so a load that answers after stop (or after a newer start) is dropped.
    private int requestId;

    private AdManager() {
    }

    public void start(final Context context, final Integer bookId) {
        final int id = ++requestId;
        c3.e_2 request = new c3.e_2.a_2().c();
        e3.a_2.a(context, context.getString(R.string.sjosephIncreas), request, 1, new e3.a_2.a_3() {
            @Override
            public void a(c3.k_2 error) {
                if (id == requestId) {
                    Analytics.INSTANCE.logEvent(context, "Admob", "Book " + bookId, "Error: " + error.c());
                }
            }

            @Override
            public void b(e3.a_2 ad) {
                if (id != requestId) {
                    return;
                }
                Analytics.INSTANCE.logEvent(context, "Admob", "Book " + bookId, "Loaded");
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ad.c((Activity) context);
                }
            }
        });
    }

    public void stop() {
        requestId++;
    }
}
