/*
 * Turns the server's plain-text replies into model objects held in Main's static lists, and
 * appends log lines to a file on external storage. procesarRecurso checks connectivity, reads the
 * "0|" or "1|" status prefix and cuts off any trailing "<!DOCTYPE" page. It then splits records on
 * "|" and fields on ";", resets the target list and adds one object per record, chosen by the
 * process code. For RUTA it instead splits the body on "|#" and hands each part to
 * subproceso_recorridoRuta. Results and errors travel through shared statics: the Main lists,
 * Main.mensaje, Main.existeError, aux and isLineaPorParada.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import lorverio.cuandollega.smptransportesur.Main;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProcesaRecursos {

	public static boolean isLineaPorParada = false;
	public static boolean isRecuperarParadasNuevas = true;
    /**
     * PATH_APPDIRs + PATH_APPDIR gives the log directory "/sdcard/cuandollego/registros/" used by
     * guardaLog.
     */
    public static String PATH_APPDIRs = "/sdcard";
	public static String PATH_APPDIR = "/cuandollego/registros/";
	/**
	 * Records of the last non-RUTA reply, kept between calls; each call that reaches the split
	 * overwrites it.
	 */
	private static String[] aux;
	private static final String TAG="| PROCESARECURSOS | ";


	// PROCESO - TIPO DE PARAMETRO/RECURSO
	public static final int LINEA   = 1;
	public static final int BANDERA = 2;
	public static final int PARADA  = 3;
	public static final int FAVORITO = 4;
	public static final int PAIS = 5;
	public static final int PROVINCIA = 6;
	public static final int CIUDAD = 7;
	public static final int UserId = 8;
	public static final int RUTA   = 9;
	/**
	 * SUBPROCESO_RUTA and SUBPROCESO_PARADAS are passed by the RUTA branch to
	 * subproceso_recorridoRuta to pick its record layout.
	 */
	public static final int SUBPROCESO_RUTA   = 10;
	public static final int SUBPROCESO_PARADAS = 11;
	public static final int PARADACERCANA   = 12;
	
	/**
	 * Route and stop sections of the last RUTA reply, split on "|#".
	 */
	private static String recurso_ruta = "";
	private static String recurso_paradas = "";
	
	/**
	 * Returns 0 once the reply has been parsed, even if some records failed; those records set
	 * Main.mensaje to "errorProceso" and are skipped. Returns -1 for no connection, a "1|" error
	 * reply, or a reply that cannot be cut or split. For RUTA the result is that of the stops
	 * pass.
	 */
	public static int procesarRecurso(String aux_recurso, int proceso,Context contexto){
		
		// Proceeds if a 3G connection reports a signal level above 9 or the generic connectivity
		// check passes; otherwise the else branch sets "errorInternet" and returns -1.
		if( (EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9 ) || EstadoTelefono.checkInternetConnection(contexto) ){//>9			
			
		
			
			//la respuesta del servidor empieza con "0|" si es correcta o con "1|" si hubo un error
			try{
				
				String aux1 = ""; 
				
				// A reply shorter than two characters throws here and lands in the outer catch,
				// giving "errorServidor" and -1. A reply with neither prefix leaves aux1 empty and
				// parsing continues.
				if(aux_recurso.substring(0,2).contains("0|")){
					
					try{
						
						//substring de aux_recurso desde el indice 2 hasta donde empieza el "<!DOCTYPE"
						 aux1 = aux_recurso.substring(2, aux_recurso.indexOf("<!DOCTYPE")).trim();
						
					}catch(StringIndexOutOfBoundsException e){
						// A bare "0|" leaves aux1 empty.
						if(aux_recurso.length() > 2)
							aux1 = aux_recurso.substring(2);					
					} catch (Exception e){
						e.printStackTrace();
					}
					
				}else if(aux_recurso.substring(0,2).contains("1|"))	{
					//verifico si ocurrio un error interno en el servidor
					
					System.out.println(TAG + " "+aux_recurso);
					Main.mensaje="errorServidor";
					Main.existeError = true;
					// Unlike the parse-failure path below, this path also sets Main.existeError.
					return -1;					
				}
				
				if(proceso == RUTA){
		        	
        			int codLinea = 0;
        			
        			try{
        			
        				// Line group code saved earlier under CODLINEAGRUPO. A missing or
        				// non-numeric value leaves codLinea at 0, which is then stamped on every
        				// route point and stop.
        				codLinea = Integer.parseInt(Util.LoadPreferences("CODLINEAGRUPO", "",contexto));
        				
        			}catch(Exception ex){ }
        			
					// A body without "|#" yields one element, so tmp[1] throws and the outer catch
					// returns -1 before either list is touched.
					String[] tmp = aux1.split("\\|#");
		        	recurso_ruta = tmp[0];
		        	recurso_paradas = tmp[1];
		        	
		        	// Both lists are recreated here because subproceso_recorridoRuta only appends.
		        	// The route pass's return value is discarded, so a failed route still yields
		        	// the stops pass result.
		        	Main.arrayList_Ruta = new ArrayList<PuntosRuta>();
		        	
		        	subproceso_recorridoRuta(recurso_ruta, SUBPROCESO_RUTA,codLinea);
		        	
		        	Main.arrayList_Paradas = new ArrayList<Parada>();

		        	
		        	return subproceso_recorridoRuta(recurso_paradas, SUBPROCESO_PARADAS,codLinea);
		        	
				}else{
					aux = aux1.split("\\|");
				}

								
			}
			catch(Exception e){

				System.out.println(TAG+" "+e.getMessage());
				Main.mensaje="errorServidor";
				return -1;				
			}
			
			//Inicializo el ARRAY del proceso excepto para usuario. 
			switch (proceso) {
				case LINEA:
					Main.arrayList_Lineas = new ArrayList<Linea>();
					Util.SavePreferences("NUEVO", "true",contexto);
					break;
				case BANDERA:
					Main.arrayList_Banderas = new ArrayList<Bandera>();
					break;
				case PARADA:
					Main.arrayList_Paradas = new ArrayList<Parada>();
					break;
				case PARADACERCANA:
					Main.arrayList_ParadasCercanas= new ArrayList<ParadaCercana>();
					break;
				case FAVORITO:
					Main.arrayList_Favoritos = new ArrayList<Favoritos>();
					break;
				case PAIS:
					Main.arrayList_Pais = new ArrayList<Pais>();
					break;
				case PROVINCIA:
					Main.arrayList_Provincia = new ArrayList<Provincia>();
					break;
				case CIUDAD:
					Main.arrayList_Ciudad = new ArrayList<Ciudad>();
					break;
			}
			
			//Si aux tiene algún valor o el proceso es UserId, CIUDAD o PROVINCIA entonces se recorre el ARRAY
			
			if( (aux.length >= 1) || (proceso == UserId) || (proceso == CIUDAD || proceso == PROVINCIA )) {
    		
    		
				// Each record gets its own try, so a malformed record is logged, sets
				// "errorProceso" and is skipped while later records still load.
				for (int indice=0; indice<aux.length; indice++)
				{
				
					// se inicializa el try para controlar excepciones al procesar.
					// el siguiente try es el encargado de recuperar el codigo y la descripción tanto
					// para línea,bandera, parada y usuario). Luego se evalua a través del switch si el indice en cuestión
					// corresponde a un recurso de PARADA o BANDERA o USUARIO(dentro del switch se instancia objeto correspondiente)
					
					try{
						
						//numero de codigo entero, y descripcion string
						int    aux_codigo = 0;
						String aux_desc   = "";
						
						
						//AUXSPLIT tiene codigo y descripcion.
						String[] auxsplit = aux[indice].split(";");
						
						// For every process except UserId, field 0 is the integer code and field 1
						// the description; PARADACERCANA keeps its field 0 as text. A record with
						// fewer than two fields throws at auxsplit[1] and is skipped.
						if((auxsplit.length>=1) && (proceso != UserId) && (proceso != RUTA)){
							
							//VALIDO LOS TITULOS Y CUALQUIER CARACTER NO NUMERICO
							if(proceso != PARADACERCANA){//cuando es parada cercana el primer valor del autosplit es el lorverioID
								aux_codigo = Integer.parseInt(auxsplit[0].trim());
							}
							
							aux_desc   = auxsplit[1];
						
						}
						
						switch (proceso) {						
							case LINEA:
							{
								String aux_fecha = String.valueOf(new Date().getTime()); 
								Linea l;
								
								if(isLineaPorParada){																		
									l = new Linea( 0, "Todos",aux_fecha );

									isLineaPorParada = false;
									Main.arrayList_Lineas.add(l);
									
									l = new Linea( aux_codigo,  aux_desc , aux_fecha);
									
								}else{
									l =  new Linea( aux_codigo,  aux_desc , aux_fecha);
								}
								Main.arrayList_Lineas.add(l);
	
								break;
							}
							
							case BANDERA:
							{
								Bandera b = new Bandera( aux_codigo,  aux_desc );
							            
								Main.arrayList_Banderas.add(b);
								
								break;
								
							}
							case PARADA:
							{
								 // Index 2 is the identifier and index 7 the line code, so a
								 // PARADA record shorter than eight fields throws and is skipped.
								 String identificador            = auxsplit[2];
								 
								 double dlatitud=0;
								 double dlong=0;
								 
								 try{
									 dlatitud  = Double.parseDouble(auxsplit[3].replace(",",".")          );
									 dlong  = Double.parseDouble(auxsplit[4].replace(",",".")          );
									 
								 }
								 catch(Exception ex){
									 dlatitud = 0;
								 }
								
								
								 
								 int latitudMicro = (int)(dlatitud * 1E6);
								 int longitudMicro = (int)(dlong * 1E6);
								
								String fechaActual = String.valueOf(new Date().getTime());
								String strCodLinea = auxsplit[7];
								
								int codLinea = Integer.parseInt(strCodLinea);
								Parada p =  new Parada(aux_codigo,aux_desc,identificador,null,null,fechaActual,codLinea);
								
					            Main.arrayList_Paradas.add(p);
					            
				            	break;
							
							}
							case FAVORITO:
							{
						
								// FAVORITO records need thirteen fields (indices 0 to 12). Field 1
								// is read as an Integer, so fields 1, 2 and 3 must be numeric or
								// the record is skipped.
								int _lorverioIdParada        = Integer.parseInt(auxsplit[2].trim());
								int _lorverioIdBandera       = Integer.parseInt(auxsplit[3].trim());
								String _paradaIdentificador= auxsplit[4];
								String _banderaDescripcion = auxsplit[5];
								String _lineaDescripcion   = auxsplit[6];
								String _paradaLatitud      = auxsplit[7];
								String _paradaLongitud     = auxsplit[8];
								String _rutaFoto           = auxsplit[9];
								String _cercanoCalles      = auxsplit[10];
								String _cercanoInterseccion= auxsplit[11];
								String _referencia         = auxsplit[12];
				
				
				
								//creo y cargo el objeto de tipo FAVORITOS
								Favoritos f = new Favoritos(
										aux_codigo,
										Integer.valueOf(aux_desc),
										_lorverioIdParada,
										_lorverioIdBandera,
										_paradaIdentificador,
										_banderaDescripcion,
										_lineaDescripcion,
										_paradaLatitud,
										_paradaLongitud,
										_rutaFoto,
										_cercanoCalles,
										_cercanoInterseccion,
										_referencia
										                 );
				
				Main.arrayList_Favoritos.add(f);
	
			
				break;
			}
			case PARADACERCANA:
			{
				String lineas ="";
				// Fields from index 3 on are joined with "  -  ": "7;Calle;120;Linea A;Linea B"
				// gives "Linea A  -  Linea B". With exactly three fields the text stays empty.
				if(auxsplit.length>3){
					
					lineas = auxsplit[3];
					
					for(int i=4;i<auxsplit.length;i++){
						
						lineas += "  -  "+auxsplit[i];
					}
					
					
				}
				
				ParadaCercana pc = new ParadaCercana(auxsplit[0],auxsplit[1],auxsplit[2],lineas);
	
				Main.arrayList_ParadasCercanas.add(pc);
	
			
				break;
			}
			case PAIS:
			{
				Pais p = new Pais(aux_codigo,aux_desc);
				Main.arrayList_Pais.add(p);
				break;	
			}
			case PROVINCIA:
			{
				Provincia p = new Provincia(aux_codigo,aux_desc);
				Main.arrayList_Provincia.add(p);
				break;
			}
			case CIUDAD:
			{
				Ciudad p = new Ciudad(aux_codigo,aux_desc);
				Main.arrayList_Ciudad.add(p);
				break;		
			}
			case UserId:
				
				// Field 0 is stored as KEY_USERID; if the reply has several records, the last one
				// written remains.
				Util.SavePreferences("KEY_USERID", auxsplit[0], contexto);
	
				break;
	
			} //SWITCH
	
	
	}
	catch (Exception e) 
	{
		System.out.println(TAG+" "+"(excepcion general) proceso: " + proceso + " - " + e.getMessage());
		Main.mensaje="errorProceso";
	}
	}
	}    		    		
	
	
	
	// Reached after all records, whether or not any failed, so callers can only learn of
	// per-record errors from Main.mensaje.
	return 0;
	
		}
		else{
	
			Main.mensaje="errorInternet";
			Main.existeError = true;
			return -1;
		}
	
	}
	
	/**
	 * Fills Main.arrayList_Ruta (SUBPROCESO_RUTA) or Main.arrayList_Paradas (SUBPROCESO_PARADAS);
	 * callers must create the list first.
	 */
	private static int subproceso_recorridoRuta(String recursoRuta, int subprocesoRuta, int codLinea){
		
		int i;
		// Records are split on "|" and fields on ";"; the switch picks which field layout applies.
		String[] tmp = recursoRuta.split("\\|");
		
		
    	String[] auxtmp;
    	// Declared outside the loop, so a route record without a third field reuses the previous
    	// record's colour. Only leading records without a colour get this default.
    	String color="#FFFF0000";
    	Point gp = null;
		
		switch (subprocesoRuta) {
        	case SUBPROCESO_RUTA:

        		try {
        			
        		  for (i=0;i<tmp.length;i++){
        			
            		    auxtmp = tmp[i].split(";");

            		    double dlat,dlon=0;
            		    int pointx=0,pointy=0;
            		    try{
                		    // Example: "-34,5;-58,25" parses to -34.5 and -58.25, then becomes
                		    // pointx -34500000 and pointy -58250000 in millionths of a degree.
                		    dlat = Double.parseDouble(auxtmp[0].replace(",","."));
                		    dlon = Double.parseDouble(auxtmp[1].replace(",","."));
            		    }catch(Exception ex){ 
            		    	
            		    	System.out.println("Error -> "+ex.getMessage());
            		    	// A route point with unreadable coordinates is still added, at 0,0.
            		    	dlon = 0;
            		    	dlat = 0;
            		    	
            		    }
            		    
						try{
                			pointx = (int)(dlat*1E6);
                			pointy = (int)(dlon*1E6);
            		    } catch(Exception ex){ }
            		    
                        try{
                        	color = auxtmp[2];
                        } catch(Exception ex){ }
                        
                        String fechaActual = String.valueOf(new Date().getTime());
                        
            		    PuntosRuta puntosRuta = new PuntosRuta(0, pointx,pointy,fechaActual,color,codLinea);
            		    
			            Main.arrayList_Ruta.add(puntosRuta);		        		                                

        		  }
        			
        		}
        		
        		catch (Exception e){        		    		
        		    System.out.println(TAG+" "+"(excepcion general) subprocesoRuta: " + subprocesoRuta + " - " + e.getMessage());
        			Main.mensaje="errorProceso";
        			return -1;
        		}
        		break;
		
        		case SUBPROCESO_PARADAS:

        		try {
        			
        		  for (i=0;i<tmp.length;i++){
        			
            		    auxtmp = tmp[i].split(";");
            		    
            		    //Extraer codigo
            		  	int codigoParada=0;
            		    String decripcionParada="";
            		    String identificador = "";
            		    String descRuta = "";
            		    // Reset for each record, so a record without readable coordinates is never
            		    // added with the previous record's point.
            		    gp = null;
            		    
            		    try{
                		    // Stop records hold coordinates at indices 2 and 3, after code and
                		    // description, unlike the route layout.
                		    double dlat = Double.parseDouble(auxtmp[2].replace(",","."));
                		    double dlon = Double.parseDouble(auxtmp[3].replace(",","."));
                		    int pointx = (int)(dlat*1E6);
                		    int pointy = (int)(dlon*1E6);
                			
            		    	
            		    	gp = new Point(pointx, pointy);
            		    
            		    }catch(Exception ex){ 
            		    	
            		    	System.out.println("Error -> "+ex.getMessage());
            		    }
            		    
						try{
                			// A non-numeric code leaves codigoParada at 0 and skips the
                			// description and identifier reads, but the stop is still added if its
                			// point parsed.
                			codigoParada  = Integer.parseInt(auxtmp[0]);
                			decripcionParada = auxtmp[1];
                			identificador = auxtmp[4];
                			descRuta = auxtmp[5];
                			
            		    } catch(Exception ex){
            		    	
            		    	System.out.println("Error -> "+ex.getMessage());
            		    }
            		    
                        try{
                        	String dato = auxtmp[2];
                        } catch(Exception ex){
                        	System.out.println(TAG+" "+"( color-) "+ ex.getMessage() ); 
                        	
                        }

                        // Only stops with a parsed point are kept.
                        if(gp != null){
                        	Parada puntoParada = new Parada(codigoParada, decripcionParada, identificador,null,null,null,codLinea);
                        	puntoParada.set_puntos(gp);

                        	Main.arrayList_Paradas.add(puntoParada);
                        }
                        
		        	                                

        		  }
        			
        		}
        		
        		catch (Exception e){        		    		
        		    // A failure here aborts the remaining records; stops added so far stay in the
        		    // list.
        		    System.out.println(TAG+" "+"(excepcion general) subprocesoRuta: " + subprocesoRuta + " - " + e.getMessage());
        			Main.mensaje="errorProceso";
        			return -1;
        		}
        		break;
		
		}
		
		
		return 0;
		
	}

    /**
     * Appends one CRLF-terminated line "usuarioID | dd/MM/yy HH:mm:ss | mensaje" to LOG.txt under
     * PATH_APPDIRs + PATH_APPDIR. Returns 1 on success, and also when storage is not writable and
     * nothing is written. Returns -2 if creating the directory throws, -3 if the file cannot be
     * opened, and -4 on any other write error.
     */
    public static int guardaLog(String mensaje,String usuarioID){
        
        int codigoerror = 1;
        
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        
       // Writability is checked on the external storage root, not on the /sdcard path the file is
       // written to.
       File root = Environment.getExternalStorageDirectory();
       try {
    	   
          File dir = new File (PATH_APPDIRs+PATH_APPDIR);
          // mkdirs already runs inside this log call, so the next call finds the directory present
          // and does nothing.
          Log.d("MAKE DIR", ""+dir.mkdirs());

          dir.mkdirs();
       }
       catch (Exception e){
            	  Log.d("MAKE DIR", e.getMessage().toString());
            	  return -2;
       }
                    
       // guardando el log en el directorio 
       try {
                        // PREGUNTO SI SE PUEDE ESCRIBIR
            if (root.canWrite()){
               File f = new File(PATH_APPDIRs+PATH_APPDIR, "LOG.txt");
               // true opens the file in append mode, so earlier entries are kept.
               FileWriter fwriter = new FileWriter(f, true);
               BufferedWriter writer = new BufferedWriter(fwriter);
        	   
               writer.write(usuarioID + " | " + df.format(date) + " | "+ mensaje + "\r\n");
               writer.flush();
               writer.close();
                
             }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG,
					"******* File not found. Did you"
							+ " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
			codigoerror = -3;
		} catch (IOException e) {
			e.printStackTrace();
			codigoerror = -4;
		}
		return codigoerror;
	}
	
}
