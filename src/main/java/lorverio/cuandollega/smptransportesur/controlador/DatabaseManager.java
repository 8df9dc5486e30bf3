/*
 * Process-wide access point for the Linea and Favoritos tables, built on a private DatabaseHelper
 * whose cached DAOs serve every query. init must run once with a context before getInstance, which
 * otherwise returns null; later init calls keep the first instance. Each method catches its own
 * failures and turns them into a default result (empty list, -1, null, false or 0) instead of
 * throwing.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.Linea;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseManager {

	private static DatabaseManager instance;
	private DatabaseHelper helper;

	public static void init(Context ctx) {
		if (null == instance) {
			instance = new DatabaseManager(ctx);
		}
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	/**
	 * Uses its own DatabaseHelper rather than DatabaseHelper.getInstance, so closing the shared
	 * helper does not reset this one's cached DAOs.
	 */
	private DatabaseManager(Context ctx) {
		try {
			helper = new DatabaseHelper(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	public ArrayList<Linea> recuperarTodasLineas() {
		ArrayList<Linea> listaLinea = null;
		try {
			// Never returns null: a null result or any failure yields an empty list.
			listaLinea = (ArrayList<Linea>) getHelper().getLineaDao()
					.queryForAll();
			if (listaLinea == null) {
				listaLinea = new ArrayList<Linea>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listaLinea == null) {
				listaLinea = new ArrayList<Linea>();
			}
		}
		return listaLinea;
	}

	public int recuperarCodLineaPorDescripcion(String descripcion) {
		int codigoLineaGrupo = -1;
		try {
			List<Linea> listLinea = null;
			// Takes the code of the first row whose _descripcion equals the argument; -1 means no
			// match or a query failure.
			listLinea = getHelper().getLineaDao().queryForEq("_descripcion",
					descripcion);
			if (listLinea.size() > 0) {
				codigoLineaGrupo = listLinea.get(0).get_codigo();
			}
		} catch (SQLException e) {
			Log.i("ERROR", "Favorito no existente");
		}
		return codigoLineaGrupo;
	}
	
	public void agregarLinea(Linea linea) {
		try {
			getHelper().getLineaDao().create(linea);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean actualizarLinea(Linea linea) {

		boolean ret = true;
		try {
			// True only when an existing row was updated; inserting a new row or failing gives
			// false.
			Dao.CreateOrUpdateStatus createOrUpdateStatus = getHelper()
					.getLineaDao().createOrUpdate(linea);
			ret = createOrUpdateStatus.isUpdated();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public Linea recuperarLineaPorID(int lineaId) {

		Linea linea = null;
		try {
			// Null when the id has no row or the query fails.
			linea = getHelper().getLineaDao().queryForId(lineaId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return linea;
	}

	public void eliminarLineaPorId(int lineaId) {

		try {
			getHelper().getLineaDao().deleteById(lineaId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void eliminarLineas() {
		try {
			getHelper().deleteLinea();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// FAVORITOS
	// -------------------------------------------------------------------------------------------------

	public ArrayList<Favoritos> recuperarTodosFavoritos() {
		ArrayList<Favoritos> listaFavoritos = null;
		try {
			// Unlike recuperarTodasLineas, a failure here returns null, so callers must check.
			listaFavoritos = (ArrayList<Favoritos>) getHelper()
					.getFavoritosDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaFavoritos;
	}

	public void eliminarFavorito(int favoritoId) {

		try {
			getHelper().getFavoritosDao().deleteById(favoritoId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void agregarFavoritos(Favoritos f) {
		try {
			getHelper().getFavoritosDao().create(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean actualizarFavoritos(Favoritos f) {

		boolean ret = true;
		try {
			Dao.CreateOrUpdateStatus createOrUpdateStatus = getHelper()
					.getFavoritosDao().createOrUpdate(f);
			ret = createOrUpdateStatus.isUpdated();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	public Favoritos recuperarFavoritosPorID(int FavoritosId) {

		Favoritos f = null;

		try {
			f = getHelper().getFavoritosDao().queryForId(FavoritosId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return f;
	}

	public Favoritos recuperarFavoritoPorNombre(String nombre) {
		Favoritos fav = null;
		try {
			List<Favoritos> f = null;
			// Exact match on _nombre; the first row wins, and null means no match or a failed
			// query.
			f = getHelper().getFavoritosDao().queryForEq("_nombre", nombre);
			if (f.size() > 0) {
				fav = f.get(0);
			}
		} catch (SQLException e) {
			Log.i("ERROR", "Favorito no existente");
			fav = null;

		}

		return fav;
	}

	// 1: ya existe un favorito con ese nombre, 2: ya existe la misma linea y parada, 0: no existe
	public int VerificarExistenciaFavorito(int codigoLinea,
			String identificador, String nombre) {
		int resp = 0;

		try {

			List<Favoritos> favoritos = getHelper().getFavoritosDao()
					.queryForAll();
			for (Favoritos f : favoritos) {
				int codLinea = f.get_codigoLinea();
				String idenParada = f.get_identificadorParada();
				String favNombre = f.get_nombre();

				if (favNombre.toUpperCase().equals(nombre.toUpperCase())) {
					return 1;
				} else {
					if (codLinea == codigoLinea
							&& idenParada.equals(identificador)) {
						resp = 2;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a stored favourite whose name is null, reports 0.
			resp = 0;
		}

		return resp;
	}

	public void eliminarFavoritos() {
		try {
			getHelper().deleteFavoritos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
