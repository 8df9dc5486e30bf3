package lorverio.cuandollega.smptransportesur.clases;

import lorverio.cuandollega.smptransportesur.ListaLineas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts bus lines: numeric descriptions first in ascending order, then text descriptions.
 */
public class Ordenar {

    /**
     * Empties the caller's list and returns a new one; on any exception it returns null, and
     * lineas is cleared if the failure came after clearing.
     */
    public static ArrayList<Linea> ordenarLineas(ArrayList<Linea> lineas) {

        ArrayList<Linea> ar_ordenada = null;

        ArrayList<Linea> enteros   = new ArrayList<Linea>();
        ArrayList<Linea> string    = new ArrayList<Linea>();

        try{

            // Recuperamos los numeros y los strings de manera separada.
        for(int i=0;i<lineas.size();i++) {

        // A description counts as numeric only if Integer.parseInt accepts it, so "12A" sorts with
        // the text entries.
        if (isInteger(lineas.get(i).get_descripcion())) {
            enteros.add(lineas.get(i));

        } else {
            string.add(lineas.get(i));
        }
       }

       // Ordenamos los numeros de forma creciente.
       ordenarNumeros(enteros);

       // Borramos la lista original.
       lineas.clear();

       // The result reuses the sorted numeric list and the text entries are appended after it,
       // e.g. ["10","2","B","A"] gives 2, 10, then the text order.
       ar_ordenada = enteros;

       // Ordenamos los strings.
       if (string.size() > 1)
       {
          // Text lines are ordered by the ListaLineas comparator.
          Collections.sort(string, new ListaLineas());
       }

       // Unimos los datos, primero los numeros y luego los strings.
           int j = 0;
           // The loop index runs from the count of numeric lines, so ii - k walks the text list
           // from zero.
           j = enteros.size() + string.size();

           int k = 0;
           k = enteros.size();

           for (int ii = k; ii < j; ii++)
           {
               ar_ordenada.add(string.get(ii - k));
           }

        }catch(Exception ex){
            ar_ordenada=null;
        }

     return ar_ordenada;

    }


    /**
     * Same as ordenarLineas, except text lines are ordered alphabetically ignoring case.
     */
    public static ArrayList<Linea> ordenarLineasCombo(ArrayList<Linea> lineas) {

        ArrayList<Linea> ar_ordenada = null;

        ArrayList<Linea> enteros   = new ArrayList<Linea>();
        ArrayList<Linea> string    = new ArrayList<Linea>();

        try{

            // Recuperamos los numeros y los strings de manera separada.
            for(int i=0;i<lineas.size();i++) {

                if (isInteger(lineas.get(i).get_descripcion())) {
                    enteros.add(lineas.get(i));

                } else {
                    string.add(lineas.get(i));
                }
            }

            // Ordenamos los numeros de forma creciente.
            ordenarNumeros(enteros);

            // Borramos la lista original.
            lineas.clear();

            ar_ordenada = enteros;

            // Ordenamos los strings alfabeticamente, sin distinguir mayusculas.
            if (string.size() > 1)
            {
                Collections.sort(string, new Comparator<Linea>() {

                    @Override
                    public int compare(Linea l1, Linea l2 ) {

                        return l1.get_descripcion().compareToIgnoreCase(l2.get_descripcion());
                    }
                });
            }

            // Unimos los datos, primero los numeros y luego los strings.
            int j = 0;
            j = enteros.size() + string.size();

            int k = 0;
            k = enteros.size();

            for (int ii = k; ii < j; ii++)
            {
                ar_ordenada.add(string.get(ii - k));
            }

        }catch(Exception ex){
            ar_ordenada=null;
        }

        return ar_ordenada;

    }

    /**
     * Bubble sort in place by integer value of the description, repeated until a pass makes no
     * swap; equal values keep their order.
     */
    private static ArrayList<Linea> ordenarNumeros(ArrayList<Linea> numeros){

        Linea aux;
        ArrayList<Linea> ar_ordenada = numeros;

        int cuentaintercambios = 0;
        boolean ordenado= false;
        while(!ordenado) {
            // An empty or single-element list ends after one pass, since the loop body never runs.
            for(int i=0; i<numeros.size()-1; i++){
                if(Integer.valueOf(numeros.get(i).get_descripcion()) > Integer.valueOf(numeros.get(i+1).get_descripcion())){
                    aux = numeros.get(i);
                    numeros.set(i, numeros.get(i+1));
                    numeros.set(i+1, aux);
                    cuentaintercambios++;
                }
            }
            if(cuentaintercambios==0) {
                ordenado=true;
            }
            cuentaintercambios =0;
        }
        return ar_ordenada;
    }


    // Method to check if we are handling with a number or a string.
    private static boolean isInteger(String s) {

        // Any parse failure, including null or text beyond int range, returns false.
        boolean isValidInteger = false;
        try {

            Integer.parseInt(s);
            isValidInteger = true;
        }

        catch (Exception ex) {
        }
        return isValidInteger;
    }


}
