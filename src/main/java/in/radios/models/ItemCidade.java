/*
 * Holds three strings passed to the constructor, each read and replaced through a getter and
 * setter with no checks or conversion. radio_count stays a String, so null or non-numeric text is
 * kept as given.
 */
package in.radios.models;

public class ItemCidade {

    private String mid;
    private String cidade_name;
    private String radio_count;

    public ItemCidade(String mid, String cidade_name, String radio_count) {
        this.mid = mid;
        this.cidade_name = cidade_name;
        this.radio_count = radio_count;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCidade_name() {
        return cidade_name;
    }

    public void setCidade_name(String cidade_name) {
        this.cidade_name = cidade_name;
    }

    public String getRadio_count() {
        return radio_count;
    }

    public void setRadio_count(String radio_count) {
        this.radio_count = radio_count;
    }
}
