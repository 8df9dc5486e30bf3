/*
 * Provides a PreferenceActivity base with the same launcher-duplicate check and orientation lock
 * and release as the list activity, plus a custom window title. Each setContentView call first
 * sets the content and then applies the title layout through setTitle. fijarPantalla locks the
 * orientation currently shown, and liberarPantalla releases it.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.Surface;
import android.view.Window;

import lorverio.cuandollega.smptransportesur.R;

public class PreferenceActividad extends PreferenceActivity {
	 
	  /**
	   * This field is private and never reassigned in this class, so setTitle always applies the
	   * custom title.
	   */
	  private static boolean custom = true;  // variable para activar o desactivar el titulo personalizado
	  
	  public String TAG = "| PREFERENCE ACTIVITY |"; 
    // etiqueta que será empleada para tener un identificativo en el log de la activit

	 
	 
	  Intent intent;

            @Override
	  protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      
	      // A second launch from the launcher while a task already exists finishes this copy, so
	      // the existing task stays in front.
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
	  protected void onDestroy() {
	      super.onDestroy();
	     
	  }
	 
	  @Override
	  protected void onResume() {
	      super.onResume();
	  }
	 
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {


	    // Returns true without adding any items.
	    return true;
	}
	 
	  @Override
	  public void setContentView(int layoutResID){
	    // The title is applied after super.setContentView, so it runs each time a layout is set,
	    // not in onCreate.
	    super.setContentView(layoutResID);
	  
	    // true porque cuando usas un view personalizado necesitas tambien un metodo personalizado para el titulo de tu nueva ventana 
	    setTitle();
	  }
	  
      public static void ActivarMenuItem(int Opsel){}
    
	  
	  
	  public void setTitle(){
	      if(custom==true){
	           // FEATURE_CUSTOM_TITLE replaces the title bar with the R.layout.windows_title
	           // layout.
	           getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title );
	      }
	    }

      
      public void fijarPantalla(){
 	 
 	 
  	// Uses the same mapping as the list activity: portrait at rotation 90 or 180 locks
  	// REVERSE_PORTRAIT, and landscape at rotation 180 or 270 locks REVERSE_LANDSCAPE. On older
  	// releases only plain portrait or landscape is set.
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
 					
 					// Any other orientation value leaves the requested orientation untouched.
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
  	 
  	    // UNSPECIFIED lets the system choose the orientation again, undoing fijarPantalla.
  	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
  	 
  }
  
	
	

}
