/*
 * Holds one solve for a chart (its database id, its time in milliseconds, and two integer flags
 * for +2 and DNF) and carries it between Android components as a Parcel. writeToParcel and the
 * Parcel constructor write and read the four ints in one fixed order, so a rebuilt copy equals the
 * original field by field.
 */
package com.projects.pelayo.speedcubetimer;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosGrafica implements Parcelable{

    /*
        Id del tiempo en la base de datos
    */
    private int id;
    /*
        Tiempo en milisegundos
    */
    private int tiempo;
    /*
        Datos correspondientes a un entero para saber si ese tiempo lleva
        +2(plusTwo) o si fue un DNF
    */
    private int plusTwo;
    private int dnf;

    /**
     * Android calls this to rebuild objects from a Parcel: createFromParcel hands the Parcel to
     * the constructor that reads it, and newArray returns an array of the requested size with null
     * entries.
     */
    public static final Creator<DatosGrafica> CREATOR
            = new Creator<DatosGrafica>() {
        public DatosGrafica createFromParcel(Parcel in) {
            return new DatosGrafica(in);
        }

        public DatosGrafica[] newArray(int size) {
            return new DatosGrafica[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel holds no field names, so this order (id, tiempo, plusTwo, dnf) must match
        // readFromParcel exactly.
        dest.writeInt(id);
        dest.writeInt(tiempo);
        dest.writeInt(plusTwo);
        dest.writeInt(dnf);
    }

    public DatosGrafica(Parcel dest){
        readFromParcel(dest);
    }

    public DatosGrafica(int id, int tiempo, int plusTwo, int dnf){
        this.id = id;
        this.tiempo = tiempo;
        this.plusTwo = plusTwo;
        this.dnf = dnf;
    }

    public int getDNF() {
        return dnf;
    }

    public int getId() {
        return id;
    }

    public int getPlusTwo() {
        return plusTwo;
    }

    public int getTiempo() {
        return tiempo;
    }

    public void readFromParcel(Parcel src){
        id = src.readInt();
        tiempo = src.readInt();
        plusTwo = src.readInt();
        dnf = src.readInt();
    }

    public void setDNF(int dnf) {
        this.dnf = dnf;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlusTwo(int plusTwo) {
        this.plusTwo = plusTwo;
    }

    public void setTiempo(int tiempo) {
        this.tiempo = tiempo;
    }

}
