package com.projects.pelayo.speedcubetimer;

/**
 * Contenido de un cubo en modo teléfono: su panel de tiempos y su panel de cronómetro.
 */
public class CubeContentActivity extends MainActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contenido_cubo;
    }

    @Override
    protected String getIdInicial() {
        // The id arrives as a long extra, defaulting to -1 when missing, and is passed on as text.
        return String.valueOf(getIntent().getLongExtra("id", -1));
    }
}
