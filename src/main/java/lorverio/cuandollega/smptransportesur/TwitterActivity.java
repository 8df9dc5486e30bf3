package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * News screen from the drawer, reached only when Util.TWITTER is on (it never is): it shows its title.
 */
public class TwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titulo = new TextView(this);
		titulo.setText(R.string.title_activity_twitter);
		setContentView(titulo);
	}
}
