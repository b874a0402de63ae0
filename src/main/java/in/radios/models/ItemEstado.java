/*
 * Holds four strings set by the constructor and exposed through getter and setter pairs with no
 * validation or conversion. The image field and radio_count are kept as raw text. Nothing here
 * parses either one or rejects null, so callers get back exactly what was stored.
 */
package in.radios.models;

public class ItemEstado {

    private String eid;
    private String estado_name;
    private String estado_image;
    private String radio_count;

    public ItemEstado(String eid, String estado_name, String estado_image, String radio_count) {
        this.eid = eid;
        this.estado_name = estado_name;
        this.estado_image = estado_image;
        this.radio_count = radio_count;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getEstado_name() {
        return estado_name;
    }

    public void setEstado_name(String estado_name) {
        this.estado_name = estado_name;
    }

    public String getEstado_image() {
        return estado_image;
    }

    public void setEstado_image(String estado_image) {
        this.estado_image = estado_image;
    }

    public String getRadio_count() {
        return radio_count;
    }

    public void setRadio_count(String radio_count) {
        this.radio_count = radio_count;
    }
}
