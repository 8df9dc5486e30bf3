/*
 * Wraps a single map PolylineOptions for a route. The object is kept by reference, so later
 * changes to it show through getPoly.
 */
package lorverio.cuandollega.smptransportesur.clases;

import com.google.android.gms.maps.model.PolylineOptions;

public class ListaRecorridos {

    PolylineOptions poly ;

    public ListaRecorridos(PolylineOptions poly ) {
        this.poly = poly;
    }

    public PolylineOptions getPoly() {
        return poly;
    }

    public void setPoly(PolylineOptions poly) {
        this.poly = poly;
    }
}
