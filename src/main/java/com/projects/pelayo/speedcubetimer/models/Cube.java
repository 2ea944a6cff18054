package com.projects.pelayo.speedcubetimer.models;

/**
 * Cubo guardado en la tabla "cubos": su id, su nombre y su tipo ("3x3x3", "Pyraminx"...).
 */
public class Cube {

    /**
     * The id is final and cannot change; name and type can be edited.
     */
    private final int id;
    private String nombre;
    private String tipo;

    public Cube(int id, String nombre, String tipo) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
