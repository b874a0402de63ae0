/*
 * Follows the same shape as the other list records: four strings fixed in the constructor, each
 * with a getter and setter that store and return the value unchanged. radio_count is a String, so
 * sorting or summing counts needs parsing by the caller, and a null argument stays null.
 */
package in.radios.models;

public class ItemPais {

    private String pid;
    private String pais_name;
    private String pais_image;
    private String radio_count;

    public ItemPais(String pid, String pais_name, String pais_image, String radio_count) {
        this.pid = pid;
        this.pais_name = pais_name;
        this.pais_image = pais_image;
        this.radio_count = radio_count;
    }

    public String getPid() {
        return  pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPais_name() {
        return pais_name;
    }

    public void setPais_name(String pais_name) {
        this.pais_name = pais_name;
    }

    public String getPais_image() {
        return  pais_image;
    }

    public void setPais_image(String pais_image) {
        this.pais_image = pais_image;
    }

    public String getRadio_count() {
        return  radio_count;
    }

    public void setRadio_count(String radio_count) {
        this.radio_count = radio_count;
    }
}
