/*
 * Fragment that shows the next arrival of a bus for one ProximoArribo. If the arrival text gives
 * an approximate number of minutes, that number is parsed and a countdown with a circular progress
 * bar runs down from it. Any other text, such as an arriving notice, is shown as it is in large
 * type. The arrival travels in the fragment's arguments, so onCreate restores it whichever
 * constructor was used.
 */
package lorverio.cuandollega.smptransportesur;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;

public class Reloj extends Fragment {

	private TextView textTimer;
	private ProgressBar barTimer;
	private ProximoArribo pa;
	private CountDownTimer cuentaRegresiva;
	
	/**
	 * The system recreates the fragment through this constructor after process death or a
	 * configuration change; the arrival comes back from the arguments.
	 */
	public Reloj() {
	}

	/**
	 * Puts the arrival into the arguments, where onCreate reads it back.
	 */
	public Reloj(ProximoArribo pa) {		
		this.pa=pa;
		Bundle argumentos = new Bundle();
		argumentos.putSerializable("arribo", pa);
		setArguments(argumentos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pa = (ProximoArribo) getArguments().getSerializable("arribo");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_reloj, container, false);
		 
		textTimer = (TextView) rootView.findViewById(R.id.textTimer_tp);
		barTimer = (ProgressBar) rootView.findViewById(R.id.barTimer_tp);
		
		 // Both the 'Prog.' and 'aprox.' arriving notices collapse to 'Arribando', so they fail
		 // the check below and are shown as text instead of being counted down.
		 final String arribo =pa.getArribo().replace("Arribando Prog.", "Arribando").replace("Arribando aprox.", "Arribando");
         if(arribo.contains("aprox.") && !arribo.contains("Arribando"))
        {
        	try {
				// For example, "7 min. aprox." gives 7; text that cannot be parsed is shown as it
				// is.
				final int tiempoArribo= Integer.parseInt(arribo.split(" min. aprox.")[0]);
				textTimer.setText(String.valueOf(tiempoArribo));
				
				barTimer.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
				startTimer(tiempoArribo);
				
			} catch (Exception e) {
			e.printStackTrace();
			textTimer.setText(arribo);
			}
        	
        }else{
        	
      		textTimer.setTextSize(48);
    		textTimer.setText(arribo); 
        }    			
		return rootView;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops the ticks so they no longer update the views of a destroyed fragment.
		if (cuentaRegresiva != null) {
			cuentaRegresiva.cancel();
		}
		super.onDestroy();
	}
	
	private void startTimer(final int minuti){
		// With minutes, for example 7 gives 420000 ms, ticking once a second; onDestroy cancels it.
		cuentaRegresiva = new CountDownTimer(minuti*60*1000, 1000)
		{
			 @SuppressLint("NewApi")
				public void onTick(long leftTimeInMilliseconds)
		     {
				  // The bar counts elapsed seconds out of the total, while the text shows the
				  // remaining whole minutes plus one. With 7 minutes, 419 s left gives 6 + 1,
				  // shown as 7', and 59 s left gives 1'.
				  int maxi = minuti*60;	
		          long secondsBar = maxi  - (leftTimeInMilliseconds/1000);
		          int seconds = (int) (leftTimeInMilliseconds / 1000);

		         barTimer.setMax(maxi);
		         barTimer.setProgress((int)secondsBar);

		        String min= String.valueOf(seconds/60 +1);
				textTimer.setText(min + "'");
		     }

			@Override
			public void onFinish() {
				
				textTimer.setText("0'");
			}
			
		}.start();
		
	}

}
