/*
 * Common base for the app's activities that fills shared protected fields before the framework's
 * onCreate runs. The helper, analytics and repository come from process-wide singletons, so every
 * subclass sees the same instances. The preferences are the BiblePreferences file from
 * AppHelper.getPreferences.
 */
package bible.commentary.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.bzisjguilt.AppHelper;

import database.VerseRepository;

/**
 * Base of the app's screens. The shared fields are set before super.onCreate, so they are ready
 * in every subclass right after its own super.onCreate call.
 */
public class BaseActivity extends AppCompatActivity {
    protected AppHelper appHelper;
    protected SharedPreferences prefs;
    // both are the Activity itself: dialogs and views are created with them
    protected Context context;
    protected Context appContext;
    protected Analytics analytics;
    protected VerseRepository verseRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appHelper = AppHelper.INSTANCE;
        prefs = appHelper.getPreferences(this);
        context = this;
        appContext = this;
        analytics = Analytics.INSTANCE;
        verseRepository = VerseRepository.getInstance(this);
        // Called last, so the fields already hold values if anything run inside super.onCreate,
        // such as restored fragments, reads them.
        super.onCreate(savedInstanceState);
    }
}
