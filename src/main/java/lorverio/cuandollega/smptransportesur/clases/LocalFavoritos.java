/*
 * Holds one favourite entry as a name, line, description and image, all filled only through
 * setters.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.graphics.drawable.Drawable;

public class LocalFavoritos {
	
	private String localNombre;
	private String localLinea;
	private String localDescripcion;
    /**
     * No constructor is defined, so every field starts null until its setter is called, and
     * readers must handle null.
     */
    private Drawable img;
		public String getLocalDescripcion() {
		return localDescripcion;
	}

	public void setLocalDescripcion(String localDescripcion) {
		this.localDescripcion = localDescripcion;
	}
	
		
	public Drawable getImg() {
		return img;
	}

	public void setImg(Drawable img) {
		this.img = img;
	}

	public String getLocalLinea() {
		return localLinea;
	}

	public void setLocalLinea(String localLinea) {
		this.localLinea = localLinea;
	}

	public String getLocalNombre() {
		return localNombre;
	}

	public void setLocalNombre(String localNombre) {
		this.localNombre = localNombre;
	}
	
	
	
	
	

}
