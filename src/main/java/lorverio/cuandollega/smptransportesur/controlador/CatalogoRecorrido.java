/*
 * Stores the route points of each line in a Recorrido table of the shared SQLite file, one row per
 * point with its coordinates, colour and generation date, and reads them back as PuntosRuta lists,
 * either all of them or filtered by line. Every static method reopens the class-wide handle
 * through openDataBase and closes it before returning. Neither query has an ORDER BY, so points
 * come back in whatever order SQLite returns.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smptransportesur.clases.PuntosRuta;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoRecorrido extends SQLiteOpenHelper {
	private static Context mContex;
	private static SQLiteDatabase myDataBase;

	/**
	 * No key and no sequence column: each insert appends a point, and the stored row records
	 * nothing about its position within the route.
	 */
	static String sqlCreate = "CREATE TABLE Recorrido(codigoLinea INTEGER, latitud INTEGER , longitud INTEGER, color TEXT, fechaUltimaGeneracion TEXT)";

	private DatabaseHelper dbh;

	public CatalogoRecorrido(Context context, String name,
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
		db.execSQL("DROP TABLE IF EXISTS Recorrido");
		onCreate(db);
	}

	public static void CrearRecorrido(PuntosRuta recorrido) {
		Cursor consultSelect = null;
		try {

			try {
				openDataBase();
				String select = "Select * from Recorrido";
				consultSelect = myDataBase.rawQuery(select, null);
			} catch (Exception e) {
				myDataBase.execSQL(sqlCreate);
			}

			// getPointX is stored as latitud and getPointY as longitud; colour and date are stored
			// as text via String.valueOf.
			myDataBase
			.execSQL("INSERT INTO Recorrido (codigoLinea,latitud, longitud,color,fechaUltimaGeneracion) VALUES (?, ?, ?, ?, ?)",
					new Object[] { recorrido.getCodigoLinea(),
							recorrido.getPointX(),
							recorrido.getPointY(),
							String.valueOf(recorrido.getColour()),
							String.valueOf(recorrido.getDate()) });
			if (consultSelect != null) {
				consultSelect.close();
			}
			myDataBase.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<PuntosRuta> RecuperarRecorrido() {
		ArrayList<PuntosRuta> result = new ArrayList<PuntosRuta>();
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					// Columns are listed in table order, so the Select * fallback produces the
					// same positions.
					String select = "Select  codigoLinea,latitud,longitud,color,fechaUltimaGeneracion "+ 
					" from Recorrido";
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					String select = "Select * from Recorrido";
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// isLast is false on a fresh cursor, before its first row, so every row is read below.
			if (consult.isLast()) {

			}else{
				if (consult.moveToFirst()) {
					do {

						PuntosRuta recorrido;
						// Arguments are 0, then latitud (1), longitud (2), date (4), colour (3)
						// and codigoLinea (0); date and colour are swapped relative to table
						// order.
						recorrido = new PuntosRuta(0, consult.getInt(1),consult.getInt(2), consult
								.getString(4), consult.getString(3),consult.getInt(0));
						result.add(recorrido);
					} while (consult.moveToNext());
				}
				consult.close();
			}			
			// The close sits outside the else, so the handle is released on either branch.
			myDataBase.close();
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<PuntosRuta> RecuperarRecorridoPorCodigoLinea(int codigoLinea) {
		ArrayList<PuntosRuta> result = new ArrayList<PuntosRuta>();
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					// Select * keeps table order (codigoLinea, latitud, longitud, color,
					// fechaUltimaGeneracion), which the positional reads below depend on.
					String select = "Select  *  from Recorrido where codigoLinea ="+ codigoLinea ;					
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					String select = "Select * from Recorrido where codigoLinea = " + codigoLinea ;
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// As in RecuperarRecorrido, isLast is false on a fresh cursor, so the else branch
			// runs.
			if (consult.isLast()) {

			}else{
				if (consult.moveToFirst()) {
					do {

						PuntosRuta RecorridoFinal;
						RecorridoFinal = new PuntosRuta(0, consult.getInt(1),consult.getInt(2), consult
								.getString(4), consult.getString(3),consult.getInt(0));
						result.add(RecorridoFinal);
					} while (consult.moveToNext());
				}
				consult.close();
			}			
			myDataBase.close();
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes the route points of every line at once, leaving an empty table.
	 */
	public static void EliminarRegistro() throws SQLException, IOException{
		openDataBase();
		myDataBase.delete("Recorrido", null, null);
		myDataBase.close();
	}

}
