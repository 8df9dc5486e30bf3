package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Suggestions screen from the drawer, reached only when Util.SUGERENCIAS is on (it never is): it shows its title.
 */
public class Denuncias extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titulo = new TextView(this);
		titulo.setText(R.string.title_activity_denuncias);
		setContentView(titulo);
	}
}
