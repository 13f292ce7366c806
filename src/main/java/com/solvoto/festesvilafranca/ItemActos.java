/*
 * Holds one row of the acts lists shown by ItemAdapterActos. Which fields a row uses, and what
 * they mean, depends on tipo_layout: for example lugar holds an act count in day and category rows
 * but a place in act rows.
 */
package com.solvoto.festesvilafranca;

public class ItemActos
{
    private String nombre;
    private String descripcion;
    private String lugar;
    private String numero;
    private String id;
    private String hora_inicio;
    /**
     * Selects the row layout in ItemAdapterActos: 1 day, 2 act in a day list, 3 category, 4 act in
     * a category list, 5 empty-favourites message.
     */
    private int tipo_layout;
    private int icono;
    /**
     * In type 4 rows this is shown in the day field instead of a category name.
     */
    private String nombre_categoria;

    /**
     * Parameter order differs from field order: lugar comes after id, and tipo_layout is last.
     */
    public ItemActos(String nombre,  String descripcion, String numero, String id, String lugar, String hora_inicio, int icono, String nombre_categoria, int tipo_layout)
    {
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.lugar = lugar;
        this.numero = numero;
        this.id = id;
        this.tipo_layout = tipo_layout;
        this.hora_inicio = hora_inicio;
        this.icono = icono;
        this.nombre_categoria = nombre_categoria;
    }


    public String get_nombre()
    {
        return this.nombre;
    }

    public String get_descripcion()
    {
        return this.descripcion;
    }

    public String get_lugar()
    {
        return this.lugar;
    }

    public String get_numero() {
        return this.numero;
    }

    public String get_id() {
        return this.id;
    }

    public int get_tipo_layout() {
        return this.tipo_layout;
    }

    public String get_nombre_categoria() {
        return this.nombre_categoria;
    }

    public int get_icono() {
        return this.icono;
    }

    public String get_hora_inicio() {
        return this.hora_inicio;
    }
}
