package com.projects.pelayo.speedcubetimer;

/**
 * Cronómetro a pantalla completa: solo el panel del cronómetro, para el id de cubo recibido
 * (o "NoID" para el crono rápido sin cubo).
 */
public class CronoActivity extends MainActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crono;
    }

    @Override
    protected String getIdInicial() {
        // Read as a String extra; the quick timer passes "NoID", which means no cube.
        return getIntent().getStringExtra("id");
    }
}
