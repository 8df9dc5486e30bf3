/*
 * Shows the help pages in a swipeable pager with a dot indicator, plus one button that ends the
 * presentation. The 'irA' extra decides where that button leads: 'Main' opens Main, 'finish' just
 * closes, and any other value opens Configuracion. The value 'Configuracion' also switches the
 * button to the skip image. Before leaving, the button stores PRESENTACION as "false".
 */
package lorverio.cuandollega.smptransportesur;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.viewpagerindicator.CirclePageIndicator;

import lorverio.cuandollega.smptransportesur.clases.TestFragmentAdapter;
import lorverio.cuandollega.smptransportesur.clases.Util;

public class Presentacion extends FragmentActivity {
	protected ImageButton imgButton;
	private Toolbar mToolbar;
	protected TestFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected CirclePageIndicator indicator;
	/**
	 * These fields are static, so every instance shares them and they outlive this one; the
	 * listener reads irA when the button is pressed.
	 */
	public static Context mContext;
	public static String irA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_circles);

		initToolbar();
		Bundle b = getIntent().getExtras();

		if (b != null) {

			// irA must be non-null before iniciarlayout runs, because that method calls equals on
			// it.
			irA = b.getString("irA");
		}
		mContext = getApplicationContext();
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

		iniciarlayout();
	}

	/**
	 * Binds the pager, indicator and button again to the current views, reusing the same adapter
	 * built in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iniciarlayout();
	}

	private void iniciarlayout() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);

		imgButton = (ImageButton) findViewById(R.id.btnSkip);
		if (irA.equals("Configuracion"))
			imgButton.setImageResource(R.drawable.boton_skip_pres);
		else
			imgButton.setImageResource(R.drawable.boton_ir_a_inicio);
		imgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved before any branch, so the presentation is marked as seen wherever the
				// button leads.
				Util.SavePreferences("PRESENTACION", "false", mContext);
				Intent intent = new Intent();
				if (irA.equals("Main")) {
					intent.setClass(Presentacion.this, Main.class);
					startActivity(intent);
					finish();
				} else if (irA.equals("finish")) {
					finish();
				} else {

					intent.setClass(Presentacion.this, Configuracion.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.ayuda));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
