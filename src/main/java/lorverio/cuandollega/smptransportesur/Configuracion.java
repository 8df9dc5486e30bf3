/*
 * Lets the user pick a country, then a province, then a city from lists the server sends, and on
 * confirmation resets the stored lines and favorites and downloads the chosen city's lines. Each
 * choice starts a background thread that calls a fetch method. The fetch method sends parallel
 * name/value Vectors through Controlador.comunicacionConServidor and hands the reply to
 * ProcesaRecursos.procesarRecurso. The thread then posts a message to a Handler on the UI thread,
 * which fills the next ListPreference from Main's static lists. Choices are kept in the default
 * SharedPreferences, whose static reference sp is shared with the street-download routine further
 * down.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Calle;
import lorverio.cuandollega.smptransportesur.clases.Ciudad;
import lorverio.cuandollega.smptransportesur.clases.Interseccion;
import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Pais;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.PreferenceActividad;
import lorverio.cuandollega.smptransportesur.clases.ProcesaRecursos;
import lorverio.cuandollega.smptransportesur.clases.Provincia;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.ControladorCalles;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Configuracion extends PreferenceActividad {
	
	/**
	 * Prefix used in the console log lines printed by this class.
	 */
	private static String TAG = " | PREFERENCEACTIVITY | ";
	private String appName = null;
	private String txt = null;
	private int index_provincia = 0;
	private int index_ciudad = 0;
	private CharSequence[] arr_entries_pais ;
	private CharSequence[] arr_entries_provincia ;
	private CharSequence[] arr_entries_ciudad ;
	
	private CharSequence[] arr_entryvalues_pais ;
	private CharSequence[] arr_entryvalues_provincia ;
	private CharSequence[] arr_entryvalues_ciudad ;
	
	/**
	 * Static busy flag for procesoActualizacion: a step starts only while it is false. The street
	 * routine clears it when it finishes.
	 */
	public static boolean enProceso = false;
		
	private String codigoPais;
	private String codigoProvincia;
	private String codigoCiudad;
	
	private ProgressDialog dialog;
	private ProgressDialog dialog_confirmar;
	private ProgressDialog dialog_provincia;
	private ProgressDialog dialog_ciudad;
	
	private ListPreference listp_pais;
	private ListPreference listp_provincia;
	private ListPreference listp_ciudad;
	
	private Util utilman;
	private Preference aceptarPreference ;
	private Controlador ctrlServidor;
	private DatabaseManager manager;

	
	private AlertDialog.Builder progressBuilder;
	private String des_value_keyCodigo;
	private String des_value_Descripcion;
	private Thread th_envioDatos = null;
	private Handler handler_pais ;
	private Handler handler_pais_inicio;
	private Handler handler_provincia;
	private Handler handler_ciudad ;
	
	private int codigoCalle = 0;
	private int codigoInterseccion = 0;
	private int codigoParadaDesde = 0;
	
	private Handler h_controlPrincipal;
	private Handler h_controlProceso1_paradas;
	private Handler h_controlProceso2_lineas;
	private Handler h_controlProceso3_calles;
	
	private Thread th_controlPrincipal;
	private Thread th_controlProceso1_paradas;
	private Thread th_controlProceso2_lineas;
	private Thread th_controlProceso3_calles;
	
	private TextView tv_textoSuperior;
	private TextView tv_textoInferior;
	private ProgressBar prbar1,prbar2;
	private AlertDialog alertDialog;
	private int total_procesos;
	private int proceso_en_curso;
	
	/**
	 * Target file on external storage for saveSharedPreferencesToFile, written after new lines are
	 * stored.
	 */
	public static final String SHARED_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"sharedCuandoLlega.xml";
	/**
	 * Name of the private preferences file whose whole map is serialized to SHARED_PATH.
	 */
	public static String sharedPrefkey = "datosAplicacionMovil";
	
	private final String KEYPAIS = "usuario_pais";
	private final String KEYPROVINCIA = "usuario_provincia";
	private final String KEYCIUDAD = "usuario_ciudad" ;
	/**
	 * Holds the selected city code, which differs from KEYCIUDAD (that key holds the name);
	 * reuperarDatosServidorCalle parses it as an int.
	 */
	public static final String KEYCODCIUDAD = "codigo_ciudad";
	private String KEY = "user_settings";
	
	static final int PROCESA_PAIS = 0;
	static final int PROCESA_PROVINCIA = 1;
	static final int PROCESA_CIUDAD = 2;
	static final int ACTUALIZACION = 3;
	static final int RECUPERA_LINEAS = 4;
	static int MODO;
	
	private int lineas_index_insert = 0;
	private int lineas_max_indexInsert = 0;
	
	/**
	 * Position of the next street to insert and the total number of streets; each insert step
	 * derives its progress percentage from these two.
	 */
	private int calles_index_insert = 0;
	private int calles_max_indexInsert = 0;
	
	private int paradas_index_insert = 0;
	private int paradas_max_indexInsert = 0;
	
	public static Context mContext;
	public static String[] arriboParadas;
		
	private static Parada seleccion_parada;
	private String seleccion_tituloParada ="";
	private String seleccion_descripcionLinea ="";
	private String seleccion_descripcionBandera ="";
	private String seleccion_descripcionParada ="";
	
	private static List<Calle> listaCalleBD;
		
	private static ArrayList<Parada> listaParadasBD = null;
	private static SharedPreferences sp = null;
	private boolean isConfigurationChanged = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   addPreferencesFromResource(R.xml.preferencia);
		   mContext = getApplicationContext();
		   ctrlServidor = new Controlador(mContext);
		   DatabaseManager.init(mContext);
		   Util.init(mContext);
		   utilman = Util.getInstanceUtil();
		   
		   // Nothing on the screen is wired without connectivity; the else branch shows a toast
		   // and closes the activity.
		   if (EstadoTelefono.checkInternetConnection(mContext)) {
			   
			    // Kept in the static sp so the street routine can read KEYCODCIUDAD later without
			    // this setup.
			    sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				PreferenceManager.setDefaultValues(Configuracion.this, R.xml.preferencia, false);
			   String sp_name = this.getPreferenceManager().getSharedPreferencesName() ;
			   aceptarPreference = findPreference("confirm");
				listp_pais = (ListPreference) findPreference(KEYPAIS);
				listp_provincia = (ListPreference) findPreference(KEYPROVINCIA);
				listp_ciudad = (ListPreference) findPreference(KEYCIUDAD);
				
			   // Se limpia la seleccion previa de pais, provincia y ciudad
			   sp.getString(KEYPAIS, "");
				// The stored country, province and city names are blanked on every visit, so each
				// selection starts empty. The lists stay disabled until their data arrives.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(KEYPAIS, "");
				editor.commit();	
				sp.getString(KEYPROVINCIA, "");
				editor = sp.edit();
				editor.putString(KEYPROVINCIA, "");
				editor.commit();	
				sp.getString(KEYCIUDAD, "");
				editor = sp.edit();
				editor.putString(KEYCIUDAD, "");
				editor.commit();				
				
				listp_pais.setValue("");
				listp_provincia.setValue("");
				listp_ciudad.setValue("");				
				
			  	listp_pais.setEnabled(false);
			  	listp_provincia.setEnabled(false);
				listp_ciudad.setEnabled(false);
				aceptarPreference.setEnabled(false);
			   
				String s = "\n"+ sp_name ;
				String s1 = "\n PAIS "+ sp.getString(KEYPAIS, "  ");
				String s2 = "\n PROV "+ sp.getString(KEYPROVINCIA, "  ");
				String s3 = "\n CIUD "+ sp.getString(KEYCIUDAD,"  ");
								
			   System.out.println(s+s1+s2+s3);
			   
				appName = mContext.getResources().getString(R.string.app_name);
				txt = mContext.getResources().getString(R.string.aguarde);
				// Covers the country download; handler_pais_inicio cancels it whichever way the
				// download ends.
				dialog_confirmar = ProgressDialog.show(this, getResources().getString(R.string.app_name),
						getResources().getString(R.string.aguarde),true);
			   
			   // Hasta tres intentos de recuperar los paises
			   th_envioDatos = new Thread() {
					public void run() {
						int proceso = 0;
						boolean procesado = true;
						// cargarRecursoPais returning 0 ends the loop. Any other value waits one
						// second and tries again, up to three calls. Only a final -1 posts 0,
						// which closes the screen; any other final value posts 2. An exception
						// ends the thread without posting.
						for (int z = 0; z < 3; z++) {
							try {
								proceso =  cargarRecursoPais();
								if (proceso != 0) {
									try { Thread.sleep(1000); } catch (Exception e) {}
								} else {
									break;
								}
							} catch (Exception e) {
								return;
							}
						}
						
						if (!procesado || proceso == -1) {
							handler_pais_inicio.sendEmptyMessage(0);
						} else {
							handler_pais_inicio.sendEmptyMessage(2);
						}
					}
				};
					
					// The handler is built before the thread starts, so a fast reply finds it set.
					handler_pais_inicio = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							String paiscombo = "";
							if (msg.what == 0) {
								Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
								finish();
							} else {
								   // Builds two parallel arrays, display names and codes as
								   // strings, in the order of Main.arrayList_Pais. The code array
								   // becomes the ListPreference entry values.
								   arr_entries_pais = new String[Main.arrayList_Pais.size()];
								   arr_entryvalues_pais = new String[Main.arrayList_Pais.size()];
								   
								   int i = 0 ;
									for (Pais unPais : Main.arrayList_Pais) {
											arr_entries_pais[i] = unPais.get_nombrePais() ;
											arr_entryvalues_pais[i] = String.valueOf(unPais.get_codigo()) ;
											i++;
										}
							}
							
							try {
								dialog_confirmar.cancel();
								liberarPantalla();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
								listp_pais.setEnabled(true);
								listp_pais.setEntries(arr_entries_pais);
								listp_pais.setEntryValues(arr_entryvalues_pais);
								paiscombo = sp.getString(KEYPAIS, "");
								// The value is reset to "" so the list opens with no country
								// marked.
								listp_pais.setValue("");
						}					
					}; 
					
					th_envioDatos.start();
					
				
				 listp_pais.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				        @Override
				        public boolean onPreferenceChange(Preference preference, Object newValue) {
							int index_id = 0 ;
								fijarPantalla();
								dialog_provincia = ProgressDialog.show(Configuracion.this, getResources().getString(R.string.app_name),
										getResources().getString(R.string.aguarde),true);
								aceptarPreference.setEnabled(false);
								listp_provincia.setEnabled(false);
								listp_ciudad.setEnabled(false);
								// newValue is the entry value, the country code as a string.
								codigoPais = newValue.toString();
								String paiscombo = sp.getString(KEYPAIS, "");
								SharedPreferences.Editor editor = sp.edit();
								// The stored name is read as arr_entries_pais[code - 1], so this
								// assumes codes run 1..n in list order. For example, code "3"
								// stores the third name.
								editor.putString(KEYPAIS, arr_entries_pais[Integer.parseInt(codigoPais) - 1].toString());
								editor.commit();
							
								// The province and city names belonged to the previous country, so
								// they are blanked.
								paiscombo = sp.getString(KEYPROVINCIA, "");
								editor = sp.edit();
								editor.putString(KEYPROVINCIA, "");
								editor.commit();
								
								paiscombo = sp.getString(KEYCIUDAD, "");
								editor = sp.edit();
								editor.putString(KEYCIUDAD, "");
								editor.commit();
								
								index_id = 0;
								
				               try {
				            	   // The same code-minus-one position is marked in the list. A
				            	   // code that does not parse leaves position 0.
				            	   index_id = Integer.parseInt(codigoPais);
				            	   index_id = index_id - 1 ;
				               } catch (Exception z) {
				               }
				               listp_pais.setValueIndex(index_id);
							
							th_envioDatos = new Thread() {  
								public void run() {
									int proceso = 0 ;
									boolean procesado = true ;
									try {
										proceso = cargarRecursoProvincia(codigoPais) ;
									} catch (Exception e) {
										procesado = false;
									}
									
									if (!procesado || proceso == -1) {
										handler_pais.sendEmptyMessage(0);
									} else {
										handler_pais.sendEmptyMessage(2);
									}
								}
							};
								
								th_envioDatos.start();
				            // Returning false stops the framework from persisting newValue itself;
				            // the value was already set by setValueIndex above.
				            return false;
				        }
				    });
				  
				 
				 handler_pais = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// Message 0 means the province request failed and the screen closes.
							// Otherwise the province arrays are rebuilt from
							// Main.arrayList_Provincia.
							if (msg.what == 0) {
								finish();
							} else {
								arr_entries_provincia = new String[Main.arrayList_Provincia.size()];
								arr_entryvalues_provincia = new String[Main.arrayList_Provincia.size()];
								int j = 0 ;
								for (Provincia unaProvincia : Main.arrayList_Provincia) {
									arr_entries_provincia[j] = unaProvincia.get_nombreProvincia() ;
									arr_entryvalues_provincia[j] = String.valueOf(unaProvincia.get_codigo()) ;
									j++;
								}										
							}
							// Runs for both outcomes, so the dialog is closed and the list enabled
							// even after finish().
							dialog_provincia.cancel();
							liberarPantalla();
							listp_provincia.setEnabled(true);
							listp_provincia.setEntries(arr_entries_provincia);
							listp_provincia.setEntryValues(arr_entryvalues_provincia);
							try {
								String paiscombo = sp.getString(KEYPROVINCIA, "");
								listp_provincia.setDefaultValue(paiscombo);
								listp_provincia.setValue("");
							} catch (Exception e) {
								System.out.println(TAG + " (handler_pais ) "+ " No hay provincias") ;
							}
							
						}
				 };
				 
				 listp_provincia.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				        @Override
				        public boolean onPreferenceChange(Preference preference, Object newValue) {
				         
							System.out.println(TAG + " PROVINCIA " + preference.getKey()) ;
								fijarPantalla();
					        	  dialog_ciudad = ProgressDialog.show(Configuracion.this, getResources().getString(R.string.app_name),
											getResources().getString(R.string.aguarde),true);
								  listp_ciudad.setEnabled(false);
								  aceptarPreference.setEnabled(false);
									
							th_envioDatos = new Thread() { 
								public void run() {
									int proceso = 0;
									boolean procesado = true ;
									try {
										int index=0;
										// Finds the position of the chosen code in the entry
										// values. codigoProvincia holds that position, not the
										// code. For example, with values {"12","15","20"},
										// choosing "15" gives "1".
										int codvalue_seleccionProvincia = Integer.parseInt(newValue.toString()) ;
										for (int i = 0; i < arr_entryvalues_provincia.length; i++) {
											if (arr_entryvalues_provincia[i].equals(""+codvalue_seleccionProvincia)) {
												codigoProvincia = String.valueOf(i);
												index = i ;
												procesado = true ;
												break ;
											}
										}
										if (procesado) {
											// The city request sends the province code itself.
											// procesado starts true, so this also runs when no
											// entry matched, and index then stays 0.
											proceso = cargarRecursoCiudad(String.valueOf(codvalue_seleccionProvincia));
											// Recorded only after the request, for
											// handler_provincia and the city listener to read.
											index_provincia = index;
										}
									} catch (Exception e) {
										procesado = false ;
									}
									
									if (!procesado || proceso == -1) {
										handler_provincia.sendEmptyMessage(0);
									} else {
										handler_provincia.sendEmptyMessage(2);
									}

								}
							};
								
								th_envioDatos.start();
				        	  
				            return false;
				        }
				    });
				 
				 
				 
				 handler_provincia = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								finish();
							} else {
								// setValueIndex replaces the name just set with the entry value at
								// that position, so the list ends up holding the code.
								listp_provincia.setValue(arr_entries_provincia[index_provincia].toString());
								listp_provincia.setValueIndex(index_provincia);
								int codValor_provincia = 0;
								try {
									// codigoProvincia is a position, so indexing
									// arr_entries_provincia with it gives the chosen name, which
									// is stored under KEYPROVINCIA.
									codValor_provincia = Integer.parseInt(codigoProvincia);
								} catch (Exception ex) {
									System.out.println(TAG + " (handler_provincia ) "+ " No hay provincias") ;
								}
								String paiscombo = sp.getString(KEYPROVINCIA, "");
								
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(KEYPROVINCIA, arr_entries_provincia[codValor_provincia].toString());
								editor.commit();
								
								
								// The city arrays are filled from Main.arrayList_Ciudad in the
								// same name/code pairing as the country and province arrays.
								arr_entries_ciudad = new String[Main.arrayList_Ciudad.size()];
								arr_entryvalues_ciudad = new String[Main.arrayList_Ciudad.size()];
								int k = 0;
								for (Ciudad unaCiudad : Main.arrayList_Ciudad) {
									arr_entries_ciudad[k] = unaCiudad.get_nombreCiudad() ;
									arr_entryvalues_ciudad[k] = String.valueOf(unaCiudad.get_codigo());
									k++;
								}										
							}
							dialog_ciudad.dismiss();
							liberarPantalla();
							// An empty city list shows an error toast and leaves the city list
							// disabled, as the listener left it.
							if (Main.arrayList_Ciudad.size() > 0) {
								listp_ciudad.setEntries(arr_entries_ciudad);
								listp_ciudad.setEntryValues(arr_entryvalues_ciudad);
								
								
								listp_ciudad.setValue("");
								listp_ciudad.setEnabled(true);
														
								
							} else {	
								Toast.makeText(mContext, R.string.server_error_error_getting_cities, Toast.LENGTH_LONG).show();
							}
						}
				 };	
			
				 listp_ciudad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				   		@Override
				        public boolean onPreferenceChange(Preference preference, Object newValue) {
							
							boolean procesado = true;
							index_ciudad = 0 ;
							try {
								int codvalue_seleccionCiudad = Integer.parseInt(newValue.toString());
								// Unlike the province, codigoCiudad keeps the code itself, and
								// index_ciudad keeps its position.
								for (int i = 0; i < arr_entryvalues_ciudad.length; i++) {
									if (arr_entryvalues_ciudad[i].equals(""+codvalue_seleccionCiudad)) {
										codigoCiudad = newValue.toString() ;
										index_ciudad = i;
										procesado = true;
										break;
									}
								}
								// procesado starts as true, so the city request and message 1 go
								// ahead even when the code matches no entry. In that case
								// index_ciudad stays 0. The chosen province's cities are asked for
								// again off the UI thread; a failed request closes the screen.
								if (procesado) {
									th_envioDatos = new Thread() {
										public void run() {
											int proceso = cargarRecursoCiudad(arr_entryvalues_provincia[index_provincia].toString());
											// A result of -1 is mapped to message 0, which closes
											// the screen; any other result maps to 1.
											handler_ciudad.sendEmptyMessage(proceso == -1 ? 0 : 1);
										}
									};
									th_envioDatos.start();
								}
								
							} catch (Exception z) {
							}
							return false;
						}
				 });
				 
				 handler_ciudad = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								finish();
							} else {
								// As with the province, setValueIndex leaves the city code as the
								// list value.
								listp_ciudad.setValue(arr_entries_ciudad[index_ciudad].toString());
								listp_ciudad.setValueIndex(index_ciudad) ;
								// Confirmation is enabled only here, after a city request that did
								// not fail.
								aceptarPreference.setEnabled(true);
								
								String paiscombo = sp.getString(KEYCIUDAD, "");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(KEYCIUDAD, arr_entries_ciudad[index_ciudad].toString());
								// The city name and its code are stored together. The code is what
								// the confirm step and the street download use.
								editor.putString(KEYCODCIUDAD, codigoCiudad);
								editor.commit();								

							}
						}
				 };	
				 
				 Handler handler_aceptar = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							// Message 0 comes from the confirm thread when the reset finished and
							// connectivity is present. Pressing the dialog button starts the line
							// download in MyAsyncTask.
							if (msg.what == 0) {
								dialog_confirmar.cancel();
								liberarPantalla();
								Toast.makeText(mContext, getResources().getString(R.string.localidad_seleccionada), Toast.LENGTH_LONG).show();
								AlertDialog.Builder dialog = new AlertDialog.Builder(Configuracion.this);
				                dialog.setIcon(android.R.drawable.ic_dialog_alert);
				                dialog.setTitle(getResources().getString(R.string.actualizacion_datos));
				                dialog.setMessage(getResources().getString(R.string.demora_operacion))
						                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {	   
						                public void onClick(DialogInterface dialog, int whichButton) {
							                new MyAsyncTask().execute();
						                }
						        });
				                // Together with isConfigurationChanged, this decides whether Back
				                // closes the screen in onKeyDown.
				                Util.SavePreferences("NUEVO", "true", mContext);
				                
				                isConfigurationChanged = true ;
				                dialog.show();
								
							} else if (msg.what == 1) {
								Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
								dialog_confirmar.cancel();
								liberarPantalla();
							}
						}
				}; 
				aceptarPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference arg0) {
						fijarPantalla();
						dialog_confirmar = ProgressDialog.show(Configuracion.this, getResources().getString(R.string.enviando_datos),
								getResources().getString(R.string.aguarde),true);
						
						// The user-id request result is not checked. The stored lines and
						// favorites, and Main's cached lists, are cleared before the connectivity
						// check, so they are cleared even when message 1 follows. An exception
						// posts nothing, and the progress dialog stays up.
						th_envioDatos = new Thread() {  
							public void run() {
								try {
									RecuperarUserId(codigoCiudad);		
				                    // manager is assigned here; recuperarRegistrosDelServidor uses
				                    // it later and needs this step to have run first.
				                    manager = DatabaseManager.getInstance();
				                    manager.eliminarLineas();
				                    manager.eliminarFavoritos();
				                    if (Main.arrayList_GrupoLinea != null) {
				                    	Main.arrayList_GrupoLinea.clear();
				                    }
				                    if (Main.arrayList_Paradas != null) {
				                    	Main.arrayList_Paradas.clear();
				                    }
				                    if (Main.arrayList_Lineas != null) {
				                    	Main.arrayList_Lineas.clear();
				                    }
				                    
				                    if (EstadoTelefono.checkInternetConnection(mContext)) {
				                    	handler_aceptar.sendEmptyMessage(0);
				                    } else {
				                    	handler_aceptar.sendEmptyMessage(1);
				                    }
								} catch (Exception e) {}
								
							}
						};
							
							th_envioDatos.start();
						// Returning true marks the click as handled.
						return true;
					}
				});
			} else {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
				finish();
			}
   }
	
	// ============================================================================================================================
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 // Back is always consumed. It closes the screen only when NUEVO is "true" and no city was
		 // confirmed during this visit; otherwise it does nothing. Other keys return false.
		 boolean retorno = false ;
		    if (keyCode == KeyEvent.KEYCODE_BACK) { 
		    	
		    	if (Util.LoadPreferences("NUEVO", "false", mContext).equals("true") && !isConfigurationChanged)
		    	{
		    		finish();    
		    	}
			   retorno = true  ;
			} 
	      return retorno ;
	}  
	
	/**
	 * Sends funcion=Provincias with codigoPais; the two Vectors are parallel, and name i pairs
	 * with value i. It returns procesarRecurso's code, and callers treat -1 as failure.
	 */
	private int cargarRecursoProvincia(String codigoPais){
		Vector nombreProvincia = new Vector();
		Vector contenidoProvincia = new Vector();
		nombreProvincia.addElement("codigoPais");
		contenidoProvincia.addElement(codigoPais);
		nombreProvincia.addElement("funcion");
		contenidoProvincia.addElement("Provincias");
		
		String resultadoProvincia = Controlador.comunicacionConServidor(nombreProvincia, contenidoProvincia);
		int proceso = ProcesaRecursos.procesarRecurso(resultadoProvincia, ProcesaRecursos.PROVINCIA, mContext);
		return proceso;
	}



	/**
	 * Sends only funcion=Paises. The retry loop in onCreate treats a return of 0 as success.
	 */
	private int cargarRecursoPais(){

		Vector nombrePais = new Vector();
		Vector contenidoPais = new Vector();
	
		nombrePais.addElement("funcion");
		contenidoPais.addElement("Paises");

		String resultadoPais = Controlador.comunicacionConServidor(nombrePais, contenidoPais);
		int proceso = ProcesaRecursos.procesarRecurso(resultadoPais, ProcesaRecursos.PAIS, mContext);

		return proceso;
	}

	/**
	 * Sends funcion=Ciudades with the province code, the code itself rather than its list
	 * position.
	 */
	private int cargarRecursoCiudad(String codigoProvincia){
		Vector nombreCiudad = new Vector() ;
		Vector contenidoCiudad = new Vector() ;
		nombreCiudad.addElement("funcion");
		contenidoCiudad.addElement("Ciudades");
		nombreCiudad.addElement("codigoProvincia");
		contenidoCiudad.addElement(codigoProvincia);
		
		String resultadoCiudad = Controlador.comunicacionConServidor(nombreCiudad, contenidoCiudad);
		int proceso = ProcesaRecursos.procesarRecurso(resultadoCiudad, ProcesaRecursos.CIUDAD, mContext);
		return proceso;
		
	}
	
	/**
	 * Sends funcion=ConfiguracionUsuario with the city code and parses the reply in UserId mode.
	 * The returned code is not used by the confirm thread.
	 */
	private int RecuperarUserId(String codigoCiudad){
		Vector nombre = new Vector() ;
		Vector contenido = new Vector() ;
		nombre.addElement("codigoCiudad");
		contenido.addElement(codigoCiudad);
		nombre.addElement("funcion");
		contenido.addElement("ConfiguracionUsuario");
		
		String resultado = Controlador.comunicacionConServidor(nombre, contenido);
		int proceso = ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.UserId, mContext);
		return proceso;
		
	}
	
	/**
	 * Only value 0, the line download, does any work; every other value falls out of the switch
	 * untouched.
	 */
	public void recuperarRegistrosDelServidor(int valorRecuperado) {
		 String userId = null;
		String fechaUltima = null;
						
		switch (valorRecuperado) {
				case 0:
					ArrayList<Linea> listaLineasBD = null;
				 	// Sent to the server as userId; it is empty if KEY_USERID was never saved.
				 	userId = Util.LoadPreferences("KEY_USERID", "", mContext);
				 	 try {
				 		 SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					 	 listaLineasBD = new ArrayList<Linea>();
			        	 listaLineasBD = manager.recuperarTodasLineas();
			         	// Only the first stored line's date is taken, and it is sent as "fecha" so
			         	// the server can judge what is newer.
			         	for(Iterator<Linea> iterator = listaLineasBD.iterator(); iterator.hasNext(); ){
			         		Linea linea = iterator.next();
			         		fechaUltima = linea.get_fechaUltimaGeneracion();			 		
			         		break;
			         	}
				    }catch(Exception e) {
				        }
				 	
				 	// Sin lineas guardadas se piden todas desde una fecha antigua
				 	if (listaLineasBD.size() == 0){
						Date date = new Date("16/08/1981");
						// The fallback is the date's epoch milliseconds as a string, so every line
						// on the server counts as newer.
						fechaUltima = String.valueOf(date.getTime());
											
					}				 	
					Vector nombre = new Vector();
					Vector contenido = new Vector();	
					nombre.addElement("fecha");
					contenido.addElement(fechaUltima);
					nombre.addElement("funcion");
					contenido.addElement("Lineas");
					nombre.addElement("userId");
					contenido.addElement(userId);

					try { 
						String resultado = Controlador.comunicacionConServidor(nombre, contenido);
						
						// A reply containing "0|0" means nothing new, and the lines already stored
						// become Main.arrayList_Lineas.
						if (resultado.contains("0|0")) {
								Main.arrayList_Lineas = listaLineasBD;
						} else {

							// Otherwise the stored lines are deleted before the new ones are
							// parsed, so the table ends up holding only the fresh set.
							if (listaLineasBD.size() != 0){
								manager.eliminarLineas();
							}

							ProcesaRecursos.procesarRecurso(resultado, ProcesaRecursos.LINEA, mContext);
							File dts = new File(SHARED_PATH);
							saveSharedPreferencesToFile(dts);
							lineas_index_insert = 0;
					 		lineas_max_indexInsert = Main.arrayList_Lineas.size();
					 		
							// Sorted by description ignoring case, so rows are inserted in
							// alphabetical order.
							Collections.sort(Main.arrayList_Lineas, new Comparator<Linea>() {
					    		@Override
					    		public int compare(Linea l1, Linea l2) {
					    	        return l1.get_descripcion().compareToIgnoreCase(l2.get_descripcion());
					    	    }
					    		});
							for (int i = 0; i< lineas_max_indexInsert; i++ ) {
								manager.agregarLinea(Main.arrayList_Lineas.get(i)) ;
								System.out.println("  Insertando linea " +
										lineas_index_insert + "/" +
										lineas_max_indexInsert+" \r\n  Aguarde por favor. ");
							}
	
						}
					} catch (Exception e) {
						System.out.println(TAG + " (procesa recurso "+valorRecuperado + ")" + e.getMessage()) ;
					}
					break;
			
			}
	}
	
	/**
	 * Serializes the getAll() map of the sharedPrefkey file with Java object serialization into
	 * dts. It returns true once writeObject completes; a failure while flushing or closing is only
	 * printed.
	 */
	private boolean saveSharedPreferencesToFile(File dts) {
	    boolean res = false;
	    ObjectOutputStream salida = null;
	    try {
	        salida = new ObjectOutputStream(new FileOutputStream(dts));
	        SharedPreferences pref = getSharedPreferences(sharedPrefkey,Context.MODE_PRIVATE);
	        salida.writeObject(pref.getAll());
	        res = true;
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (salida != null) {
	            try {
	                salida.flush();
	                salida.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return res;
	}

	// ============================================================================================================================

	private void showDialog() {
		
		// Inflates the progress layout and keeps its two texts and two bars in fields that
		// procesoActualizacion and the street routine update.
		progressBuilder = new AlertDialog.Builder(this) ;

		LayoutInflater layout = LayoutInflater.from(this) ;
		View actualizacionLayout = layout.inflate(R.layout.actualizacion, null);
		
		tv_textoSuperior = (TextView) actualizacionLayout.findViewById(R.id.actualizacion_text1);
		tv_textoInferior = (TextView) actualizacionLayout.findViewById(R.id.actualizacion_text2);
		prbar1 = (ProgressBar) actualizacionLayout.findViewById(R.id.actualizacion_progress);
		prbar2 = (ProgressBar) actualizacionLayout.findViewById(R.id.actualizacion_progress2);
		progressBuilder.setView(actualizacionLayout);
		alertDialog = progressBuilder.create();
		try {
			progressBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	

	}
	
	/**
	 * With a link, meaning 3G with a signal level above 9 or checkInternetConnection, a reply
	 * containing "//" is cut at "<!DOCTYPE" and 0 is returned; the cut text stays local. Without
	 * "//", with no link, or on an exception, it shows a toast and returns -1.
	 */
	private int ProcesaRecursosInterno(String recurso) {
		int proceso = 0 ;
		try {
			if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9) || 
					EstadoTelefono.checkInternetConnection(mContext)) {
				if (recurso.contains("//")) {
					recurso = recurso.substring(0,recurso.indexOf("<!DOCTYPE")) ;
					recurso = recurso.trim() ;
				} else {
					proceso = -1;
					Toast.makeText(mContext, this.getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
				}
			} else {
				proceso = -1;
				Toast.makeText(mContext, this.getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			System.out.println(TAG + " "+  e.getMessage()) ;
			proceso = -1;
			Toast.makeText(mContext, this.getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
		}
		return proceso;
	}

	public void reuperarDatosServidorCalle() {

		// mContext is static and may be null here, so the context and sp are rebuilt before use.
		if (mContext == null) {
			mContext = getApplicationContext();
			sp =  PreferenceManager.getDefaultSharedPreferences(mContext) ;
		}
		tv_textoInferior.setText(this.getString(R.string._recuperando_calles_));		
		String fechaUltima = "null" ;
		int codigoCiudad = 0;

		try {
			// A missing key yields "NULL", which fails to parse and leaves city code 0.
			codigoCiudad = Integer.valueOf(sp.getString(KEYCODCIUDAD, "NULL"));
		} catch (Exception e1) { }
		
		Vector nombre = new Vector();
		Vector contenido = new Vector();
	
 		try {
		 SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		 // The empty list assigned first remains if recuperarCalles throws, so the size check
		 // below then takes the old-date path.
		 listaCalleBD = new ArrayList<Calle>();
        listaCalleBD = ControladorCalles.recuperarCalles();
		for(Iterator<Calle> iterator = listaCalleBD.iterator(); iterator.hasNext(); ){
		     Calle calle = iterator.next();
		     fechaUltima = calle.getFechaUltimaModificacion();			 		
		     break;
		  }
		} catch(Exception e) {
		}
		
		if (listaCalleBD.size() == 0){
			Date date = new Date("16/08/1981");
			fechaUltima = String.valueOf(date.getTime());
								
		}
		nombre.addElement("fecha");
		contenido.addElement(fechaUltima);
		nombre.addElement("funcion");
		contenido.addElement("Calles");
		nombre.addElement("codigoCiudad");
		contenido.addElement(codigoCiudad);
		
		String resultado = Controlador.comunicacionConServidor(nombre, contenido);
		// Mode 1 makes procesarRecursoInterno refill Main.arrayList_Calles with the streets in the
		// reply.
		int proceso = this.procesarRecursoInterno(resultado, 1) ;
		
		// -1 covers both "nothing new" and a failed reply. The stored streets stay in use, and
		// enProceso is cleared so the control loop can move on.
		if (proceso == -1) {
			System.out.println("Fin proceso inserts No hay calles ");
			enProceso = false;
			Main.arrayList_Calles = (ArrayList<Calle>) listaCalleBD;
		} else {
			// Stored streets are deleted only when there were some, before the new ones are
			// inserted.
			if (listaCalleBD.size() != 0){
				ControladorCalles.EliminarCalles();
			}
			h_controlProceso3_calles = new Handler(){
				@Override public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Message 0 marks the end: it shows 100 % and clears enProceso.
					if (msg.what == 0){
						tv_textoInferior.setText(getString(R.string._recuperando_calles_) + "100 %")    ;
						prbar2.setProgress(100) ;
						System.out.println("Fin proceso inserts  " +
													calles_index_insert + "/" +
													calles_max_indexInsert);
						enProceso = false ;
					} else {
						System.out.println("Trabajando  " +
													calles_index_insert + "/" +
													calles_max_indexInsert);
					}
						
				} };
			calles_index_insert = 0;
	 		calles_max_indexInsert = Main.arrayList_Calles.size();
			// Inserta una calle por paso y se vuelve a programar hasta terminar
			th_controlProceso3_calles = new Thread(){
				@Override
				public void run () {
					super.run();
					DecimalFormat nodec = new DecimalFormat("####") ;
					double total = ((double)calles_index_insert / (double)calles_max_indexInsert) * 100 ;
					if (calles_index_insert <= calles_max_indexInsert - 1) {
						ControladorCalles.insertarCalles(Main.arrayList_Calles.get(calles_index_insert)) ;
						calles_index_insert++;
						
						System.out.println("  Insertando Calles " +
															calles_index_insert + "/" +
															calles_max_indexInsert + 
															" \r\n  Aguarde por favor. ");

						tv_textoInferior.setText(getString(R.string._recuperando_calles_) +
								nodec.format(total)
								+ " %")    ;
						prbar2.setProgress((int)total) ;
						prbar2.setMax(100) ;
						h_controlProceso3_calles.postDelayed(th_controlProceso3_calles, 1);
						
						
					} else {
						h_controlProceso3_calles.sendEmptyMessage(0);
					}
					
				}	};	
			h_controlProceso3_calles.postDelayed(th_controlProceso3_calles, 0);
		}

	}
	

	/**
	 * A reply is "0|" followed by records up to "<!DOCTYPE". Records are separated by "|" and
	 * fields by ";" as code;description;abbreviation. A reply that is null or shorter than three
	 * characters throws and gives -1; so does having no link.
	 */
	public static int procesarRecursoInterno(String resultado,  int mode) {
		int proceso = -1 ;
		String aux_codigo = "" ;
		String aux_desc = "" ;
		String aux_abrv = "" ;
		String aux_fecha ;
		try {
			if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9) || 
					EstadoTelefono.checkInternetConnection(mContext)) {
				// "0|0" in the first three characters means the server has nothing new.
				if (resultado.substring(0, 3).contains("0|0")) {
					proceso = -1 ;
				} else {
					String aux1 = "";
					
					// A "0|" prefix means data follows up to the "<!DOCTYPE" marker. If the marker
					// is missing, indexOf gives -1 and substring throws, which yields -1. "1|"
					// returns -1; any other prefix leaves aux1 empty, so the list is emptied and 0
					// is returned.
					if (resultado.substring(0, 2).contains("0|")) {
						aux1 = resultado.substring(2,resultado.indexOf("<!DOCTYPE")).trim();
					} else if (resultado.substring(0, 2).contains("1|")) {
						System.out.println(TAG + " "+ resultado) ;
						return -1;
					}
					

					// For example, "0|5;Norte;NTE|7;Sur;SU<!DOCTYPE" yields two records, codes 5
					// and 7.
					String[] aux = aux1.split("\\|");

					// The target list is replaced even if no record parses, so mode 1 empties
					// Main.arrayList_Calles and any other mode empties
					// Main.arrayList_Interseccion.
					if (mode == 1) {
						Main.arrayList_Calles = new ArrayList<Calle>() ;
					} else {
						Main.arrayList_Interseccion = new ArrayList<Interseccion>() ;
					}					

					if (aux.length > 0) {
						for (int i = 0; i < aux.length; i++) {
							try {
								String auxsplit[] = aux[i].split(";");
								// Records with one field are skipped. Records with two fields
								// throw on auxsplit[2], as does a non-numeric code; the inner
								// catch skips that record and keeps the rest.
								if (auxsplit.length > 1) {
									
									aux_codigo = auxsplit[0] ;
									aux_codigo = aux_codigo.trim() ;
									
									aux_desc = auxsplit[1];
									aux_abrv = auxsplit[2];
									// The stamp is the current time in milliseconds, not a date
									// from the reply.
									aux_fecha = String.valueOf(new Date().getTime()) ;
									
									
									if (mode == 1) {
										Calle calle = new Calle(Integer.parseInt(aux_codigo), aux_desc, aux_abrv, aux_fecha);
										try {
											Main.arrayList_Calles.add(calle) ;
										} catch (Exception x) { }
									} else {
										
										Interseccion interseccion = new Interseccion(Integer.parseInt(aux_codigo), aux_desc, aux_abrv) ;
										try {
											Main.arrayList_Interseccion.add(interseccion) ;
										} catch (Exception x) { }

									}
								}

							} catch (Exception e) { }
						}
					}
					proceso = 0 ;
				}
			} else {
				proceso = -1;
			}
		} catch (Exception e) {
			proceso = -1;
		}

		return proceso;
	}
	
	/**
	 * Runs update steps one at a time. Every second a tick on the UI thread starts step
	 * proceso_en_curso through recuperarRegistrosDelServidor, but only while enProceso is false,
	 * and then advances the counter. Once the counter reaches total_procesos (2), message 0 closes
	 * the dialog and the screen. showDialog must run first, because the tick writes to its views.
	 */
	public void procesoActualizacion() {
		showDialog();
		enProceso = false ;
		proceso_en_curso = 0;
		total_procesos = 2;
		h_controlPrincipal = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg) ;
				if (msg.what == 0) {
					Main.mensaje = "" ;
					alertDialog.cancel();
					// Thread.interrupted() only reads and clears the interrupt flag of the calling
					// thread.
					Thread.interrupted();
					Main.existeError = false;
					finish();
				} else {
					// Any message other than 0 is ignored.
					int stop = msg.what;
				}
			}
		};
	
		// Ejecuta los procesos de actualizacion de a uno, revisando cada segundo
		th_controlPrincipal = new Thread(){
			@Override
			public void run() {
				super.run();
			
				if (proceso_en_curso < total_procesos) {
					if (enProceso == false) {
						enProceso = true;
						prbar2.setProgress(0) ;

						tv_textoSuperior.setText(" Paso " +
												(proceso_en_curso + 1) +"/"+ total_procesos) ;
						tv_textoInferior.setText(R.string.aguarde);
						recuperarRegistrosDelServidor(proceso_en_curso);
						
						proceso_en_curso++;
						
						System.out.println(TAG + " (control principal) " + "  proceso en curso " + proceso_en_curso) ;
					}
					h_controlPrincipal.postDelayed(th_controlPrincipal, 1000);
				} else {
					System.out.println(TAG + " (control principal) " + "  fin de proceso ") ;
					h_controlPrincipal.sendEmptyMessage(0) ;
				}
			}};
		h_controlPrincipal.postDelayed(th_controlPrincipal, 1000);			
		
		
    }
    
	public void iniciarActivityMain() {
        Intent intent = new Intent();
		intent.setClass(mContext, Main.class);
		// CLEAR_TOP removes the activities above an existing Main in the task; without SINGLE_TOP
		// that Main is created again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity (intent); 
		    // Replaces the default window transition with the zoom animations.
		    Configuracion.this.overridePendingTransition(R.anim.zoom_back_in,R.anim.zoom_back_out);
    }	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Runs the line download (mode 0 of recuperarRegistrosDelServidor) off the UI thread behind a
	 * progress dialog, then reopens Main and closes this screen.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
        	
        	// Paired with liberarPantalla in onPostExecute, which always runs on the UI thread
        	// after the download returns.
        	fijarPantalla();
            mProgressDialog = ProgressDialog.show(Configuracion.this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string._recuperando_lineas_));
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            liberarPantalla() ;

            Main.mensaje = "" ;
			// Main's message and error flag are reset before Main is started again.
			Main.existeError = false;
            iniciarActivityMain() ;    
            finish();
        }

		@Override
		protected Void doInBackground(Void... params) {
			int proceso = 0 ;
			recuperarRegistrosDelServidor(proceso) ;
			// Marks in the preferences that Main is being opened from this screen.
			Util.SavePreferences("DESDECONFIGURACION", "true", mContext);
			
			return null;
		}
    }
	
}
