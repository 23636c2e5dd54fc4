/*
 * Holds one id and one action_items string; each stays null until a constructor or setter sets it.
 */
package pribevan.database;

public class Statistics {

    private Long id;//动作行为id
    private String action_items;//动作行为items

    public Statistics() {
    }

    /**
     * Sets only id; action_items stays null.
     */
    public Statistics(Long id) {
        this.id = id;
    }

    public Statistics(Long id, String action_items) {
        this.id = id;
        this.action_items = action_items;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction_items() {
        return action_items;
    }

    public void setAction_items(String action_items) {
        this.action_items = action_items;
    }

}
