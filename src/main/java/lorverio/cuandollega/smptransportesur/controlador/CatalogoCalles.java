/*
 * Stores and reads street records (code, name, abbreviation, date) in a Calles table of a SQLite
 * file at a fixed external-storage path. Every static method first calls openDataBase, which
 * replaces the class-wide myDataBase handle, then works on the table and closes the handle, so no
 * connection stays open between calls. A missing table is found by a failing probe query and
 * created on the spot. The SQLiteOpenHelper callbacks only run for a database opened through an
 * instance, under the name given to the constructor.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smptransportesur.clases.Calle;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class CatalogoCalles extends SQLiteOpenHelper {
	private static Context mContex;
	private static SQLiteDatabase myDataBase;
	static String sqlCreate = "CREATE TABLE Calles(codigoCalle INTEGER PRIMARY KEY,  nombreCalle TEXT, abrevCalle TEXT, fechaCreacion TEXT)";
	private DatabaseHelper dbh;

	public CatalogoCalles(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContex = context;
		dbh = DatabaseHelper.getInstance(mContex);
		// When the file is absent, a directory is created at the database path itself;
		// openDataBase later tries to remove a directory found there.
		File bd = new File("/sdcard/EFIphone/databases/efiphone.db");
		if (bd.exists()) {
						
		} else {
			bd.mkdirs();

		}
	}
	/**
	 * Opens or creates the shared efiphone.db, keeping the rows written by earlier calls.
	 */
	public static void openDataBase() throws SQLException, IOException {
		File dbFile = new File("/sdcard/EFIphone/databases/efiphone.db");		
		// A directory at the file path can't be opened as a database, so it is deleted first;
		// delete succeeds only on an empty directory.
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
		// A version change drops the table with all its rows before recreating it.
		db.execSQL("DROP TABLE IF EXISTS Calles");
		onCreate(db);
	}

	public static void CrearCalle(Calle calle) {
		Cursor consultSelect = null;
		try {

			try {
				openDataBase();
				String select = "Select * from Calles";
				// The probe cursor is kept only so it can be closed after the insert; a failure
				// here means the table must be created.
				consultSelect = myDataBase.rawQuery(select, null);
			} catch (Exception e) {
				myDataBase.execSQL(sqlCreate);
			}

			// codigoCalle is the primary key, so inserting an existing code fails and leaves as
			// RuntimeException.
			myDataBase
					.execSQL("INSERT INTO Calles (codigoCalle,nombreCalle,abrevCalle,fechaCreacion) VALUES (?, ?, ?, ?)",
							new Object[] { calle.getCodigoCalle(),
									calle.getNombreCalle(),
									calle.getAbrevCalle(),
									calle.getFechaUltimaModificacion() });
			if (consultSelect != null) {
				consultSelect.close();
			}
			myDataBase.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<Calle> RecuperarCalles() {
		ArrayList<Calle> result = new ArrayList<Calle>();
		Cursor consult = null;

		try {
			openDataBase();
			if (myDataBase.isOpen()) {
				try {
					String select = "Select * from Calles";
					consult = myDataBase.rawQuery(select, null);
				} catch (Exception e) {
					myDataBase.execSQL(sqlCreate);
					String select = "Select * from Calles";
					consult = myDataBase.rawQuery(select, null);
				}
			}
			// isLast is false on a fresh cursor, so the rows are always read in the else branch.
			if (consult.isLast()) {

			}else{
			if (consult.moveToFirst()) {
				do {
					Calle CalleFinal;
					// Columns are read by position in table order: code, name, abbreviation, date.
					CalleFinal = new Calle(consult.getInt(0), consult
							.getString(1), consult.getString(2), consult
							.getString(3));
					result.add(CalleFinal);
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
	public static void EliminarRegistro() throws SQLException, IOException{
		openDataBase();
		try {
			myDataBase.delete("Calles", null, null);
		} finally {
			myDataBase.close();
		}
	}
	
}
