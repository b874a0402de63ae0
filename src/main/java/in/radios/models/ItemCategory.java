package in.radios.models;

/**
 * Genre entry; Gson fills the fields from the server's JSON keys of the same names, and
 * category_image and radio_count are kept exactly as sent.
 */
public class ItemCategory {

    /**
     * cid is held as a String like the other fields, so id comparisons are string comparisons.
     */
    private String cid;
    private String category_name;
    private String category_image;
    private String radio_count;

    public ItemCategory(String cid, String category_name, String category_image, String radio_count) {
        this.cid = cid;
        this.category_name = category_name;
        this.category_image = category_image;
        this.radio_count = radio_count;
    }

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getRadio_count() {
        return radio_count;
    }
}
