/*
 * Persists bus lines (code, description, generation date) in a Lineas table of the shared SQLite
 * file and reads them back, either as a full list or as a single code looked up by description.
 * Each static method calls openDataBase, which replaces the class-wide handle, runs its statement
 * and closes the handle before returning. A query that fails because the table is missing leads to
 * CREATE TABLE and, for reads, a retry. Read errors are wrapped in RuntimeException after an
 * attempt to close the cursor.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smptransportesur.clases.Linea;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Static helper over the Lineas table in the shared efiphone.db file; its openDataBase keeps
 * existing data.
 */
public class CatalogoLineas extends SQLiteOpenHelper {
	private static Context mContex;
	private static SQLiteDatabase myDataBase;
	static String sqlCreate = "CREATE TABLE Lineas(codigoLinea INTEGER PRIMARY KEY,  descripcionLinea TEXT, fechaGeneracion TEXT)";
	private DatabaseHelper dbh;

	public CatalogoLineas(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContex = context;
		dbh = DatabaseHelper.getInstance(mContex);
		// As in the other catalogs, a missing file gets a directory made at its own path, which
		// openDataBase tries to remove before opening.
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
		// Upgrading discards every stored line before the table is recreated.
		db.execSQL("DROP TABLE IF EXISTS Lineas");
		onCreate(db);
	}

	/**
	 * Insert failures, including a duplicate codigoLinea, surface as RuntimeException.
	 */
	public static void CrearLinea(Linea linea) {
		try {

			try {
				openDataBase();
				String select = "Select * from Lineas";
				// The probe cursor only detects a missing table so it can be created.
				myDataBase.rawQuery(select, null).close();
			} catch (Exception e) {
				myDataBase.execSQL(sqlCreate);
			}

			// String.valueOf turns a null description or date into the text "null" rather than SQL
			// NULL.
			myDataBase
					.execSQL("INSERT INTO Lineas (codigoLinea,descripcionLinea,fechaGeneracion) VALUES (?, ?, ?)",
							new Object[] { linea.get_codigo(),
									String.valueOf(linea.get_descripcion()),
									String.valueOf(linea.get_fechaUltimaGeneracion()) });
			myDataBase.close();

		}  catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<Linea> RecuperarLinea() {
		ArrayList<Linea> result = new ArrayList<Linea>();
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					String select = "Select * from Lineas";
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					String select = "Select * from Lineas";
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// isLast is false on a fresh cursor, before its first row, so every row is read below.
			if (consult.isLast()) {
				consult.close();
				myDataBase.close();
			}else{
			if (consult.moveToFirst()) {
				do {
					Linea LineaFinal;
					// Columns are read by position: codigoLinea, descripcionLinea,
					// fechaGeneracion.
					LineaFinal = new Linea(consult.getInt(0), consult
							.getString(1), consult.getString(2));
					result.add(LineaFinal);
				} while (consult.moveToNext());
			}
			consult.close();
			myDataBase.close();
			}			
			return result;
		} catch (Exception e) {
			try {
				// consult may still be null here; that exception is swallowed so the original one
				// is the one rethrown.
				consult.close();
			} catch (Exception e2) {
				
			}
			
			throw new RuntimeException(e);
		}
	}
	
	public static int RecuperarCodigoLineaPorDescripcion(String descripcionLinea) {
		// -1 remains the result when the query returns no rows.
		int result = -1;
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					String select = "Select codigoLinea from Lineas where descripcionLinea = ?";
					// String.valueOf makes a null argument match rows whose description is the
					// text "null", which is how CrearLinea stores a null.
					consult = myDataBase.rawQuery(select, new String[] { String.valueOf(descripcionLinea) });
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					// The fallback selects all columns; codigoLinea is still column 0, and the
					// table just created is empty, so -1 results.
					String select = "Select * from Lineas";
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// isLast is false on a fresh cursor, so any match is read below.
			if (consult.isLast()) {
				consult.close();
				myDataBase.close();
				return -1;
			}
			if (consult.moveToFirst()) {
				do {
					// descripcionLinea isn't unique, so with several matches the last row returned
					// wins; rows with codes 3 and 7 both named "A" give 7 if returned in that
					// order.
					result = consult.getInt(0);
				} while (consult.moveToNext());
			}
			consult.close();
			myDataBase.close();
						
			return result;
		} catch (Exception e) {
			try {
				consult.close();
			} catch (Exception e2) {
				
			}
			
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Removes every line row but keeps the table, so later inserts need no CREATE.
	 */
	public static void EliminarRegistro() throws SQLException, IOException{
		openDataBase();
		myDataBase.delete("Lineas", null, null);
		myDataBase.close();
	}
	
	
}
