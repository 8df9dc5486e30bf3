/*
 * Shows the about layout under a toolbar with a white title, whose navigation icon leaves the
 * screen the same way the back key does.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * "Acerca de" screen from the drawer: what the application does.
 */
public class Acercade extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);

		Toolbar toolbar = (Toolbar) findViewById(R.id.miToolbar);
		toolbar.setTitle(getString(R.string.title_activity_acercade));
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		toolbar.setNavigationIcon(R.drawable.ic_action_bar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through onBackPressed makes the toolbar icon play the same exit animation
				// as the system back key.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after super.onBackPressed finishes the activity, so this zoom replaces the
		// default closing transition.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
}
