/*
 * Provides a ListActivity base that applies the app theme, drops a duplicate launcher start when
 * the activity is not the task root, finishes on the exit menu item, and can lock or release the
 * screen orientation. liberarPantalla undoes the lock that fijarPantalla sets. The public static
 * fields are shared by every instance and by any code in the process, and they keep their values
 * from one instance to the next.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;

import lorverio.cuandollega.smptransportesur.R;

public class ListaActividad extends ListActivity {

   // etiqueta que será empleada para tener un identificativo en el log de la activit
	 public String TAG = "ACTIVIDAD"; 
	 
	 public static int sat_count=0;
	 
	 public static boolean desconectadoDelServidor=false;
	 
	 public static boolean appRunning=false;
	 
	 public static boolean enviarLoginDesconectado;
	 
	 public static boolean islogueado=false;
	 // intent que será necesario en algunos casos
	 Intent intent;
	 
	 public static final int MENU_SALIR = 1;
	 public static boolean cerrarAplicacion=false;
	  public static NotificationManager mNM;
	  public static int NOTIFICATION = android.R.string.yes;
	  public static  String usuarioActivo="";
	  public static String aux_banderas = "";
	  public static boolean isPathActive = false;
	  
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	      // The theme is set before super.onCreate so that it is in place before the activity
	      // builds its window and views.
	      setTheme(R.style.AppTheme);  
	      super.onCreate(savedInstanceState); 
  
	      // When the activity is not its task's root but was started by a launcher MAIN intent, a
	      // task is already running, so finishing here leaves that task showing instead of
	      // stacking a second copy.
	      if (!isTaskRoot()) {
	          final Intent intent = getIntent();
	          final String intentAction = intent.getAction();
	          if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
	              Log.i(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
	              finish();
	          }
	      }    
	  } 
     

  @Override
  public void setContentView(int layoutResID){
    super.setContentView(layoutResID);
  }
  
  /**
   * Opsel is compared with menu ids such as MENU_SALIR; menu is always null, so no value does
   * anything.
   */
  public static void ActivarMenuItem(int Opsel){
		MenuItem menu = null;
		switch(Opsel){
		
		case MENU_SALIR: if (menu != null) menu.setEnabled(true);break;
		
		default: break;
		}
}
  
  
  
  
  public void setTitle(){
    }

  
  @Override
  protected void onDestroy() {
      super.onDestroy();
   
  }
  
  @Override
  protected void onResume() {

      super.onResume();
  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true lets the options menu be shown, though no items are added here.
    return true;
}
	
 
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      boolean result = true;
     
	      // Returns true only for MENU_SALIR. Any other id yields false, so the framework keeps
	      // dispatching the item.
	      switch (item.getItemId()) {
	          case MENU_SALIR:
	            	this.finish();
	            	
	                break;
	         
	          default:
	        	  
	              result = false;
     }
      return result;
  }
	  
 public void fijarPantalla(){
	 
	 // Locks the orientation matching what the screen shows now. For example, portrait with the
	 // display at rotation 180 locks REVERSE_PORTRAIT, and landscape at rotation 270 locks
	 // REVERSE_LANDSCAPE. Below Ice Cream Sandwich, only plain portrait or landscape is set.
	 if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		 
				// Comprueba la rotacion actual y la orientacion
				switch (getResources().getConfiguration().orientation)
				{
					
					
					case Configuration.ORIENTATION_PORTRAIT:
					 
					 if (Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
					 {
						 
						 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
						 
					 } else {
						 
						 final int rot = getWindowManager().getDefaultDisplay().getRotation();
					 	if(rot == Surface.ROTATION_90 || rot == Surface.ROTATION_180  ) 
					 	{
					 		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
					 	} else {
					 		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
					 	}
					 }
					 
					break;
					
					
					case Configuration.ORIENTATION_LANDSCAPE:
					 
					 if (Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO)
					 {
						 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
					 } else {
						 
						 final int rot = getWindowManager().getDefaultDisplay().getRotation();
						 if(rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90 )
						 {
							 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
						 } else {
							 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
						 }
						 
					 }
					 
					break;
					
					// Orientation values other than portrait or landscape leave the current
					// request unchanged.
					default:
					break;
					
			 }
				
				
 } else {
		 
		// Comprueba la rotación actual
	 	if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
	 	{
	 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 	} else {
	 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	 	}
	 	
	 }
 }
	 
	 
    public void liberarPantalla(){
	 
	    // UNSPECIFIED hands orientation back to the system, releasing any lock set by
	    // fijarPantalla.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
	 
 }

	
	
	
}
