/*
 * Holds one record of string fields plus an int id. It can be built empty, from radio_id alone, or
 * from nine strings, and is read or changed through getters and setters. Every String field starts
 * as the empty string, so fields a constructor does not set read back as "" rather than null. The
 * nine-argument constructor stores whatever it is given, null included.
 */
package in.radios.models;

public class ItemRadio {

    /**
     * Separate from radio_id: no constructor sets it, so it stays 0 until setId is called.
     */
    private int id;
    private String radio_id = "";
    private String radio_name = "";
    private String radio_image = "";
    private String radio_url = "";
    private String category_name = "";
    private String duration = "";
    /**
     * These four are public as well as having accessors, so code can change them without going
     * through the setters.
     */
    public String estado_name= "";
    public String cidade_name= "";
    public String uf= "";
    public String pais_name= "";

    public ItemRadio() {
    }

    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    /**
     * Leaves id at 0 and duration at "", since no argument covers them.
     */
    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name, String estado_name, String cidade_name, String uf, String pais_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
        this.estado_name = estado_name;
        this.cidade_name = cidade_name;
        this.uf = uf;
        this.pais_name = pais_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getEstado_name() {
        return estado_name;
    }

    public void setEstado_name(String estado_name) {
        this.estado_name = estado_name;
    }

    public String getCidade_name() {
        return cidade_name;
    }

    public void setCidade_name(String cidade_name) {
        this.cidade_name = cidade_name;
    }

    /**
     * This pair is named Uf_name but reads and writes the field uf.
     */
    public String getUf_name() {
        return uf;
    }

    public void setUf_name(String uf_name) {
        this.uf = uf_name;
    }

    public String getPais_name() {
        return pais_name;
    }

    public void setPais_name(String pais_name) {
        this.pais_name = pais_name;
    }

    public String getDuration() {
        return duration;
    }

}
