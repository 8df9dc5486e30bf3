package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.Linea;

import java.sql.SQLException;

/**
 * ORMLite helper of efiphone.db, holding the Linea and Favoritos tables that DatabaseManager
 * reads and writes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// ubicacion en el sistema de archivos donde esta la base de datos
	public static final String DB_PATH = "/sdcard/EFIphone/databases/";
	// nombre del archivo que contiene la base de datos
	public static final String DATABASE_NAME = "efiphone.db";
	public static final String DATABASE_NAME_FULLPATH = DB_PATH+DATABASE_NAME;
	
	
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 1;

	// the DAO object we use to access the Favoritos table
	private RuntimeExceptionDao<Favoritos, Integer> runtimeDaoFavoritos = null;
	// DAOs de Linea y Favoritos que usa DatabaseManager
	private Dao<Linea, Integer> lineaDao = null;
	private Dao<Favoritos, Integer> favoritosDao = null;
	
	private static DatabaseHelper _helperInstance;	
	
	private Context mContext;

	public DatabaseHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	public static DatabaseHelper getInstance(Context c) {
		if (_helperInstance == null) {
			_helperInstance = new DatabaseHelper(c);
		}

		return (_helperInstance);
	}


	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource conections) {
		try {
			TableUtils.createTable(conections, Linea.class);
			TableUtils.createTable(conections, Favoritos.class);
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Devuelve el DAO de Favoritos de la base de datos
	 * @return DAO de Favoritos (se crea la primera vez y luego se reutiliza)
	 */
	public RuntimeExceptionDao<Favoritos,Integer> getRuntimeDaoFavoritos() {
		if (runtimeDaoFavoritos == null) {
			runtimeDaoFavoritos = getRuntimeExceptionDao(Favoritos.class);
		}
		return runtimeDaoFavoritos;
	}

	/**
	 * Devuelve el DAO de Linea de la base de datos
	 * @return DAO de Linea (se crea la primera vez y luego se reutiliza)
	 */
	public Dao<Linea, Integer> getLineaDao() throws SQLException {
		if (lineaDao == null) {
			lineaDao = getDao(Linea.class);
		}
		return lineaDao;
	}

	/**
	 * Devuelve el DAO de Favoritos de la base de datos
	 * @return DAO de Favoritos (se crea la primera vez y luego se reutiliza)
	 */
	public Dao<Favoritos, Integer> getFavoritosDao() throws SQLException {
		if (favoritosDao == null) {
			favoritosDao = getDao(Favoritos.class);
		}
		return favoritosDao;
	}

	/**
	 * Borra todas las lineas guardadas
	 */
	public void deleteLinea() throws SQLException {
		TableUtils.clearTable(getConnectionSource(), Linea.class);
	}

	/**
	 * Borra todas las favoritas guardadas
	 */
	public void deleteFavoritos() throws SQLException {
		TableUtils.clearTable(getConnectionSource(), Favoritos.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

	}
	
	/**
	 * Recibe un objeto Favoritos y lo entrega a la capa de persistencia para crear y guardar un nuevo registro
	 * @param favorito: objeto de Favoritos que se entregara a la capa de persistencia
	 * @return la cantidad de registros creados en la base de datos
	 */	
	public int addData(Favoritos favorito){		
		DatabaseHelper dbh;
		RuntimeExceptionDao<Favoritos,Integer> daoFav;    	
		int i=0;
    	
    	dbh=DatabaseHelper.getInstance(mContext);	        
		daoFav=dbh.getRuntimeDaoFavoritos(); // obtenemos el DAO correspondiente al modelo Favoritos
		i=daoFav.create(favorito); 		
		dbh.close();   		// cerramos la base de datos
		
		return i;
	}	
	
	@Override
	public void close() {
		super.close();
		_helperInstance = null;
		runtimeDaoFavoritos = null;
		lineaDao = null;
		favoritosDao = null;
	}
	
}
