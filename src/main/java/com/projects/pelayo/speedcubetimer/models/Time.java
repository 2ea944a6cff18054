package com.projects.pelayo.speedcubetimer.models;

/**
 * Tiempo guardado en la tabla "tiempos": el tiempo como texto "mm:ss:SSS", el cubo con el que se hizo
 * (id, nombre y tipo copiados del cubo) y sus penalizaciones (dnf y plusTwo valen 1 cuando las lleva).
 */
public class Time {

    private final int id;
    private String tiempo;
    private int cubo;
    private String nombreCubo;
    private String tipoCubo;
    /**
     * dnf and plusTwo are 0 or 1 flags, kept as int.
     */
    private int dnf;
    private int plusTwo;

    public Time(int id, String tiempo, int cubo, String nombreCubo, String tipoCubo, int dnf, int plusTwo) {
        this.id = id;
        this.tiempo = tiempo;
        this.cubo = cubo;
        this.nombreCubo = nombreCubo;
        this.tipoCubo = tipoCubo;
        this.dnf = dnf;
        this.plusTwo = plusTwo;
    }

    /**
     * Without an id: the id is 0.
     */
    public Time(String tiempo, int cubo, String nombreCubo, String tipoCubo, int dnf, int plusTwo) {
        this(0, tiempo, cubo, nombreCubo, tipoCubo, dnf, plusTwo);
    }

    /**
     * Note the argument order: tiempo, then id, unlike the main constructor. The cube fields are
     * left as 0 and null.
     */
    public Time(String tiempo, int id, int dnf, int plusTwo) {
        this(id, tiempo, 0, null, null, dnf, plusTwo);
    }

    public int getId() {
        return id;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public int getCubo() {
        return cubo;
    }

    public String getNombreCubo() {
        return nombreCubo;
    }

    public void setNombreCubo(String nombreCubo) {
        this.nombreCubo = nombreCubo;
    }

    public String getTipoCubo() {
        return tipoCubo;
    }

    public void setTipoCubo(String tipoCubo) {
        this.tipoCubo = tipoCubo;
    }

    public int getDnf() {
        return dnf;
    }

    public void setDnf(int dnf) {
        this.dnf = dnf;
    }

    public int getPlusTwo() {
        return plusTwo;
    }

    public void setPlusTwo(int plusTwo) {
        this.plusTwo = plusTwo;
    }
}
