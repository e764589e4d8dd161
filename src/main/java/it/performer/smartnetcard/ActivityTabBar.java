package it.performer.smartnetcard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import it.performer.Utilities.SMActionBarHandler;

/**
 * Tab bar of the sections: 0 occasioni, 1 day, 2 card, 3 night, 4 eventi. Each tab's fragment is
 * put into android.R.id.tabcontent under the tab's name, which the fragments show as their title.
 */
public class ActivityTabBar extends BaseActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	/* FIELDS */
	public TabHost mTabHost;

	/* LIFECYCLE */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_bar);
		SMActionBarHandler.bar(this, "", R.drawable.background_action_bar, true);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		for (int label : new int[] {R.string.HOME_OCCASIONI, R.string.HOME_DAY, R.string.HOME_CARD, R.string.HOME_NIGHT, R.string.HOME_EVENTI}) {
			mTabHost.addTab(mTabHost.newTabSpec(getString(label)).setIndicator(getString(label)).setContent(this));
		}
		mTabHost.setCurrentTab(getIntent().getIntExtra("it.performer.yes.tab_bar.tab.current", 0));
		mTabHost.setOnTabChangedListener(this);
		// After a recreation the fragment manager has already restored the tab's fragments.
		if (savedInstanceState == null) {
			onTabChanged(mTabHost.getCurrentTabTag());
		}
		
	}
	
	/* TABS */
	@Override
	public View createTabContent(String tag) {
		
		// Empty placeholder: the tab's screens are fragments in android.R.id.tabcontent.
		return new View(this);
		
	}
	
	@Override
	public void onTabChanged(String tabId) {
		
		Fragment fragment;
		switch (mTabHost.getCurrentTab()) {
			case 0:
				fragment = new FragmentListOccasioni();
				break;
			case 2:
				fragment = new FragmentCard();
				break;
			case 4:
				fragment = new FragmentListEventi();
				break;
			// FragmentDayNight picks day or night from the current tab.
			default:
				fragment = new FragmentDayNight();
				break;
		}
		// The screens pushed in the previous tab are dropped with it.
		getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, fragment, tabId).commit();
		
	}
	
	/* LOGIC */
	public void returnResultForActivityHome() {
		
		setResult(RESULT_OK, new Intent());
		finish();
		
	}
	
}
