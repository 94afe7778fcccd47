/*
 * Runs an intro pager whose pages depend on permission and device flags in the launch extras and
 * on the saved find and state modes. Page 0 opens the list and page 6 closes it. Pages 1 to 5
 * appear only when their permission is missing and the matching mode or device flag applies. The
 * next button advances the pager, its label changes on the last page, and from there it opens the
 * next screen. On resume, the stored fontSize becomes the font scale.
 */
package bible.commentary.offline.rebelldamsel;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import adapters.IntroPagerAdapter;

import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CanaanSwear extends BaseActivity {

	private boolean isChinese = false;
	private boolean isXiaomi = false;
	private boolean locationGranted;
	private boolean stateGranted;
	private boolean overlayGranted;
	private boolean chineseGranted;
	private boolean xiaomiGranted;
	private int fontSize;
	private int pageCount;
	private Button nextButton;
	private ViewPager pager;
	private int findMode;
	private int stateMode;
	private List<Integer> pages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jerusa_prophes);

		appHelper.setupWindow(appContext, getWindow());

		if (analytics != null)
			analytics.trackScreen(this, "Intro");

		final Bundle extras = getIntent().getExtras();

		// Without extras, every granted flag and device flag stays false.
		if (extras != null && !extras.isEmpty()) {

			locationGranted = extras.getBoolean("Perm_Location");
			stateGranted = extras.getBoolean("Perm_State");
			overlayGranted = extras.getBoolean("Perm_Overlay");
			chineseGranted = extras.getBoolean("Perm_Chinese");
			xiaomiGranted = extras.getBoolean("Perm_Xiaomi");
			isChinese = extras.getBoolean("Is_Chinese");
			isXiaomi = extras.getBoolean("Is_Xiaomi");

		}

		// Get the settings from the preference manager

		if (prefs != null) {

			// Defaults come from integer string resources. If prefs is null, all three values stay
			// 0, which skips pages 1 to 3 and gives a font scale of 1.0.
			findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.sdesirIscario)));

			stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.leighthRdpyj)));

			fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rfalseWdzso)));
		}

		// Example: no permissions granted, find mode 1, state mode 0 and no device flags give
		// pages 0, 1 and 6, so pageCount is 3.
		pages.add(0);

		if (!locationGranted && findMode == 1) {
			pages.add(1);
		}

		if (!stateGranted && stateMode == 1) {
			pages.add(2);
		}

		// The overlay page depends on stateMode, just like the state page.
		if (!overlayGranted && stateMode == 1) {
			pages.add(3);
		}

		if (isChinese && !chineseGranted) {
			pages.add(4);
		}

		if (isXiaomi && !xiaomiGranted) {
			pages.add(5);
		}

		pages.add(6);

		pager = findViewById(R.id.bsearchPreachi);
		final TabLayout tabLayout = findViewById(R.id.tabs);
		nextButton = findViewById(R.id.button);
		IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(this.getSupportFragmentManager(), IntroPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
		pager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(pager);
		// pageCount comes from the adapter built from pages and is used by both listeners below.
		pageCount = pagerAdapter.getCount();

		// Listen and control the next button text

		nextButton.setOnClickListener(new View.OnClickListener() {

			// Opens the next screen only when the label already shows the last-page text and the
			// pager is on its final item; both conditions must hold.
			@Override
			public void onClick(View v) {
				// Open the next screen from the last page
				if (nextButton.getText().toString().equals(getResources().getString(
						R.string.etetrarSudde))
						&& pager.getCurrentItem() + 1 == pageCount) {
					appHelper.openActivity(appContext, "IntroActivity");
				}

				if (pager.getCurrentItem() < pageCount) {
					// This also runs after the open request on the last page, asking the pager to
					// move one past the current item.
					pager.setCurrentItem(pager.getCurrentItem() + 1);

				}
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Change the text at the last page
				if (arg0 == pageCount - 1) {
					// The label is recomputed from the selected index, so swiping back from the
					// last page restores the normal text.
					nextButton.setText(R.string.etetrarSudde);
				} else {
					nextButton.setText(R.string.vmanyAzmqf);
				}

			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Builds the scale as text: fontSize 2 gives "1.2f", which Float.parseFloat reads as 1.2,
		// and fontSize 15 gives 1.15.
		String fontScale = 1 + "." + fontSize + "f";

		appHelper.applyFontScale(this, getResources().getConfiguration(),
				Float.parseFloat(fontScale));

	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
