/*
 * Holds the data of one list row; type selects its layout and which fields the adapter reads.
 * Fields are set only through the constructor and have getters but no setters, so a row is changed
 * by replacing its model, as the advert rotation does.
 */
package solsarex.love.cooking.suretips.goodtip;

public class TicketsModel {

    /**
     * 0 ticket, 1 feed, 2 advert, matching the constants in TicketsActivity and TicketsAdapter.
     */
    private int type;
    private String id;
    private String title;
    private String sport_type;
    private String description;
    private String image;
    private String created_at;
    private String action;
    private String date;

    /**
     * All eight string parameters are positional, so swapping two at a call site still compiles
     * and moves values between fields.
     */
    public TicketsModel(int type, String id, String title, String sport_type, String description, String image, String created_at, String action, String date) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.sport_type = sport_type;
        this.description = description;
        this.image = image;
        this.created_at = created_at;
        this.action = action;
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSport_type() {
        return sport_type;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAction() {
        return action;
    }

    public String getDate() {
        return date;
    }
}
