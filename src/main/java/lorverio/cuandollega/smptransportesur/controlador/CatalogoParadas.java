/*
 * Persists bus stops in a Paradas table of the shared SQLite file, one row per stop and line, and
 * rebuilds Parada objects from it. The table has no key, so the same stop can be stored many times
 * for different lines or dates; both readers group such rows back into one stop each. Each static
 * method opens the class-wide handle with openDataBase, runs its statement and closes the handle.
 * A query that fails on a missing table leads to CREATE TABLE and a retry with a plain SELECT.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;

import lorverio.cuandollega.smptransportesur.clases.Parada;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoParadas extends SQLiteOpenHelper {
	private static Context mContex;
	private static SQLiteDatabase myDataBase;
	/**
	 * No key or unique column: inserting a stop again adds a row rather than replacing one.
	 * latitud and longitud are integers taken from a Point.
	 */
	static String sqlCreate = "CREATE TABLE Paradas(codigoParada INTEGER,  descripcionParada TEXT, identificadorParada TEXT, latitud INTEGER , longitud INTEGER, nombreCalle TEXT, inteserccionCalle TEXT, fechaGeneracion TEXT, codigoLinea INTEGER)";
			
	private DatabaseHelper dbh;

	public CatalogoParadas(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContex = context;
		dbh = DatabaseHelper.getInstance(mContex);
		File bd = new File("/sdcard/EFIphone/databases/efiphone.db");
		if (bd.exists()) {
						
		} else {
			bd.mkdirs();

		}
	}
	public static void openDataBase() throws SQLException, IOException {	
		File dbFile = new File("/sdcard/EFIphone/databases/efiphone.db");		
		if(dbFile.isDirectory()){
			dbFile.delete();
		}
		if (!dbFile.exists()) {
			String path = dbFile.getParent();
			new File(path).mkdirs();
		}
		
		myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(),
				null);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Paradas");
		onCreate(db);
	}

	public static void CrearParada(Parada parada) {
		Cursor consultSelect = null;
		try {

			try {
				openDataBase();
				String select = "Select * from Paradas";
				consultSelect = myDataBase.rawQuery(select, null);
			} catch (Exception e) {
				myDataBase.execSQL(sqlCreate);
			}

			// The stop's Point goes in as x to latitud and y to longitud, and the readers rebuild
			// it in that order. Text fields pass through String.valueOf, so a null is stored as
			// "null".
			myDataBase
					.execSQL("INSERT INTO Paradas (codigoParada,descripcionParada,identificadorParada,latitud, longitud,nombreCalle,inteserccionCalle,fechaGeneracion,codigoLinea) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { parada.get_codigo(),
									String.valueOf(parada.get_descripcion()),
									String.valueOf(parada.get_identificador()),
									parada.get_puntos().x,
									parada.get_puntos().y,
									String.valueOf(parada.get_nombreCalle()),
									String.valueOf(parada.get_interseccionCalle()),
									String.valueOf(parada.get_fechaUltimaGeneracion()),
									parada.get_codigoLinea() });
			if (consultSelect != null) {
				consultSelect.close();
			}
			myDataBase.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grouping by every column but line and date collapses duplicates, one row per distinct stop
	 * with the newest fechaGeneracion, e.g. two rows differing only by date give one result.
	 */
	public static ArrayList<Parada> RecuperarParadas() {
		ArrayList<Parada> result = new ArrayList<Parada>();
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					String select = "Select  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle,max(fechaGeneracion)"  +
							 " from Paradas " +
							 " group by "+
							 " codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle";
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					// Select * puts the same first eight columns in the same order as the grouped
					// query, so the positional reads below work either way; a table just created
					// is empty anyway.
					String select = "Select * from Paradas";
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// isLast is false on a fresh cursor, before its first row, so every row is read below.
			if (consult.isLast()) {

			}else{
			if (consult.moveToFirst()) {
				do {
					
					
					// The grouped rows carry no line, so the line code is 0.
					Point puntos = new Point(consult.getInt(3),consult.getInt(4));
					Parada ParadasFinal;
					// Column 7 is max(fechaGeneracion), the newest date among the grouped rows.
					ParadasFinal = new Parada(consult.getInt(0), consult
							.getString(1), consult.getString(2), consult
							.getString(5), consult.getString(6), consult.getString(7),0);
					ParadasFinal.set_puntos(puntos);
					result.add(ParadasFinal);
				} while (consult.moveToNext());
			}
			consult.close();
			myDataBase.close();
			}			
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static ArrayList<Parada> RecuperarParadasPorCodigoLinea(int codigoLinea) {
		

		ArrayList<Parada> result = new ArrayList<Parada>();
		Cursor consult = null;
	
		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					// codigoLinea is an int, so concatenating it puts only digits and an optional
					// minus sign into the SQL.
					String select = "Select  codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle,max(fechaGeneracion)"
							+ " from Paradas where codigoLinea ="
							+ codigoLinea
							+ "  group by "
							+ " codigoParada,descripcionParada,identificadorParada,latitud,longitud,nombreCalle,inteserccionCalle ";
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					// The fallback filters by line too, but without grouping; on a newly created
					// table it returns no rows.
					String select = "Select * from Paradas where codigoLinea = " + codigoLinea;
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// As in RecuperarParadas, isLast is false here and every stop is read.
			if (consult.isLast()) {

			} else {
				// isLast was false, so each stop row is read here.
				if (consult.moveToFirst()) {
					do {

						Point puntos = new Point(consult.getInt(3), consult
								.getInt(4));
						Parada ParadasFinal;
						// Each stop gets the requested codigoLinea, since the grouped query
						// doesn't select that column.
						ParadasFinal = new Parada(consult.getInt(0), consult
								.getString(1), consult.getString(2), consult
								.getString(5), consult.getString(6),
								consult.getString(7), codigoLinea);
						ParadasFinal.set_puntos(puntos);
						result.add(ParadasFinal);
					} while (consult.moveToNext());
				}
				consult.close();
				myDataBase.close();
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Deletes the stops of every line; the table itself stays.
	 */
	public static void EliminarRegistro() throws SQLException, IOException{
		openDataBase();
		myDataBase.delete("Paradas", null, null);
		myDataBase.close();
	}
	
	
}
